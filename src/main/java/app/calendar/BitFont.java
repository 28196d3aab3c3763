package app.calendar;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * BitFont is bitmapped monospace and/or proportional font.
 * Its char size must be less than 32 pixel by widht and height. 
 * Each char are represented as 32 bit array, where most 
 * significant bit are leftmost.
 */
public final class BitFont {
	
    /** Size of head in bytes. Head must be >= 28. Any extra
		space is skipped. */
    int headerSize; // uint16
    /** Total number of characters. */
    int charCount; // uint16
    /** Pixel height of character bitmap. */
    public int glyphHeight; // uint16
    /** Pixel width of character field. */
    public int charWidth; // uint16
    /** Number of bytes in a row of bitmap. Values other than 1, 2, 3 and 4 give empty rows. */
    int bytesPerRow; // uint16
    /** Count of char blocks. */
    int blockCount; // uint16
    /** Width used for unavailable chars. If less than 1, the char width is used instead. */
    public int spaceWidth; // uint16
    /** Letter spacing. Value of additional space that added
		between each pair of letters. */
    public int letterSpacing; // int16
    
    /**
	 * Bitmap of charachetrs stored as int array,
	 * each int element is a row.
	 * Glyph bitmaps arranged by character they represent;
	 * character offset from 0 is index in these arrays.
	 */
    protected int[][] glyphBitmaps;
    /**
	 * Bounds of each glyph computed from its bitmap:
	 * left and right edges as bit positions, first and last
	 * non-empty rows. -1 marks an unknown bound.
	 */
    protected byte[] leftEdge, firstRow, rightEdge, lastRow;
    /** If true, glyph widths are taken from their bounds instead of the char width. */
    public boolean proportional = false;
    /** If true, each glyph is drawn one pixel bolder. */
    protected boolean bold = false;
    
    
    /** Reads bitfont header from file */
    private void readHeader(DataInputStream input) throws IOException {
        // Fields are little-endian. headerSize counts from the start of the file: 4 signature
        // bytes, 20 bytes of fields and 4 bound bytes make the minimum of 28.
        this.headerSize = readUInt16(input);
        if (this.headerSize < 28) fail("Invalid BitFont head size");
        this.charCount = readUInt16(input);
        this.glyphHeight = readUInt16(input);
        this.charWidth = readUInt16(input);
        this.bytesPerRow = readUInt16(input);
        this.blockCount = readUInt16(input);
        readUInt16(input); // unused field
        this.spaceWidth = readUInt16(input);
        this.letterSpacing = readInt16(input);
        readUInt16(input); // unused field
        // The header's four bound bytes are skipped. -1 is required here because the bound arrays
        // are only allocated after the header is read.
        readBounds(input, -1);
        if (headerSize > 28) {
            input.skip(headerSize-28);
        }
        if (this.spaceWidth < 1) {
            this.spaceWidth = this.charWidth;
        }
    }
    
    /**
	 * Reads bounds of single character from file.
	 * A negative char number skips the bounds.
	 */
    private void readBounds(DataInputStream input, int charNo) throws IOException {
        if (charNo < 0) {
            input.readByte();
            input.readByte();
            input.readByte();
            input.readByte();
        }
        else {
            this.leftEdge[charNo] = input.readByte();
            this.firstRow[charNo] = input.readByte();
            this.rightEdge[charNo] = input.readByte();
            this.lastRow[charNo] = input.readByte();
        }
    }
    
    /** Returns true if char unavailable. */
    private boolean isMissing(int c) {
        // A char is missing when it is outside the table or any of its bounds is still -1.
        // allocate sets -1 and only computeBounds replaces it, so a blank bitmap stays missing.
        if (c < 0 || c >= leftEdge.length) return true;
        return leftEdge[c] == -1 || firstRow[c] == -1 || rightEdge[c] == -1 || lastRow[c] == -1;
    }
    
    
    private static final void fail(String msg) throws IOException {
        throw new IOException(msg);
    }
    
    private static final int readInt32(DataInputStream input) throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        int b3 = input.read();
        int b4 = input.read();
        
