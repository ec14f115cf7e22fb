/*
 * Turns a byte array into standard Base64 text with '=' padding, using a character table built
 * once in the static initializer. Full 3-byte groups become 4 characters each, and a trailing 1 or
 * 2 bytes become one more padded group of 4.
 */
package com.brarinex.base.util;

/**
 * Simple Base64 encoder using the standard alphabet and '=' padding.
 */
public final class Base64Encoder {
    private static final byte[] decodeTable = new byte[128];
    /**
     * Maps each 6-bit value to its character: 0..25 give 'A'..'Z', 26..51 give 'a'..'z', 52..61
     * give '0'..'9', then 62 is '+' and 63 is '/'.
     */
    private static final char[] encodeTable = new char[64];

    static {
        // fill with -1:
        for (int i = 0; i < 128; i++) decodeTable[i] = -1;
        // upper case:
        for (int i = 'Z'; i >= 'A'; i--) decodeTable[i] = (byte)(i - 'A');
        // lower case:
        for (int i = 'z'; i >= 'a'; i--) decodeTable[i] = (byte)(i - 'a' + 26);
        // numbers:
        for (int i = '9'; i >= '0'; i--) decodeTable[i] = (byte)(i - '0' + 52);
        // plus and slash:
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char)('A'+i);
        for (int i = 0, j = 26; i <= 25; i++, j++)
            encodeTable[j] = (char)('a'+i);
        for (int i = 0, j = 52; i <= 9; i++, j++)
            encodeTable[j] = (char)('0'+i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static String encode(byte[] p) {
        if (p == null)
            return null;
        int numBits = 8*p.length;
        if (numBits == 0)
            return "";
        // skip is the leftover bit count (0, 8 or 16), and numBits then becomes the count of whole
        // 3-byte groups; for 4 bytes, 32 bits gives skip 8, one group and an 8-character result.
        int skip = numBits % 24;
        numBits /= 24;
        // one more group of 4 characters for a remainder:
        char[] c = new char[(skip != 0 ? numBits + 1 : numBits) * 4];
        int n = 0, cptr = 0, c2 = 0;
        while (n < numBits) {
            // 3 bytes form 4 characters of 6 bits each
            byte a = p[cptr++];
            byte b = p[cptr++];
            byte d = p[cptr++];
            byte g = (byte)(a & 3);
            byte h = (byte)(b & 15);
            // Java bytes are signed, so shifting a negative byte copies its sign bit into the top;
            // the XOR clears those copied bits so the value is back in 0..63 once cast to byte.
            byte i = (byte)((a&~127)==0 ? a>>2 : (a>>2)^192);
            byte j = (byte)((b&~127)==0 ? b>>4 : (b>>4)^240);
            byte k = (byte)((d&~127)==0 ? d>>6 : (d>>6)^252);
            // For the bytes 0x4D 0x61 0x6E the four indexes are 19, 22, 5 and 46, giving "TWFu".
            c[c2++] = encodeTable[((int)i)];
            c[c2++] = encodeTable[(g<<4)|j];
            c[c2++] = encodeTable[(h<<2)|k];
            c[c2++] = encodeTable[d & 63];
            n++;
        }
        if (skip != 0) {
            // skip != 0 -> set all unused bits to zero:
            if (skip/8 == 1) {
                // One leftover byte yields two characters from its 8 bits, the second filled out
                // with four zero bits, followed by two '='.
                byte a = p[cptr];
                byte g = (byte)(a & 3);
                byte i = (byte)((a&~127)==0 ? a>>2 : (a>>2)^192);
                byte j = (byte)(g << 4); // last character
                c[c2++] = encodeTable[((int)i)];
                c[c2++] = encodeTable[j];
                c[c2++] = '=';
                c[c2] = '=';
            } else { // skip == 16
                byte a = p[cptr++];
                byte b = p[cptr];
                byte g = (byte)(a & 3);
                byte h = (byte)(b & 15);
                byte i = (byte)((a&~127)==0 ? a>>2 : (a>>2)^192);
                byte j = (byte)((b&~127)==0 ? b>>4 : (b>>4)^240);
                byte k = (byte)(h << 2); // last character
                c[c2++] = encodeTable[((int)i)];
                c[c2++] = encodeTable[(g<<4)|j];
                c[c2++] = encodeTable[k];
                c[c2] = '=';
            }
        }
        return new String(c);
    }

}
