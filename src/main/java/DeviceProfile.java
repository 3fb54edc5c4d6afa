/*
 * Loads a device profile from a class-path resource whose fields are read in a fixed order. Every
 * text field goes through the same length-prefixed two-byte character decoding, and some fields
 * are then turned into numbers or flags. The caption and description each keep one line, chosen by
 * device model through resolveModelIndex and wrapLines. The segment text is cut into start and end
 * index ranges at '|' marks. All parsing happens once in the constructor, and the getters only
 * return what it stored.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class DeviceProfile {

    /**
     * caption and description each hold one line of their source text, chosen by model, and stay
     * null when that source text is empty.
     */
    private String caption;
    private String description;
    private String captionSource;
    private String descriptionSource;

    private int width;
    private int height;
    private boolean flipX;
    private boolean flipY;

    private String subtitle;
    
    private String title;
    private String footer;
    private boolean loop;
    private boolean solid;

    private int level;

    /**
     * starts and ends give inclusive character indexes into segments, one pair per segment; an
     * empty segment has its end one less than its start.
     */
    public short[] starts;
    public short[] ends;
    public String segments;
    /**
     * lastIndex is the highest segment slot; the count of '|' marks in the segment text must not
     * exceed it, or the split loop indexes past the arrays.
     */
    private byte lastIndex;

    /**
     * Reads a device profile from the given resource; every string in it is
     * stored as a length-prefixed, shifted sequence of two-byte characters.
     * @param path resource path
     * @param model device model used to pick the caption and description line
     */
    public DeviceProfile(final String path, final String model) {
        // An IOException ends reading at the failing field: fields read so far keep their values
        // and the rest stay null, zero or false. NumberFormatException from a non-numeric number
        // field is not caught here.
        try {
            String deviceProfileUrl = path;
            // The lookup goes through the String class, so a relative name resolves against that
            // class's package, and a name starting with '/' is taken from the class-path root.
            final InputStream input = deviceProfileUrl.getClass().getResourceAsStream(deviceProfileUrl);
            final DataInputStream in = new DataInputStream(input);

            byte[] bStr;
            StringBuffer str;
            int len;

            // Each string starts with a big-endian 16-bit byte count; for example, bytes 0x00 0x04
            // give len 4 and so two characters. The count must be even, because the loop reads
            // bStr[j + 1].
            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                // Each char is rebuilt from a byte pair: the high byte is the first byte minus 7,
                // and the low byte is the second byte plus 9 kept to 8 bits. For example, bytes 7
                // and 56 give (0 << 8) + 65 = 65, which is 'A'; a second byte of 250 wraps to (259
                // & 0xff) = 3.
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            this.title = new String(str);

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            this.subtitle = new String(str);

            // Each flag is one byte; only the value 1 means true, and any other value means false.
            this.flipX = in.readUnsignedByte() == 1;
            this.flipY = in.readUnsignedByte() == 1;
            this.loop = in.readUnsignedByte() == 1;
            this.solid = in.readUnsignedByte() == 1;

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            String widthSource;
            // An empty width text leaves width at 0; any other text must be a decimal integer.
            if (!("".equals(widthSource = new String(str)))) {
                this.width = Integer.parseInt(widthSource);
            }

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            String heightSource;
            if (!("".equals(heightSource = new String(str)))) {
                this.height = Integer.parseInt(heightSource);
            }

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            captionSource = new String(str);

            String[] lines;
            // The source may hold one variant per model, separated by '\n'. The lines are wrapped
            // at 1000 pixels in the small plain proportional font (MIDP face 64, style 0, size 8).
            // With source "A\nB\nC", model index 1 picks "B", and index 5 falls back to "A".
            if (!"".equals(captionSource) && (captionSource != null)) {
                lines = wrapLines(captionSource, 1000, Font.getFont(64, 0, 8), '\n');
                // Because of short-circuit evaluation, resolveModelIndex is only called when there
                // is more than one line.
                if ((lines.length > 1) && (resolveModelIndex(model) < lines.length)) {
                    this.caption = wrapLines(captionSource, 1000, Font.getFont(64, 0, 8), '\n')[resolveModelIndex(model)];
                } else {
                    this.caption = lines[0];
                }
            }

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            descriptionSource = new String(str);

            // The description is chosen from its lines exactly as the caption is, using the same
            // model index.
            if (!"".equals(this.descriptionSource) && (this.descriptionSource != null)) {
                lines = wrapLines(this.descriptionSource, 1000, Font.getFont(64, 0, 8), '\n');
                if ((lines.length > 1) && (resolveModelIndex(model) < lines.length)) {
                    this.description = wrapLines(this.descriptionSource, 1000, Font.getFont(64, 0, 8), '\n')[resolveModelIndex(model)];
                } else {
                    this.description = lines[0];
                }
            }

            // These two strings are consumed here to keep the stream positioned for the level and
            // footer fields that follow.
            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            final String energyText = new String(str);

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            String energyGainSource;
            if (!("".equals(energyGainSource = new String(str)))) {
                Integer.parseInt(energyGainSource);
            }

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }

            String levelSource;
            if (!("".equals(levelSource = new String(str)))) {
                this.level = Integer.parseInt(levelSource);
            }

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            this.footer = new String(str);

            // This is read as a signed byte, so stored values above 127 come back negative.
            this.lastIndex = in.readByte();

            len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();

            // Both arrays get lastIndex + 1 slots, one per segment.
            this.starts = new short[this.lastIndex + 1];
            this.ends = new short[this.lastIndex + 1];

            bStr = new byte[len];
            in.readFully(bStr);
            str = new StringBuffer();
            for (int j = 0; j < len; j += 2) {
                str.append((char) ((((bStr[j]) - 7) << 8) +
                        ((bStr[j + 1] + 9) & 0xff)));
            }
            this.segments = new String(str);

            // stateIndex counts the segments already closed. lastMarkerIndex holds the position of
            // the previous '|' and starts at -1, so the first segment begins at 0.
            byte stateIndex = 0;
            short lastMarkerIndex = -1;

            // split the segment string at '|' markers into start/end ranges
            for (short j = 0, len2 = (short) (len >> 1); j < len2; ++j) {
                // len >> 1 is the character count. For "ab|cd", the mark at 2 closes segment 0 as
                // 0..1; for "a||b", the second mark closes an empty segment 2..1.
                if (str.charAt(j) == '|') {
                    this.starts[stateIndex] = (short) (lastMarkerIndex + 1);
                    this.ends[stateIndex] = (short) (j - 1);

                    ++stateIndex;
                    lastMarkerIndex = j;
                }
            }

            // The text after the last mark, or the whole text if there is none, forms the final
            // segment. For "ab|cd" this is 3..4, and an empty segment text gives starts[0] = 0 and
            // ends[0] = -1.
            this.starts[stateIndex] = (short) (lastMarkerIndex + 1);
            this.ends[stateIndex] = (short) ((len >> 1) - 1);

        } catch (IOException e) {
            
        }
    }

    /**
     * The level is 0 when its text field was empty or reading stopped before it.
     */
    public final int getLevel() {
        return this.level;
    }

    public final boolean isSolid() {
        return this.solid;
    }

    /**
     * Width and height stay 0 unless their text fields held a number.
     */
    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean isFlipY() {
        return this.flipY;
    }

    /**
     * Returns null if reading failed before the title field.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param model device model name
     * @return index of the line for that model, 0 if unknown
     */
    private static int resolveModelIndex(final String model) {
        // Maps the lower-cased model against a fixed list to a line index from 0 to 49; indexes 7,
        // 24, 26 and 27 each accept two names. An unlisted name shares index 0 with the first
        // entry, and a null model throws NullPointerException.
        String tmp = model.toLowerCase();
        if (tmp.equals("n7210")) {
            return 0;
        } else if (tmp.equals("n7260")) {
            return 1;
        } else if (tmp.equals("n6101")) {
            return 2;
        } else if (tmp.equals("n7610")) {
            return 3;
        } else if (tmp.equals("qd")) {
            return 4;
        } else if (tmp.equals("n7370")) {
            return 5;
        } else if (tmp.equals("n73")) {
            return 6;
        } else if (tmp.equals("n6230i") || tmp.equals("n6230")) {
            return 7;
        } else if (tmp.equals("n5500")) {
            return 8;
        } else if (tmp.equals("n3650")) {
            return 9;
        } else if (tmp.equals("e62")) {
            return 10;
        } else if (tmp.equals("5800xm")) {
            return 11;
        } else if (tmp.equals("c650")) {
            return 12;
        } else if (tmp.equals("l6")) {
            return 13;
        } else if (tmp.equals("v600")) {
            return 14;
        } else if (tmp.equals("e398")) {
            return 15;
        } else if (tmp.equals("k1")) {
            return 16;
        } else if (tmp.equals("l7")) {
            return 17;
        } else if (tmp.equals("e680")) {
            return 18;
        } else if (tmp.equals("e6")) {
            return 19;
        } else if (tmp.equals("e2")) {
            return 20;
        } else if (tmp.equals("v8")) {
            return 21;
        } else if (tmp.equals("k300")) {
            return 22;
        } else if (tmp.equals("k506")) {
            return 23;
        } else if (tmp.equals("k700c") || tmp.equals("k700")) {
            return 24;
        } else if (tmp.equals("s700")) {
            return 25;
        } else if (tmp.equals("k790") || tmp.equals("k790c")) {
            return 26;
        } else if (tmp.equals("w958") || tmp.equals("w958c")) {
            return 27;
        } else if (tmp.equals("x108")) {
            return 28;
        } else if (tmp.equals("e108")) {
            return 29;
        } else if (tmp.equals("e258")) {
            return 30;
        } else if (tmp.equals("d508")) {
            return 31;
        } else if (tmp.equals("d608")) {
            return 32;
        } else if (tmp.equals("p318")) {
            return 33;
        } else if (tmp.equals("w629")) {
            return 34;
        } else if (tmp.equals("x800")) {
            return 35;
        } else if (tmp.equals("mx6")) {
            return 36;
        } else if (tmp.equals("s1")) {
            return 37;
        } else if (tmp.equals("kg90n")) {
            return 38;
        } else if (tmp.equals("kg70")) {
            return 39;
        } else if (tmp.equals("kg90")) {
            return 40;
        } else if (tmp.equals("kg77")) {
            return 41;
        } else if (tmp.equals("p908")) {
            return 42;
        } else if (tmp.equals("a760")) {
            return 43;
        } else if (tmp.equals("a668")) {
            return 44;
        } else if (tmp.equals("v878")) {
            return 45;
        } else if (tmp.equals("v800")) {
            return 46;
        } else if (tmp.equals("s9")) {
            return 47;
        } else if (tmp.equals("el71")) {
            return 48;
        } else if (tmp.equals("e767")) {
            return 49;
        }

        return 0;
    }

    /**
     * Splits text into lines at each lineBreaker and wherever one more character would make the
     * line wider than lineWidth in the given font. The breaker itself is dropped, while a width
     * split keeps every character. Empty text gives an empty array, and any other text gives at
     * least one line.
     */
    private static String[] wrapLines(String text, int lineWidth,
            Font font, char lineBreaker) {
        int startIndex;
        int length;
        Vector v = new Vector();
        boolean splitText;

        for (startIndex = 0, length = text.length(); startIndex < length;) {
            // A breaker at the start of a line yields an empty line, so "\nx" gives "" and "x".
            if (text.charAt(startIndex) == lineBreaker) {
                v.addElement("");
                ++startIndex;
            } else {
                splitText = false;

                // j grows the candidate line one character at a time, and charsWidth measures the
                // j + 1 characters from startIndex. Because the first check covers two characters,
                // a width split always leaves at least one character on the line, so the loop
                // always advances.
                for (int j = 1; (startIndex + j) < length; ++j) {
                    if (text.charAt(startIndex + j) == lineBreaker) {
                        v.addElement(text.substring(startIndex, startIndex + j));
                        // Skipping j + 1 drops the breaker. A breaker as the last character ends
                        // the outer loop without a trailing empty line, so "ab\n" gives only "ab".
                        startIndex += j + 1;
                        splitText = true;
                        break;
                    } else if (font.charsWidth(text.toCharArray(), startIndex, j + 1) > lineWidth) {
                        v.addElement(text.substring(startIndex, startIndex + j));
                        // No character is skipped here, because the character at startIndex + j
                        // begins the next line.
                        startIndex = startIndex + j;
                        splitText = true;

                        break;
                    }
                }
                // Reaching the end with no breaker or overflow puts the rest on a final line and
                // stops. This also covers a one-character remainder, for which the inner loop
                // never runs.
                if (!splitText) {
                    v.addElement(text.substring(startIndex));
                    break;
                }
            }
        }

        // The Vector is copied into an array in the order the lines were found.
        String[] lines = new String[v.size()];
        for (int j = 0, length2 = lines.length; j < length2; ++j) {
            lines[j] = (String) v.elementAt(j);
        }
        return lines;
    }
}
