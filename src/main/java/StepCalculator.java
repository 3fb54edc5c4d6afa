/**
 * Returns a per-tick step from (x1,y1) toward (x2,y2): the longer axis moves 9, the shorter is
 * scaled by integer division, and both are multiplied by speed. Example: (0,0) toward (30,10) at
 * speed 2 gives {18, 6}.
 */
final class StepCalculator {
    static int[] scratch = new int[2];

    static int[] computeStep(int x1, int y1, int x2, int y2, int speed) {
        int dx, dy;
        if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
            dx = x2 < x1 ? -9 : 9;
            dy = y2 < y1 ?
                    -(Math.abs(y1 - y2) * 9 / Math.abs(x1 - x2)) :
                    Math.abs(y1 - y2) * 9 / Math.abs(x1 - x2);
        } else if (Math.abs(x1 - x2) < Math.abs(y1 - y2)) {
            dy = y2 < y1 ? -9 : 9;
            dx = x2 < x1 ?
                    -(Math.abs(x1 - x2) * 9 / Math.abs(y1 - y2)) :
                    Math.abs(x1 - x2) * 9 / Math.abs(y1 - y2);
        } else {
            dy = y2 < y1 ? -9 : 9;
            dx = x2 < x1 ? -9 : 9;
        }
        return new int[]{dx * speed, dy * speed};
    }
}
