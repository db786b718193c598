package com.velmera.adx.hotfix;

import com.velmera.adx.util.StringUtils;

import java.nio.charset.StandardCharsets;

/**
 * MD5 digest of a string, returned as 32 uppercase hex characters. Words are held in longs, but
 * only their low 32 bits matter. Every step casts back to int, and encode keeps only the low four
 * bytes.
 */
public final class UrlHasher {
    /**
     * A 0x80 byte followed by zeros. The 64 bytes cover the largest pad md5() asks for, which is
     * 64 when 56 bytes are already buffered.
     */
    public static final byte[] PADDING = {
            (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * These values grow past 32 bits as block results are added in; only the low 32 bits are
     * significant.
     */
    public final long[] state = new long[4];        // state (ABCD)
    public final long[] count = new long[2];        // number of bits, modulo 2^64 (lsb first)
    /**
     * Holds a partial block between update calls; the number of valid bytes is (count[0] >>> 3)
     * mod 64.
     */
    public final byte[] buffer = new byte[64];        // input buffer
    public final byte[] digest = new byte[16];
    public String hexResult;

    public UrlHasher() {
        this.init();
    }

    /*
     * FF, GG, HH, and II transformations for rounds 1, 2, 3, and 4.
     * The 32-bit sum is rotated left by s bits, then b is added.
     */
    public static long FF(long a, long b, long c, long d, long x, long s, long ac) {
        // The int cast keeps the low 32 bits, so the sums wrap modulo 2^32 whatever high bits the
        // long inputs carry. The two shifts form a 32-bit left rotation for s from 1 to 31. The
        // long result may be negative or exceed 32 bits; later casts and encode ignore that.
        int sum = (int) (((c & b) | (d & (~b))) + x + ac + a);
        return ((sum >>> (int) (32L - s)) | (sum << (int) s)) + b;
    }

    public static long GG(long a, long b, long c, long d, long x, long s, long ac) {
        int sum = (int) (((b & d) | ((~d) & c)) + x + ac + a);
        return ((sum >>> (int) (32L - s)) | (sum << (int) s)) + b;
    }

    public static long HH(long a, long b, long c, long d, long x, long s, long ac) {
        int sum = (int) ((c ^ b ^ d) + x + ac + a);
        return ((sum >>> (int) (32L - s)) | (sum << (int) s)) + b;
    }

    public static long II(long a, long b, long c, long d, long x, long s, long ac) {
        int sum = (int) ((c ^ ((~d) | b)) + x + ac + a);
        return ((sum >>> (int) (32L - s)) | (sum << (int) s)) + b;
    }

    /*
     * MD5 initialization. Begins an MD5 operation, writing a new context.
     */
    public final void init() {
        count[0] = count[1] = 0;

        // Load magic initialization constants.
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;

    }

    /*
     * MD5 block update operation. Continues an MD5 message-digest
     * operation, processing another message block, and updating the
     * context.
     */
    public final void update(byte[] input, int inputLen) {
        // The fill index below must be read from count before this call's length is added to it.
        byte[] block = new byte[64];    // a block of 64 bytes


        // Compute number of bytes mod 64
        int index = (int) (count[0] >>> 3) & 0x3F;


        // Update number of bits
        if ((count[0] += (inputLen << 3)) < (inputLen << 3)) {
            // Carry into the high word when the low word wraps.
            count[1]++;
        }
        // Adds the bits of inputLen * 8 that do not fit in 32 bits; this is zero for inputs under
        // 2^29 bytes.
        count[1] += (inputLen >>> 29);

        // Bytes still needed to complete the buffered block; for example, 10 buffered bytes leave
        // 54.
        int partLen = 64 - index;

        // Transform as many times as possible.
        int i = 0;
        // Taken only when the input completes the buffered block; otherwise all input is appended
        // to the buffer below.
        if (inputLen >= partLen) {

            // fill the buffer with the first part of the input.
            for (int j = 0; j < partLen; j++) {
                buffer[index + j] = input[i + j];
            }

            this.transform(buffer);

            // Whole 64-byte blocks are hashed straight from the input until fewer than 64 bytes
            // remain. Example: index 10 and inputLen 200 use 54 bytes to fill the buffer, then
            // hash blocks at 54 and 118, leaving i = 182 and 18 bytes to buffer.
            for (i = partLen; i + 63 < inputLen; i += 64) {

                // convert (part of) the input to a 64 bytes block
                for (int k = 0; k < 64; k++) {
                    block[k] = input[i + k];
                }

                this.transform(block);
            }

            // The buffer was just consumed, so leftovers start at its beginning.
            index = 0;

        }

        // Buffer remaining input
        for (int k = 0; k < inputLen - i; k++) {
            // If the branch above was skipped, i is 0 and inputLen < partLen, so the whole input
            // fits after index.
            buffer[index + k] = input[i + k];
        }
    }

    /*
     * MD5 basic transformation. Transforms state based on block.
     */
    public final void transform(byte block[]) {

        // Per-step left-rotation amounts, four per round, used in a fixed cycle; changing any
        // value or its order changes every digest.
        final int S11 = 7;
        final int S12 = 12;
        final int S13 = 17;
        final int S14 = 22;
        final int S21 = 5;
        final int S22 = 9;
        final int S23 = 14;
        final int S24 = 20;
        final int S31 = 4;
        final int S32 = 11;
        final int S33 = 16;
        final int S34 = 23;
        final int S41 = 6;
        final int S42 = 10;
        final int S43 = 15;
        final int S44 = 21;

        // Working copies of the state. Each of the 64 steps updates one of them, cycling a, d, c,
        // b, and the results fold into state only at the end.
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];

        // Sixteen 32-bit words from the 64-byte block, least significant byte first.
        long[] x = new long[16];

        // convert byte to long
        for (int j = 0, i = 0; i < 64; j++, i += 4) {
            // Masking with 0xFF stops negative bytes from sign-extending into higher bits; byte
            // 0x80 reads as -128 and becomes 128.
            x[j] =
                    ((long) ((block[i] < 0) ? block[i] & 0xFF : block[i]))
                    |

                    (((long) ((block[i + 1] < 0) ? block[i + 1] & 0xFF : block[i + 1])) << 8)
                    |

                    (((long) ((block[i + 2] < 0) ? block[i + 2] & 0xFF : block[i + 2])) << 16)
                    |

                    (((long) ((block[i + 3] < 0) ? block[i + 3] & 0xFF : block[i + 3])) << 24);
        }

        // Per-step additive constants of the standard algorithm. They are written as positive
        // longs because most exceed Integer.MAX_VALUE.
        long MD5_T1 = 3614090360L;    // 3614090360L = 0xd76aa478L
        long MD5_T2 = 3905402710L;    // 3905402710L = 0xe8c7b756L
        long MD5_T3 = 606105819L;    // 606105819L = 0x242070dbL
        long MD5_T4 = 3250441966L;    // 3250441966L = 0xc1bdceeeL
        long MD5_T5 = 4118548399L;    // 4118548399L = 0xf57c0fafL
        long MD5_T6 = 1200080426L;    // 1200080426L = 0x4787c62aL
        long MD5_T7 = 2821735955L;    // 2821735955L = 0xa8304613L
        long MD5_T8 = 4249261313L;    // 4249261313L = 0xfd469501L
        long MD5_T9 = 1770035416L;    // 1770035416L = 0x698098d8L
        long MD5_T10 = 2336552879L;    // 2336552879L = 0x8b44f7afL
        long MD5_T11 = 4294925233L;    // 4294925233L = 0xffff5bb1L
        long MD5_T12 = 2304563134L;    // 2304563134L = 0x895cd7beL
        long MD5_T13 = 1804603682L;    // 1804603682L = 0x6b901122L
        long MD5_T14 = 4254626195L;    // 4254626195L = 0xfd987193L
        long MD5_T15 = 2792965006L;    // 2792965006L = 0xa679438eL
        long MD5_T16 = 1236535329L;    // 1236535329L = 0x49b40821L

        long MD5_T17 = 4129170786L;    // 4129170786L = 0xf61e2562L
        long MD5_T18 = 3225465664L;    // 3225465664L = 0xc040b340L
        long MD5_T19 = 643717713L;    //  643717713L = 0x265e5a51L
        long MD5_T20 = 3921069994L;    // 3921069994L = 0xe9b6c7aaL
        long MD5_T21 = 3593408605L;    // 3593408605L = 0xd62f105dL
        long MD5_T22 = 38016083L;    //   38016083L = 0x02441453L
        long MD5_T23 = 3634488961L;    // 3634488961L = 0xd8a1e681L
        long MD5_T24 = 3889429448L;    // 3889429448L = 0xe7d3fbc8L
        long MD5_T25 = 568446438L;    //  568446438L = 0x21e1cde6L
        long MD5_T26 = 3275163606L;    // 3275163606L = 0xc33707d6L
        long MD5_T27 = 4107603335L;    // 4107603335L = 0xf4d50d87L
        long MD5_T28 = 1163531501L; // 1163531501L = 0x455a14edL
        long MD5_T29 = 2850285829L; // 2850285829L = 0xa9e3e905L
        long MD5_T30 = 4243563512L; // 4243563512L = 0xfcefa3f8L
        long MD5_T31 = 1735328473L; // 1735328473L = 0x676f02d9L
        long MD5_T32 = 2368359562L; // 2368359562L = 0x8d2a4c8aL

        long MD5_T33 = 4294588738L; // 4294588738L = 0xfffa3942L
        long MD5_T34 = 2272392833L; // 2272392833L = 0x8771f681L
        long MD5_T35 = 1839030562L; // 1839030562L = 0x6d9d6122L
        long MD5_T36 = 4259657740L; // 4259657740L = 0xfde5380cL
        long MD5_T37 = 2763975236L; // 2763975236L = 0xa4beea44L
        long MD5_T38 = 1272893353L; // 1272893353L = 0x4bdecfa9L
        long MD5_T39 = 4139469664L; // 4139469664L = 0xf6bb4b60L
        long MD5_T40 = 3200236656L; // 3200236656L = 0xbebfbc70L
        long MD5_T41 = 681279174L; //  681279174L = 0x289b7ec6L
        long MD5_T42 = 3936430074L; // 3936430074L = 0xeaa127faL
        long MD5_T43 = 3572445317L; // 3572445317L = 0xd4ef3085L
        long MD5_T44 = 76029189L; //   76029189L = 0x04881d05L
        long MD5_T45 = 3654602809L; // 3654602809L = 0xd9d4d039L
        long MD5_T46 = 3873151461L; // 3873151461L = 0xe6db99e5L
        long MD5_T47 = 530742520L; //  530742520L = 0x1fa27cf8L
        long MD5_T48 = 3299628645L; // 3299628645L = 0xc4ac5665L

        long MD5_T49 = 4096336452L; // 4096336452L = 0xf4292244L
        long MD5_T50 = 1126891415L; // 1126891415L = 0x432aff97L
        long MD5_T51 = 2878612391L; // 2878612391L = 0xab9423a7L
        long MD5_T52 = 4237533241L; // 4237533241L = 0xfc93a039L
        long MD5_T53 = 1700485571L; // 1700485571L = 0x655b59c3L
        long MD5_T54 = 2399980690L; // 2399980690L = 0x8f0ccc92L
        long MD5_T55 = 4293915773L; // 4293915773L = 0xffeff47dL
        long MD5_T56 = 2240044497L; // 2240044497L = 0x85845dd1L
        long MD5_T57 = 1873313359L; // 1873313359L = 0x6fa87e4fL
        long MD5_T58 = 4264355552L; // 4264355552L = 0xfe2ce6e0L
        long MD5_T59 = 2734768916L; // 2734768916L = 0xa3014314L
        long MD5_T60 = 1309151649L; // 1309151649L = 0x4e0811a1L
        long MD5_T61 = 4149444226L; // 4149444226L = 0xf7537e82L
        long MD5_T62 = 3174756917L; // 3174756917L = 0xbd3af235L
        long MD5_T63 = 718787259L; //  718787259L = 0x2ad7d2bbL
        long MD5_T64 = 3951481745L; // 3951481745L = 0xeb86d391L

        /* Round 1 */
        a = FF(a, b, c, d, x[0], S11, MD5_T1); // 1
        d = FF(d, a, b, c, x[1], S12, MD5_T2); // 2
        c = FF(c, d, a, b, x[2], S13, MD5_T3); // 3
        b = FF(b, c, d, a, x[3], S14, MD5_T4); // 4
        a = FF(a, b, c, d, x[4], S11, MD5_T5); // 5
        d = FF(d, a, b, c, x[5], S12, MD5_T6); // 6
        c = FF(c, d, a, b, x[6], S13, MD5_T7); // 7
        b = FF(b, c, d, a, x[7], S14, MD5_T8); // 8
        a = FF(a, b, c, d, x[8], S11, MD5_T9); // 9
        d = FF(d, a, b, c, x[9], S12, MD5_T10); // 10
        c = FF(c, d, a, b, x[10], S13, MD5_T11); // 11
        b = FF(b, c, d, a, x[11], S14, MD5_T12); // 12
        a = FF(a, b, c, d, x[12], S11, MD5_T13); // 13
        d = FF(d, a, b, c, x[13], S12, MD5_T14); // 14
        c = FF(c, d, a, b, x[14], S13, MD5_T15); // 15
        b = FF(b, c, d, a, x[15], S14, MD5_T16); // 16

        /* Round 2 */
        a = GG(a, b, c, d, x[1], S21, MD5_T17); // 17
        d = GG(d, a, b, c, x[6], S22, MD5_T18); // 18
        c = GG(c, d, a, b, x[11], S23, MD5_T19); // 19
        b = GG(b, c, d, a, x[0], S24, MD5_T20); // 20
        a = GG(a, b, c, d, x[5], S21, MD5_T21); // 21
        d = GG(d, a, b, c, x[10], S22, MD5_T22); // 22
        c = GG(c, d, a, b, x[15], S23, MD5_T23); // 23
        b = GG(b, c, d, a, x[4], S24, MD5_T24); // 24
        a = GG(a, b, c, d, x[9], S21, MD5_T25); // 25
        d = GG(d, a, b, c, x[14], S22, MD5_T26); // 26
        c = GG(c, d, a, b, x[3], S23, MD5_T27); // 27
        b = GG(b, c, d, a, x[8], S24, MD5_T28); // 28
        a = GG(a, b, c, d, x[13], S21, MD5_T29); // 29
        d = GG(d, a, b, c, x[2], S22, MD5_T30); // 30
        c = GG(c, d, a, b, x[7], S23, MD5_T31); // 31
        b = GG(b, c, d, a, x[12], S24, MD5_T32); // 32

        /* Round 3 */
        a = HH(a, b, c, d, x[5], S31, MD5_T33); // 33
        d = HH(d, a, b, c, x[8], S32, MD5_T34); // 34
        c = HH(c, d, a, b, x[11], S33, MD5_T35); // 35
        b = HH(b, c, d, a, x[14], S34, MD5_T36); // 36
        a = HH(a, b, c, d, x[1], S31, MD5_T37); // 37
        d = HH(d, a, b, c, x[4], S32, MD5_T38); // 38
        c = HH(c, d, a, b, x[7], S33, MD5_T39); // 39
        b = HH(b, c, d, a, x[10], S34, MD5_T40); // 40
        a = HH(a, b, c, d, x[13], S31, MD5_T41); // 41
        d = HH(d, a, b, c, x[0], S32, MD5_T42); // 42
        c = HH(c, d, a, b, x[3], S33, MD5_T43); // 43
        b = HH(b, c, d, a, x[6], S34, MD5_T44); // 44
        a = HH(a, b, c, d, x[9], S31, MD5_T45); // 45
        d = HH(d, a, b, c, x[12], S32, MD5_T46); // 46
        c = HH(c, d, a, b, x[15], S33, MD5_T47); // 47
        b = HH(b, c, d, a, x[2], S34, MD5_T48); // 48

        /* Round 4 */
        a = II(a, b, c, d, x[0], S41, MD5_T49); // 49
        d = II(d, a, b, c, x[7], S42, MD5_T50); // 50
        c = II(c, d, a, b, x[14], S43, MD5_T51); // 51
        b = II(b, c, d, a, x[5], S44, MD5_T52); // 52
        a = II(a, b, c, d, x[12], S41, MD5_T53); // 53
        d = II(d, a, b, c, x[3], S42, MD5_T54); // 54
        c = II(c, d, a, b, x[10], S43, MD5_T55); // 55
        b = II(b, c, d, a, x[1], S44, MD5_T56); // 56
        a = II(a, b, c, d, x[8], S41, MD5_T57); // 57
        d = II(d, a, b, c, x[15], S42, MD5_T58); // 58
        c = II(c, d, a, b, x[6], S43, MD5_T59); // 59
        b = II(b, c, d, a, x[13], S44, MD5_T60); // 60
        a = II(a, b, c, d, x[4], S41, MD5_T61); // 61
        d = II(d, a, b, c, x[11], S42, MD5_T62); // 62
        c = II(c, d, a, b, x[2], S43, MD5_T63); // 63
        b = II(b, c, d, a, x[9], S44, MD5_T64); // 64

        // Adding this block's result to the previous state chains the blocks together.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;

    }

    /*
     * Encodes input (long) into output (byte[]).
     */
    public static void encode(int len, byte[] output, long[] input) {
        // Writes len / 4 words, low byte first, using only the low 32 bits of each long;
        // 0x67452301 becomes 01 23 45 67. len must be a multiple of 4 and output must hold len
        // bytes.
        for (int i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 0xffL);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
        }
    }

