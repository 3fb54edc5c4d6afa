/*
 * Loads a sprite set from a binary resource and draws its frames. The stream gives part
 * rectangles, then frames that place parts at offsets, then sequences whose entries pick frames,
 * then an optional embedded image. drawFrame looks up each part's rectangle in the shared
 * coordinate table and draws it from the sheet. getSequenceValue turns a sequence position into
 * the frame index drawFrame expects.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// 图片管理
public final class Animation {

    /**
     * Flat table of four shorts per part: source x, y, width and height, so part n starts at index
     * n*4.
     */
    private short[] partCoords;

    /**
     * For each frame, groups of four shorts; drawFrame reads entry 0 as the part index and entries
     * 2 and 3 as the x and y offsets.
     */
    private short[][] frameParts;

    private Image sheetImage;

    private short[][] sequenceValues;
    private byte[] sequenceCounts;
    private byte[] frameFlags;
    private byte[] frameOffsets;
    private boolean hasImage;

    public final int getFrameCount(int sequence) {
        return this.sequenceCounts[sequence];
    }

    /**
     * Copies the frame's four signed offset bytes, sign-extended, into a new array, so changes to
     * the result leave the stored table as it is.
     */
    public final int[] getFrameOffsets(int frame) {
        int[] offsets = new int[4];
        for (int i = 0; i < 4; ++i) {
            offsets[i] = this.frameOffsets[(frame << 2) + i];
        }
        return offsets;
    }

    
    /**
     * Any read error is caught and only printed, so fields not yet loaded stay unset.
     */
    public Animation(String resourceName) {
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(resourceName));
            try {
                this.load(inputStream);
            }
            finally {
                inputStream.close();
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("load animation error: ").append(resourceName).toString());
        }
    }

    /**
     * Reads in a fixed order that must match the resource layout; the counts are unsigned, so a
     * frame holds at most 255 groups.
     */
    private void load(DataInputStream dataInputStream) throws IOException {
        this.hasImage = dataInputStream.readByte() != 0;
        int partCount = dataInputStream.readUnsignedShort();
        this.partCoords = new short[partCount << 2];
        for (int i = 0; i < partCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.partCoords[(i << 2) + j] = dataInputStream.readShort();
            }
        }
        int frameCount = dataInputStream.readUnsignedShort();
        this.frameParts = new short[frameCount][];
        this.frameOffsets = new byte[frameCount << 2];
        this.frameFlags = new byte[frameCount << 2];
        for (int i = 0; i < frameCount; ++i) {
            int partValueCount = dataInputStream.readUnsignedByte();
            // The count is in groups of four, so 3 groups give 12 shorts.
            this.frameParts[i] = new short[partValueCount <<= 2];
            for (int j = 0; j < partValueCount; ++j) {
                this.frameParts[i][j] = dataInputStream.readShort();
            }
            // Each frame's four offset bytes and four flag bytes follow its parts and are stored
            // at index frame*4.
            dataInputStream.readFully(this.frameOffsets, i << 2, 4);
            dataInputStream.readFully(this.frameFlags, i << 2, 4);
        }
        int sequenceCount = dataInputStream.readUnsignedShort();
        this.sequenceCounts = new byte[sequenceCount];
        this.sequenceValues = new short[sequenceCount][];
        for (int i = 0; i < sequenceCount; ++i) {
            int sequenceLength = dataInputStream.readUnsignedByte();
            this.sequenceCounts[i] = (byte)sequenceLength;
            this.sequenceValues[i] = new short[sequenceLength << 1];
            for (int j = 0; j < sequenceLength << 1; ++j) {
                this.sequenceValues[i][j] = dataInputStream.readShort();
            }
        }
        if (!this.hasImage) {
            return;
        }
        // Present only when the leading flag byte was non-zero: a length-prefixed image decoded by
        // Image.createImage.
        byte[] imageData = new byte[dataInputStream.readUnsignedShort()];
        dataInputStream.readFully(imageData);
        this.sheetImage = Image.createImage(imageData, 0, imageData.length);
    }

    /**
     * Returns -1 for an out-of-range sequence or index, and otherwise entry index*2; for example,
     * index 3 reads sequenceValues[sequence][6].
     */
    public final int getSequenceValue(int sequence, int index) {
        if (sequence < 0 || sequence >= this.sequenceCounts.length) {
            return -1;
        }
        if (index < 0 || index >= this.sequenceCounts[sequence]) {
            return -1;
        }
        return this.sequenceValues[sequence][index << 1];
    }

    public final void drawFrame(int x, int y, int frame) {
        short[] parts = this.frameParts[frame];
        int i = 0;
        int length = parts.length;
        while (i < length) {
            // Example: a group starting with 5 and ending with -4, 10 draws part 5, whose
            // rectangle is partCoords[20..23], at (x-4, y+10).
            int coordIndex = parts[i] << 2;
            short partX = this.partCoords[coordIndex];
            short partY = this.partCoords[coordIndex + 1];
            short partWidth = this.partCoords[coordIndex + 2];
            short partHeight = this.partCoords[coordIndex + 3];
            int drawX = x + parts[i + 2];
            int drawY = y + parts[i + 3];
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offset places the part's top-left
            // corner.
            GameCanvas.drawImageOffset(this.sheetImage, partX, partY, partWidth, partHeight, drawX, drawY, 20);
            i += 4;
        }
    }

}
