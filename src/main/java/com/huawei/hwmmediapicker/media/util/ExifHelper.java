package com.huawei.hwmmediapicker.media.util;

import com.huawei.hwmmediapicker.logger.MPLog;

/**
 * Reads only the orientation from EXIF data in a raw byte buffer. It scans for the "Exif" marker,
 * reads the byte-order mark that follows, takes the entry count of the directory placed after the
 * header bytes, and records the value of the orientation tag. doParseExif sets byteOrder and
 * tagCount, which getShort and parseTag then read, so they depend on that order. parseExif turns
 * out-of-range reads into a false result. orientation stays 0 when no tag is found and keeps its
 * last value if the same instance is reused.
 */
public class ExifHelper {
    private final static String TAG = ExifHelper.class.getSimpleName();

    /**
     * Four ASCII marker bytes that the scan looks for.
     */
    private final byte[] exifHeader = {'E', 'x', 'i', 'f'};

    static final byte BYTE_ORDER_MOTOROLA_FLAG = 'M';

    static final int BYTE_ORDER_MOTOROLA = 1;

    static final int BYTE_ORDER_INTEL_FLAG = 'I';

    static final int BYTE_ORDER_INTEL = 0;

    static final int EXIF_TAG_ORIENTATION = 0x0112;

    private int byteOrder = BYTE_ORDER_INTEL;

    private int tagCount = 0;

    private int orientation = 0;

    public int getOrientation() {
        return orientation;
    }

    public boolean parseExif(byte[] readBuf) {
        try {
            return doParseExif(readBuf);

        } catch (ArrayIndexOutOfBoundsException e) {
            MPLog.e(TAG, e.toString());
            return false;
        }
    }

    public boolean doParseExif(byte[] readBuf) {
        if (readBuf == null || readBuf.length == 0) {
            return false;
        }
        boolean getExifHeaderFlag = false;

        int len = readBuf.length;
        int i = 0;
        int exifStart = 0;
        // The loop stops at len - 4, so the reads at i + 1 to i + 3 stay inside the buffer.
        for (i = 0; i < len - 4; i++) {
            if (readBuf[i] == exifHeader[0]) {
                if (readBuf[i + 1] == exifHeader[1]
                        && readBuf[i + 2] == exifHeader[2]
                        && readBuf[i + 3] == exifHeader[3]) {
                    getExifHeaderFlag = true;
                    exifStart = i;
                    break;
                }
            }
        }
        if (!getExifHeaderFlag) {
            return false;
        }
        // Skips the four marker bytes and the two zero bytes, landing on the "II" or "MM"
        // byte-order mark.
        int offset = exifStart + 4 + 2; // four byte exif and latter 0x00 0x00
        if (!setByteOrder(readBuf, offset)) {
            MPLog.e(TAG, "setByteOrder return false");
            return false;
        }
        offset += 2; // two byte for byte order
        // These six bytes are the TIFF magic number and the first-directory offset; the offset is
        // not read, and the entry count is taken from the bytes right after them.
        offset += 6;// six byte for not used
        tagCount = getShort(readBuf, offset);
        offset += 2;
        return parseTag(readBuf, offset);
    }

    private boolean setByteOrder(byte[] buffer, int offset) {
        if (offset < buffer.length - 1 && buffer[offset] == BYTE_ORDER_INTEL_FLAG
                && buffer[offset + 1] == BYTE_ORDER_INTEL_FLAG) {
            byteOrder = BYTE_ORDER_INTEL;
        } else if (offset < buffer.length - 1 && buffer[offset] == BYTE_ORDER_MOTOROLA_FLAG
                && buffer[offset + 1] == BYTE_ORDER_MOTOROLA_FLAG) {
            byteOrder = BYTE_ORDER_MOTOROLA;
        } else {
            return false;
        }
        return true;
    }

    private boolean parseTag(byte[] buffer, int offset) {
        int value = 0;
        for (int i = 0; i < tagCount; i++) {
            // Each directory entry is 12 bytes (tag 2, type 2, count 4, value 4), and a short
            // value sits at the start of the value field at +8; if the tag appears more than once,
            // the last match wins.
            value = getShort(buffer, offset + i * 12);
            if (value == EXIF_TAG_ORIENTATION) {
                orientation = getShort(buffer, offset + i * 12 + 8);
            }
        }
        return true;
    }

    /**
     * Returns 0 when the two bytes run past the end of the buffer. Example: bytes 0x01 0x12 read
     * as 0x0112 in Motorola order, and bytes 0x12 0x01 read as the same value in Intel order.
     */
    private short getShort(byte[] buffer, int offset) {
        short value = 0;
        if ((offset) + 1 < buffer.length) {
            if (byteOrder == BYTE_ORDER_MOTOROLA) {
                value = (short) ((buffer[offset] << 8 | (buffer[offset + 1]) & 0xff));
            } else {
                value = (short) (buffer[offset + 1] << 8 | (buffer[offset]) & 0xff);
            }
        }
        return value;
    }
}
