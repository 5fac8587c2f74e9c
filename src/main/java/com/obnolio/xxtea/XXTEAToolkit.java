package com.obnolio.xxtea;

/**
 * XXTEA block cipher for the socket frames (the client and the stand-in school server share it).
 * Data is padded with zero bytes to a multiple of 4 and at least 8 bytes; words are little-endian;
 * the key is zero-padded (or cut) to 16 bytes. decrypt returns the padded plain text: the frame
 * codec strips the padding it recorded.
 */
public final class XXTEAToolkit {

    private static final int DELTA = 0x9E3779B9;

    private XXTEAToolkit() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        int[] v = toInts(data, Math.max(8, (data.length + 3) & ~3));
        int[] k = toInts(key, 16);
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                int y = v[(p + 1) % n];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
        }
        return toBytes(v);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || data.length < 8 || data.length % 4 != 0) {
            return data;
        }
        int[] v = toInts(data, data.length);
        int[] k = toInts(key, 16);
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = rounds * DELTA;
        int y = v[0];
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                int z = v[(p + n - 1) % n];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            sum -= DELTA;
        }
        return toBytes(v);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toInts(byte[] b, int size) {
        int[] v = new int[size / 4];
        for (int i = 0; i < Math.min(b.length, size); i++) {
            v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
        }
        return v;
    }

    private static byte[] toBytes(int[] v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return b;
    }
}
