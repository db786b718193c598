/*
 * Converts bytes to standard Base64 text and back, using the 64-character table that ends in '+'
 * and '/'. encode packs each three input bytes into a 24-bit group and emits four characters for
 * it. It inserts a space after every 15 groups (60 characters) and pads one or two leftover bytes
 * with '='. decode skips characters at or below space and reads four characters at a time through
 * decodeChar. It writes up to three bytes per group into the caller's stream, stopping at the end
 * of the input or at padding.
 */
package com.velmera.adx.hotfix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Codec {
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] in) {
        int iLen = in.length;
        int ip = 0;
        int iEnd = iLen;
        // This capacity is only a starting size, since StringBuffer grows as needed; 3/2 of the
        // input length is above the 4/3 needed for characters, which leaves room for the spaces.
        StringBuffer oBuf = new StringBuffer((iLen * 3) / 2);
        int i0 = 0;
        int ip2 = ip;
        while (true) {
            // The loop runs only while at least three bytes remain. For a 5-byte input, one group
            // is read from index 0, then ip2 = 3 > 5 - 3 = 2 ends the loop with two bytes left.
            if (ip2 > iEnd - 3) {
                break;
            }
            int i1 = ip2 + 1;
            int ip3 = i1 + 1;
            int i = ((in[ip2] & 255) << 16) | ((in[i1] & 255) << 8);
            int i2 = ip3 + 1;
            int i3 = i | (in[ip3] & 255);
            oBuf.append(ALPHABET[(i3 >> 18) & 63]);
            oBuf.append(ALPHABET[(i3 >> 12) & 63]);
            oBuf.append(ALPHABET[(i3 >> 6) & 63]);
            oBuf.append(ALPHABET[i3 & 63]);
            i0++;
            // 每 15 组输出一个空格
            if (i0 >= 15) {
                oBuf.append(" ");
                i0 = 0;
            }
            ip2 = i2;
        }
        // With two leftover bytes there are 16 bits. Three characters carry them, and one '='
        // fills the fourth slot. In the 5-byte example, ip2 = 3 equals 5 - 2.
        if (ip2 == iEnd - 2) {
            int b1 = in[ip2] & 255;
            int ip4 = ip2 + 1;
            int i4 = (b1 << 16) | ((in[ip4] & 255) << 8);
            oBuf.append(ALPHABET[(i4 >> 18) & 63]);
            oBuf.append(ALPHABET[(i4 >> 12) & 63]);
            oBuf.append(ALPHABET[(i4 >> 6) & 63]);
            oBuf.append("=");
        } else if (ip2 == iEnd - 1) {
            int i5 = (in[ip2] & 255) << 16;
            oBuf.append(ALPHABET[(i5 >> 18) & 63]);
            oBuf.append(ALPHABET[(i5 >> 12) & 63]);
            oBuf.append("==");
        }
        return oBuf.toString();
    }

    public static void decode(String in, ByteArrayOutputStream s) throws IOException {
        int iLen = in.length();
        int ip = 0;
        while (true) {
            int ip2 = ip;
            while (true) {
                // Any character at or below space is skipped, including the spaces encode inserts.
                // The four characters of a group must still be contiguous, because charAt reads
                // ip2 to ip2+3 directly. A group that is cut short throws
                // StringIndexOutOfBoundsException.
                if (ip2 >= iLen || in.charAt(ip2) > ' ') {
                    if (ip2 == iLen) {
                        return;
                    }
                    int ip3 = ip2 + 1;
                    // Each character adds 6 bits at shifts 18, 12, 6 and 0. '=' decodes to 0, so
                    // padding adds nothing to the sum.
                    int i = ((decodeChar(in.charAt(ip2)) << 18) + (decodeChar(in.charAt(ip3)) << 12)) + (decodeChar(in.charAt(ip3 + 1)) << 6);
                    int ip4 = ip3 + 2;
                    int bits = i + decodeChar(in.charAt(ip4));
                    s.write((bits >> 16) & 255);
                    // A '=' in the third position means the group held one real byte, so decoding
                    // stops after writing it.
                    if (in.charAt(ip4 - 1) == '=') {
                        return;
                    }
                    s.write((bits >> 8) & 255);
                    // A '=' only in the fourth position means two real bytes. Otherwise the third
                    // byte is written and scanning resumes after the group.
                    if (in.charAt(ip4) != '=') {
                        s.write(bits & 255);
                        ip = ip4 + 1;
                        break;
                    } else {
                        return;
                    }
                } else {
                    ip2++;
                }
            }
        }
    }

    /**
     * Returns the 6-bit value of a Base64 character. For example, 'a' gives 26 and '0' gives 52.
     * '=' maps to 0, and any other character throws RuntimeException.
     */
    public static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return (c - 'a') + 26;
        }
        if (c >= '0' && c <= '9') {
            return (c - '0') + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

}