    /**
     * 获取Hash值
     */
    public static String md5(String str) {
        // Empty input returns "" instead of a digest.
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        // Each call uses its own instance, so concurrent calls share no state.
        UrlHasher md5 = new UrlHasher();
        md5.init();
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        md5.update(bytes, bytes.length);

        // The bit length must be captured before padding, because update(PADDING, ...) advances
        // count. count[0] supplies the low four bytes and count[1] the high four.
        byte[] bits = new byte[8];    // set the length of input, in bits, as 64-bit quantity, lsb first

        // Save number of bits
        encode(8, bits, md5.count);

        // Pad out to 56 mod 64.
        int index = (int) (md5.count[0] >>> 3) & 0x3f;
        // Pads so the buffered length reaches 56 mod 64, leaving room for the 8 length bytes.
        // Example: 3 bytes get 53 pad bytes and form one block; 60 bytes get 60, giving 128 bytes
        // and two blocks.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        md5.update(PADDING, padLen);

        // Append length (before padding)
        md5.update(bits, 8);

        // Store state in digest
        encode(16, md5.digest, md5.state);
        // Each byte becomes two uppercase hex digits, high nibble first, so the result is always
        // 32 characters.
        md5.hexResult = "";
        for (int i = 0; i < 16; i++) {
            byte c = md5.digest[i];
            char[] hexEncodeTable = {
                    '0', '1', '2', '3',
                    '4', '5', '6', '7',
                    '8', '9', 'A', 'B',
                    'C', 'D', 'E', 'F'};

            char[] tempCharArray = new char[2];
            // A byte sign-extends when shifted, so the mask is required; 0xA5 (-91) yields 'A'
            // then '5'.
            tempCharArray[0] = hexEncodeTable[(c >>> 4) & 0x0f];
            tempCharArray[1] = hexEncodeTable[c & 0x0f];

            md5.hexResult += new String(tempCharArray);
        }
        return md5.hexResult;

    }

}
