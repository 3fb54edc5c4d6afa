/*
 * Controls the player ship as a state machine that update advances. State 0 flies the ship in from
 * below, 1 is normal play, 2 shows the explosion, and 3 waits before GameCanvas.resetGame. During
 * play the arrow keys move the ship inside a clamped box. While fire is up, shots auto-fire by
 * variant; holding fire charges a shot that fires on the first tick the key is let go. dropBomb
 * spends a bomb. One shared cooldown makes hurt ignore hits and makes paint blink the sprite, and
 * the getters expose hp, bombs and charge to other code.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Player2 {

    /**
     * Picks the shot types (variant for normal shots, 10+variant for charged, 20+variant for
     * bombs) and the resource names; values outside 0-3 spawn no shots.
     */
    private int variant; // 武器
    private boolean canAttack; // 能（不）攻击
    private boolean charging; // 蓄力
    /**
     * Set to 20 by hurt and 30 by dropBomb, and counted down once per play tick; while it is above
     * zero, hits are ignored and odd values hide the sprite.
     */
    private int cooldown; // 攻击冷却计时器
    /**
     * Static, so getX/getY work without an instance; all instances share one position, and each
     * constructor call resets it to 120, 340.
     */
    private static int posX; // x
    private static int posY; // y
    private int lifeCounter; // 生命
    private int bombsLeft; // 剩余炮弹
    /**
     * Ticks fire has been held, capped at 22; it returns to 0 on any tick fire is up, so a charge
     * must be held without a break.
     */
    private int holdTicks;
    private boolean shootPending;
    private int tick;
    /**
     * Ticks until the next auto-shot; the test reads the value before decrementing it.
     */
    private int fireDelay;
    /**
     * Play ticks since the last bomb; below 24, paint uses sequence 2, which also covers the first
     * 24 ticks of play.
     */
    private int elapsed;
    private int explodeTicks;
    private int endTicks;
    private Image keepImage;
    private Image bombImage;
    private byte state;
    private Animation sprites;
    private Animation effects;

    final void update() {
        switch (this.state) {
            case 0:
                // Example: from y 340 at 6 per tick, 13 ticks reach 262 and the 14th reaches 256,
                // which is clamped to 260, where play starts.
                this.posY -= 6;
                if (this.posY <= 260) {
                    this.posY = 260;
                    this.state = 1;
                    // Zero makes the first play tick with fire up shoot at once.
                    this.fireDelay = 0;
                }
                ++this.tick;
                break;
            case 1:
                if (GameCanvas.key_up) {
                    if (this.posY <= 130) this.posY = 130;
                    else this.posY -= 5;
                }
                if (GameCanvas.key_down) {
                    if (this.posY >= 313) this.posY = 313;
                    else this.posY += 5;
                }
                if (GameCanvas.key_left) {
                    if (this.posX <= 3) this.posX = 3;
                    else this.posX -= 5;
                }
                if (GameCanvas.key_right) {
                    if (this.posX >= 237) this.posX = 237;
                    else this.posX += 5;
                }

                ++this.tick;
                if (this.cooldown > 0) {
                    --this.cooldown;
                }
                ++this.elapsed;
                this.charging = GameCanvas.key_fire;
                if (!this.charging) {

                    // Only an old value of 0 fires, and the reload then counts down, so a reload
                    // of 3 (3, 2, 1, then 0 fires) gives variant 0 a volley every 4 ticks, variant
                    // 1 every 3 and variant 3 every 5.
                    if (this.fireDelay-- == 0) {
                        switch (this.variant) {
                            case 0:
                                GameCanvas.spawnShot(0, 0, -90, this.posX, this.posY - 4);
                                GameCanvas.spawnShot(0, -20, -80, this.posX, this.posY);
                                GameCanvas.spawnShot(0, 20, -80, this.posX, this.posY);
                                this.fireDelay = 3;
                                break;
                            case 1:
                                GameCanvas.spawnShot(1, 0, -100, this.posX, this.posY - 4);
                                this.fireDelay = 2;
                                break;
                            case 2:
                                GameCanvas.spawnShot(2, 0, -87, this.posX, this.posY - 2);
                                GameCanvas.spawnShot(2, -18, -85, this.posX, this.posY);
                                GameCanvas.spawnShot(2, 18, -85, this.posX, this.posY);
                                GameCanvas.spawnShot(2, -36, -75, this.posX, this.posY);
                                GameCanvas.spawnShot(2, 36, -75, this.posX, this.posY);
                                this.fireDelay = 3;
                                break;
                            case 3:
                                GameCanvas.spawnShot(3, 0, -90, this.posX, this.posY - 4);
                                GameCanvas.spawnShot(3, -20, -80, this.posX, this.posY);
                                GameCanvas.spawnShot(3, 20, -80, this.posX, this.posY);
                                this.fireDelay = 4;
                                break;
                            default:
                                break;
                        }
                    }

                    // A full charge is spent on the first tick fire is up, as one shot of type
                    // 10+variant.
                    if (this.shootPending) {
                        switch (this.variant) {
                            case 0:
                                GameCanvas.spawnShot(10, 0, -80, this.posX, this.posY - 4);
                                break;
                            case 1:
                                GameCanvas.spawnShot(11, 0, -80, this.posX, this.posY - 4);
                                break;
                            case 2:
                                GameCanvas.spawnShot(12, 0, -80, this.posX, this.posY - 4);
                                break;
                            case 3:
                                GameCanvas.spawnShot(13, 0, -80, this.posX, this.posY - 4);
                                break;
                            default:
                                break;
                        }
                        this.shootPending = false;
                    }
                    this.holdTicks = 0;
                } 
                // charging
                else {
                    // Holding fire for 22 ticks brings holdTicks to 22; the 23rd held tick sets
                    // shootPending, and holdTicks stays at 22.
                    if (this.holdTicks == 22) {
                        this.shootPending = true;
                    } else {
                        ++this.holdTicks;
                    }
                }
                break;
            case 2:
                ++this.explodeTicks;
                // After 20 ticks the ship enters state 3, which calls resetGame on its 30th tick.
                if (this.explodeTicks == 20) {
                    this.state = 3;
                    this.endTicks = 0;
                    return;
                }
                break;
            case 3:
                ++this.endTicks;
                if (this.endTicks == 30) {
                    GameCanvas.resetGame();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if no bombs remain. Otherwise it clears bullets, gives a 30-tick cooldown,
     * restarts elapsed and clears charging before it spawns type 20+variant shots.
     */
    final void dropBomb() {
        if (!this.canAttack) {
            return;
        }
        if (this.bombsLeft <= 0) {
            return;
        }
        GameCanvas.clearBullets();
        this.cooldown = 30;
        this.elapsed = 0;
        this.charging = false;
        switch (this.variant) {
            case 0:
                GameCanvas.spawnShot(20, 0, 0, 120, 160);
                break;
            case 1:
                GameCanvas.spawnShot(21, 0, -120, 120, 380);
                GameCanvas.spawnShot(21, 0, -120, 70, 400);
                GameCanvas.spawnShot(21, 0, -120, 170, 400);
                break;
            case 2:
                GameCanvas.spawnShot(22, 0, -40, this.posX, 320);
                GameCanvas.spawnShot(22, 0, -40, this.posX - 10, 320);
                GameCanvas.spawnShot(22, 0, -40, this.posX + 10, 320);
                GameCanvas.spawnShot(22, 0, -60, this.posX - 20, 320);
                GameCanvas.spawnShot(22, 0, -60, this.posX + 20, 320);
                GameCanvas.spawnShot(22, 0, -80, this.posX - 30, 320);
                GameCanvas.spawnShot(22, 0, -80, this.posX + 30, 320);
                break;
            case 3:
                GameCanvas.spawnShot(23, 0, 0, 120, 160);
                break;
            default:
                break;
        }
        --this.bombsLeft;
    }

    final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
            case 1:
                // blink while the cooldown is running
                if (this.cooldown <= 0 || (this.cooldown & 1) != 1) {
                    // tick % 4 picks one of the first four entries of a sequence: 2 just after a
                    // bomb or early in play, 1 while charging, 0 otherwise.
                    byte frame = (byte) (this.tick % 4);
                    if (this.elapsed < 24) {
                        this.sprites.drawFrame(this.posX, this.posY, this.sprites.getSequenceValue(2, frame));
                    } else if (this.charging) {
                        this.sprites.drawFrame(this.posX, this.posY, this.sprites.getSequenceValue(1, frame));
                        // The 13x10 clip sits at (posX+10, posY-8); drawing the image 13 pixels
                        // further left on odd ticks shows a different 13-pixel slice, so the
                        // charge effect flickers.
                        graphics.setClip(this.posX + 16 - 6, this.posY - 3 - 5, 13, 10);
                        if ((this.tick & 1) == 0) {
                            graphics.drawImage(this.keepImage, this.posX + 16 - 6, this.posY - 3 - 5, 20);
                        } else {
                            graphics.drawImage(this.keepImage, this.posX + 16 - 6 - 13, this.posY - 3 - 5, 20);
                        }
                    } else {
                        this.sprites.drawFrame(this.posX, this.posY, this.sprites.getSequenceValue(0, frame));
                    }
                }
                GameCanvas.resetClip(graphics);
                break;
            case 2:
                if (this.explodeTicks < 20) {
                    int step = this.explodeTicks;
                    // Eight copies move outward as step grows: the four axial ones by 3 pixels per
                    // tick and the diagonal ones by 2 on each axis, so at step 10 they sit 30 away
                    // or at (±20, ±20).
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX, this.posY - step * 3);
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX, this.posY + step * 3);
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX - step * 3, this.posY);
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX + step * 3, this.posY);
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX - (step << 1), this.posY - (step << 1));
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX - (step << 1), this.posY + (step << 1));
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX + (step << 1), this.posY - (step << 1));
                    GameCanvas.drawStrip(graphics, this.bombImage, step, this.posX + (step << 1), this.posY + (step << 1));
                    graphics.setColor(0);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres the text on x
                    // 120.
                    graphics.drawString("游戏结束！", 120, 160, 17);
                    break;
                }
                break;
        }
        GameCanvas.resetClip(graphics);
    }

    /**
     * Ignored during cooldown. Otherwise the ship loses one of its 20 lives and gets 20 ticks of
     * cooldown, and when lives reach exactly zero it switches to the explosion state.
     */
    final void hurt() {
        if (this.cooldown > 0) {
            return;
        }
        if (--this.lifeCounter == 0) {
            this.state = 2;
            this.explodeTicks = 0;
        }
        this.cooldown = 20;
    }

    Player2(int variant) {
        this.variant = variant;
        this.canAttack = true;
        this.lifeCounter = 20;
        this.bombsLeft = 3;
        this.state = 0;
        // Resources are named by variant; for example, variant 2 loads /keeping_2.png,
        // /bomb_2.png, /p2 and /ps2.
        this.keepImage = GameCanvas.createImage("/keeping_" + variant + ".png");
        this.bombImage = GameCanvas.createImage("/bomb_" + variant + ".png");
        this.sprites = new Animation("/p" + variant);
        this.effects = new Animation("/ps" + variant);
        this.posX = 120;
        this.posY = 340;
    }

    static final int getX() {
        return posX;
    }

    static final int getY() {
        return posY;
    }

    final int getHp() {
        return this.lifeCounter;
    }

    final int getBombCount() {
        return this.bombsLeft;
    }

    final int getEnergy() {
        return this.holdTicks;
    }

    final int getBombFrame() {
        return this.elapsed;
    }

    final boolean isEnergyFull() {
        return this.shootPending;
    }

    final void drawShot(int x, int y, int sequence, int index) {
        this.effects.drawFrame(x, y, this.effects.getSequenceValue(sequence, index));
    }

}
