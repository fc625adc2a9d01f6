// Stand-in server: the QR codes it answers (personal, work-group and app download codes) -
// a QR code symbol (byte mode, error correction level L, versions 1-10, mask 0) drawn as a PNG.
package stubs.server;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Qr {

    // per version 1..10 at level L: data codewords, EC codewords per block, blocks
    static final int[] DATA = {19, 34, 55, 80, 108, 136, 156, 194, 232, 274};
    static final int[] EC = {7, 10, 15, 20, 26, 18, 20, 24, 30, 18};
    static final int[] BLOCKS = {1, 1, 1, 1, 1, 2, 2, 2, 2, 4};
    static final int[][] ALIGN = {{}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42}, {6, 26, 46}, {6, 28, 50}};

    static byte[] png(String text) throws Exception {
        boolean[][] m = encode(text.getBytes(StandardCharsets.UTF_8));
        int scale = 8, quiet = 4, n = m.length, px = (n + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                int my = y / scale - quiet, mx = x / scale - quiet;
                boolean dark = my >= 0 && my < n && mx >= 0 && mx < n && m[my][mx];
                img.setRGB(x, y, dark ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static boolean[][] encode(byte[] data) {
        int v = 0;
        // The version chosen is the smallest whose level L data capacity holds the mode, count and
        // data bits; anything that needs more than version 10 is rejected below, although QR code
        // symbols go up to version 40.
        while (v < 10 && 4 + (v < 9 ? 8 : 16) + data.length * 8 > DATA[v] * 8) {
            v++;
        }
        if (v == 10) {
            throw new IllegalArgumentException("text too long for a QR code: " + data.length + " bytes");
        }
        int version = v + 1;
        // data bits: mode 0100, length, bytes, terminator, padding
        int cap = DATA[v];
        byte[] cw = new byte[cap];
        int[] bit = {0};
        put(cw, bit, 4, 4);
        put(cw, bit, data.length, version < 10 ? 8 : 16);
        for (byte b : data) {
            put(cw, bit, b & 0xFF, 8);
        }
        put(cw, bit, 0, Math.min(4, cap * 8 - bit[0]));
        bit[0] = (bit[0] + 7) / 8 * 8;
        for (int i = bit[0] / 8, k = 0; i < cap; i++, k++) {
            cw[i] = (byte) (k % 2 == 0 ? 0xEC : 0x11);
        }
        // error correction per block, then interleaving
        int blocks = BLOCKS[v], ec = EC[v], shortLen = cap / blocks, longCount = cap % blocks;
        byte[][] blockData = new byte[blocks][];
        byte[][] blockEc = new byte[blocks][];
        int pos = 0;
        for (int b = 0; b < blocks; b++) {
            int len = shortLen + (b >= blocks - longCount ? 1 : 0);
            blockData[b] = java.util.Arrays.copyOfRange(cw, pos, pos + len);
            pos += len;
            blockEc[b] = remainder(blockData[b], ec);
        }
        byte[] all = new byte[cap + blocks * ec];
        int k = 0;
        for (int i = 0; i <= shortLen; i++) {
            for (int b = 0; b < blocks; b++) {
                if (i < blockData[b].length) {
                    all[k++] = blockData[b][i];
                }
            }
        }
        for (int i = 0; i < ec; i++) {
            for (int b = 0; b < blocks; b++) {
                all[k++] = blockEc[b][i];
            }
        }
        int size = 17 + 4 * version;
        boolean[][] mod = new boolean[size][size];
        boolean[][] fn = new boolean[size][size];
        for (int i = 0; i < size; i++) {
            set(mod, fn, 6, i, i % 2 == 0);
            set(mod, fn, i, 6, i % 2 == 0);
        }
        finder(mod, fn, 3, 3);
        finder(mod, fn, size - 4, 3);
        finder(mod, fn, 3, size - 4);
        int[] al = ALIGN[v];
        for (int i = 0; i < al.length; i++) {
            for (int j = 0; j < al.length; j++) {
                if ((i == 0 && j == 0) || (i == 0 && j == al.length - 1) || (i == al.length - 1 && j == 0)) {
                    continue;
                }
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        set(mod, fn, al[i] + dx, al[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
        }
        format(mod, fn, size);
        if (version >= 7) {
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean b = ((bits >>> i) & 1) != 0;
                set(mod, fn, size - 11 + i % 3, i / 3, b);
                set(mod, fn, i / 3, size - 11 + i % 3, b);
            }
        }
        // data in the zigzag order, mask 0 ((x + y) even) applied
        int i = 0;
        // Mask 0 is always used without scoring the other seven masks, whereas an encoder
        // following the QR code specification picks the mask with the lowest penalty; the symbol
        // still scans because the format bits name the mask used.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!fn[y][x]) {
                        boolean dark = i < all.length * 8 && ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                        mod[y][x] = dark ^ ((x + y) % 2 == 0);
                    }
                }
            }
        }
        return mod;
    }

    static void put(byte[] cw, int[] bit, int value, int len) {
        for (int i = len - 1; i >= 0; i--) {
            if (((value >>> i) & 1) != 0) {
                cw[bit[0] >>> 3] |= (byte) (0x80 >>> (bit[0] & 7));
            }
            bit[0]++;
        }
    }

    static void set(boolean[][] mod, boolean[][] fn, int x, int y, boolean dark) {
        if (x >= 0 && y >= 0 && y < mod.length && x < mod.length) {
            mod[y][x] = dark;
            fn[y][x] = true;
        }
    }

    static void finder(boolean[][] mod, boolean[][] fn, int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int d = Math.max(Math.abs(dx), Math.abs(dy));
                set(mod, fn, cx + dx, cy + dy, d != 2 && d != 4);
            }
        }
    }

    /** Format bits of level L (01) and mask 0, both copies, and the dark module. */
    static void format(boolean[][] mod, boolean[][] fn, int size) {
        int data = 1 << 3;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(mod, fn, 8, i, bit(bits, i));
        }
        set(mod, fn, 8, 7, bit(bits, 6));
        set(mod, fn, 8, 8, bit(bits, 7));
        set(mod, fn, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(mod, fn, 14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(mod, fn, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(mod, fn, 8, size - 15 + i, bit(bits, i));
        }
        set(mod, fn, 8, size - 8, true);
    }

    static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    /** Reed-Solomon remainder over GF(256) with the polynomial 0x11D. */
    static byte[] remainder(byte[] data, int degree) {
        byte[] div = new byte[degree];
        div[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                div[j] = (byte) mul(div[j] & 0xFF, root);
                if (j + 1 < degree) {
                    div[j] ^= div[j + 1];
                }
            }
            root = mul(root, 0x02);
        }
        byte[] res = new byte[degree];
        for (byte b : data) {
            int factor = (b ^ res[0]) & 0xFF;
            System.arraycopy(res, 1, res, 0, degree - 1);
            res[degree - 1] = 0;
            for (int i = 0; i < degree; i++) {
                res[i] ^= (byte) mul(div[i] & 0xFF, factor);
            }
        }
        return res;
    }

    static int mul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }
}