        // Little-endian: b1 is the lowest byte.
        return (((b4 & 0xff) << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff));
    }
    
    private static final int readUInt16(DataInputStream input) throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        // Low byte first: bytes 0x1C, 0x00 give 28.
        return ((b2 & 0xff) << 8) | (b1 & 0xff);
    }
    
    private static final short readInt16(DataInputStream input) throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        // The short cast restores the sign: bytes 0xFF, 0xFF give -1.
        return (short) ((((b2 & 0xff) << 8) | (b1 & 0xff)));
    }
    
    /**
	 * Computes boundaries of the char bitmap at the given index.
	 */
    private void computeBounds(int ofs) {
        if (ofs < 0 || ofs >= this.glyphBitmaps.length) return;
        int[] char_ = this.glyphBitmaps[ofs];
        if (char_ == null) return;
    fillLoop:
        for (byte i = 0; i < this.glyphHeight; i++) {
            int w; // word
            if ((w = char_[i]) == 0) continue;
            if (this.firstRow[ofs] == -1) this.firstRow[ofs] = i;
            this.lastRow[ofs] = i;
            byte le = -1, re = -1;
            // The word is shifted left until it becomes zero, which leaves re two below the lowest
            // set bit. Example: only bit 31 set gives le 31 and re 29, so le - re is 2, the ink
            // width plus one column.
            for (byte j = 31; j >= 0; j--) {
                if (le == -1 && (w & 0x80000000) != 0) {
                    le = j;
                }
                if (w == 0) {
                    re = (byte) (j-1);
                    break;
                }
                w <<= 1;
            }
            // A row without both edges still counts toward firstRow and lastRow but leaves the
            // edges unchanged.
            if (le == -1 || re == -1) continue fillLoop;
            // update bounds
            if (this.leftEdge[ofs] == -1 || this.leftEdge[ofs] < le) {
                this.leftEdge[ofs] = le;
            }
            if (this.rightEdge[ofs] == -1 || this.rightEdge[ofs] > re) {
                this.rightEdge[ofs] = re;
            }
        } // end fill loop;
    }
    
    private void allocate() {
        // Must run after readHeader, which sets charCount. Every bound starts at -1 so that chars
        // no block fills report as missing.
        this.glyphBitmaps = new int[charCount][];
        this.leftEdge = new byte[charCount];
        this.firstRow = new byte[charCount];
        this.rightEdge = new byte[charCount];
        this.lastRow = new byte[charCount];
        for (int i = 0; i < this.charCount; i++) {
            this.leftEdge[i] = -1;
            this.firstRow[i] = -1;
            this.rightEdge[i] = -1;
            this.lastRow[i] = -1;
        }
    }
    
    /** Loads font from specified file. Throws IOException
		on error. */
    public final void load(String fileName) throws IOException {
        // A leading '/' makes getResourceAsStream search from the root instead of this class's
        // package. An empty name is left as is.
        if (fileName.length() > 0 && fileName.charAt(0) != '/') {
            fileName = new StringBuffer().append('/').append(fileName).toString();
        }
        InputStream res = getClass().getResourceAsStream(fileName);
        if (res == null) fail(new StringBuffer().append("Resource ").append(fileName).append(" not found").toString());
        DataInputStream input = new DataInputStream(res);
        // The first four bytes, read little-endian, must equal the fixed signature.
        if (readInt32(input) != 0x544E464A) fail("Invalid font signature");
        readHeader(input);
        allocate();
        // load blocks
        int blockHeadSize; // size must be >= 8
        int blockOfs, blockCharCount;
        // One buffer of glyphHeight * bytesPerRow bytes is reused for every glyph.
        byte[] data = new byte[this.glyphHeight * this.bytesPerRow];
        for (int block = 0; block < this.blockCount; block++) {
            // The block head size counts its own 8 bytes: 4 for the size, then 2 each for the
            // first char and the char count.
            blockHeadSize = readInt32(input);
            if (blockHeadSize < 8) fail("Invalid char block head size");
            blockOfs = readUInt16(input);
            blockCharCount = readUInt16(input);
            // block head may have additional fields
            if (blockHeadSize > 8) {
                input.skip(blockHeadSize-8);
            }
            // Chars of a block must lie below charCount, or the store into glyphBitmaps throws
            // ArrayIndexOutOfBoundsException.
            int endChar = blockOfs + blockCharCount;
            for (int c = blockOfs; c < endChar; c++) {
                // read char
                int[] char_ = new int[this.glyphHeight];
                // read char data
                input.readFully(data, 0, data.length);
                int dataOfs = 0;
                for (int i = 0; i < this.glyphHeight; i++) {
                    // Row bytes are left-aligned in the int so that column 0 is bit 31. Example
                    // with 2 bytes per row: 0xF0, 0x01 give 0xF0010000.
                    switch (this.bytesPerRow) {
                    case 1:
                        char_[i] = (data[dataOfs+0] & 0xff) << 24;
                        break;
                    case 2:
                        char_[i] = ((data[dataOfs+0] & 0xff) << 24) | ((data[dataOfs+1] & 0xff) << 16);
                        break;
                    case 3:
                        char_[i] = ((data[dataOfs+0] & 0xff) << 24) | ((data[dataOfs+1] & 0xff) << 16) |
                        ((data[dataOfs+2] & 0xff) << 8);
                        break;
                    case 4:
                        char_[i] = ((data[dataOfs+0] & 0xff) << 24) | ((data[dataOfs+1] & 0xff) << 16) |
                        ((data[dataOfs+2] & 0xff) << 8) | (data[dataOfs+3] & 0xff);
                        break;
                    // The row bytes were still read, so the stream stays aligned with the next
                    // glyph.
                    default:
                        char_[i] = 0;
                    }
                    // next row
                    dataOfs += this.bytesPerRow;
                } // end read char
                this.glyphBitmaps[c] = char_;
                // compute char edges
                computeBounds(c);
            } // for each char
        } // each block
        input.close();
    }
    
    /** Returns the width of the string in pixels. It depends on font type and length of line. */
    public final int stringWidth(String string) {
        final int slen = string.length();
        if (slen == 0) return 0;
        // Fixed width, with spacing only between chars. Example: 3 chars, charWidth 8 and
        // letterSpacing 1 give 3 * 9 - 1 = 26. Missing chars count as charWidth here.
        if (!proportional) {
            return slen * (charWidth + letterSpacing) - letterSpacing;
        }
        // only for proportional
        final int defWidth = this.spaceWidth;
        // Spacing is added between pairs only, as drawString adds it after every char but the
        // last.
        int w = (slen - 1) * letterSpacing;
        for (int i = 0; i < slen; i++) {
            final char c = string.charAt(i);
            // isMissing checks the range first, so the glyphBitmaps lookup stays in bounds.
            if (isMissing(c) || this.glyphBitmaps[c] == null) {
                w += defWidth;
            }
            else {
                // The advance is one column more than the ink width; bold adds one more.
                w += leftEdge[c] - rightEdge[c];
                if (bold) w++;
            }
        }
        return w;
    }
    
    /**
	 * Draws specified string using this font.
	 * @param gr - graphics object.
	 * @param string - string to draw.
	 * @param x - x coordinate of font start.
	 * @param y - y coordiante of font start.
	 * @param bkColor - if not -1, fills the background
	 * of the drawn chars with specified color.
	 */
    public final void drawString(Graphics gr, String string, int x, int y, int bkColor) {
        int ofsX = x;
        // bitMask is the bit just right of the last column. With charWidth 8 it is 0x00800000, so
        // bits 31 to 24 are scanned. Bold scans one extra column for the smear. charWidth must
        // stay below 32: Java masks shift counts to 5 bits, so 32 would scan nothing.
        final int bitMask = (bold) ? (Integer.MIN_VALUE >>> charWidth) >>> 1 : Integer.MIN_VALUE >>> charWidth;
        final int prevColor = gr.getColor();
        final int spaceWidth = this.spaceWidth;
        final int letterSpacing = this.letterSpacing;
        final int slen = string.length();
        int lastX = x;
        
        // A solid stroke makes each drawLine set every pixel of a run.
        gr.setStrokeStyle(Graphics.SOLID);
        
        for (int i = 0; i < slen; i++) {
            final char c = string.charAt(i);
            // draw char
            final int[] gb = isMissing(c) ? null : this.glyphBitmaps[c];
            if (gb != null) {
                // draw char
                int cy = y;
                byte adjust = 0; // shift of proportional glyphs
                if (this.proportional) {
                    // Shifts a proportional glyph left so that its leftmost ink column lands at
                    // ofsX. Example: leftEdge 29 gives adjust 2.
                    adjust = (byte) (31 - this.leftEdge[c]);
                }
                for (int j = 0; j < this.glyphHeight; j++) {
                    int r = gb[j];
                    // Each set pixel also sets the one to its right.
                    if (this.bold) r |= r >>> 1; // fast bolding
                    int mi = Integer.MIN_VALUE;
                    int k = ofsX;
                    // scan row from the leftmost bit
                    do {
                        int gapX = k;
                        // skip empty bits
                        while (mi != bitMask && (r & mi) == 0) {
                            mi >>>= 1;
                            k++;
                        }
                        int cex = k;
                        // find end of set bits
                        if (mi != bitMask) {
                            while (mi != bitMask && (r & mi) != 0) {
                                mi >>>= 1;
                                cex++;
                            }
                        }
                        // draw empty space
                        if (bkColor != -1 && gapX < k) {
                            gr.setColor(bkColor);
                            // drawLine includes both end points, hence the -1.
                            gr.drawLine(gapX-adjust, cy, k-adjust-1, cy);
                            // restore color
                            gr.setColor(prevColor);
                        }
                        if (cex > k) {
                            gr.drawLine(k-adjust, cy, cex-adjust-1, cy);
                        }
                        k = cex;
                    } while (mi != bitMask);
                    cy++;
                }
                // compute shift value
                if (this.proportional) {
                    ofsX += this.leftEdge[c]-this.rightEdge[c];
                }
                else {
                    ofsX += this.charWidth;
                }
                lastX = ofsX;
            }
            else {
                // draw space as special char
                ofsX += spaceWidth;
            }
            // No spacing follows the last char, as in stringWidth.
            if (i < slen-1) {
                ofsX += letterSpacing;
            }
            // Fills the letter spacing and the spaceWidth of missing chars, which the row scan
            // never covers.
            if (bkColor != -1 && lastX < ofsX) {
                gr.setColor(bkColor);
                gr.fillRect(lastX, y, ofsX-lastX, this.glyphHeight);
                gr.setColor(prevColor);
                lastX = ofsX;
            }
        } // for each char
    }
    
}
