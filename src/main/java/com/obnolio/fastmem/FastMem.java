package com.obnolio.fastmem;

/**
 * Packs BGRA bytes into ARGB ints and back. In little-endian order the bytes B, G, R, A of one pixel
 * are the int 0xAARRGGBB that Bitmap uses.
 */
public final class FastMem {
    private FastMem() {
    }

    public static int[] bytes2Ints(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            int j = i * 4;
            ints[i] = (bytes[j] & 0xFF) | (bytes[j + 1] & 0xFF) << 8 | (bytes[j + 2] & 0xFF) << 16 | (bytes[j + 3] & 0xFF) << 24;
        }
        return ints;
    }

    public static byte[] ints2Bytes(int[] ints) {
        if (ints == null) {
            return null;
        }
        byte[] bytes = new byte[ints.length * 4];
        for (int i = 0; i < ints.length; i++) {
            int j = i * 4;
            bytes[j] = (byte) ints[i];
            bytes[j + 1] = (byte) (ints[i] >> 8);
            bytes[j + 2] = (byte) (ints[i] >> 16);
            bytes[j + 3] = (byte) (ints[i] >>> 24);
        }
        return bytes;
    }
}
