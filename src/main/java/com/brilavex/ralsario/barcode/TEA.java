package com.brilavex.ralsario.barcode;

/**
 * Tiny Encryption Algorithm: 64-bit blocks, a 128-bit key and 32 cycles, used for the
 * QR code payloads. A key shorter than 16 bytes is repeated to fill the 128 bits. The
 * cipher text begins with the length of the plain text, so the block padding is dropped
 * again on decryption.
 */
public class TEA {

	private static final int DELTA = 0x9E3779B9;

	private int[] key = new int[4];

	public TEA(byte[] keyBytes) {
		for (int i = 0; i < 16; i++) {
			int b = (keyBytes.length == 0) ? 0 : keyBytes[i % keyBytes.length] & 0xff;
			key[i / 4] = (key[i / 4] << 8) | b;
		}
	}

	/**
	 * @return The length word and the plain text, padded to whole blocks and encrypted.
	 */
	public byte[] encrypt(byte[] clear) {
		int[] buf = new int[(clear.length + 4 + 7) / 8 * 2];
		buf[0] = clear.length;
		for (int i = 0; i < clear.length; i++)
			buf[(i + 4) / 4] |= (clear[i] & 0xff) << (24 - 8 * (i % 4));
		for (int i = 0; i < buf.length; i += 2)
			code(buf, i);
		return (toBytes(buf, 0, buf.length * 4));
	}

	/**
	 * @return The plain text of data made by <code>encrypt</code> with the same key. With
	 *   another key the length word is garbage and is held within the data.
	 */
	public byte[] decrypt(byte[] crypt) {
		int[] buf = new int[crypt.length / 8 * 2];
		for (int i = 0; i < buf.length * 4; i++)
			buf[i / 4] |= (crypt[i] & 0xff) << (24 - 8 * (i % 4));
		for (int i = 0; i < buf.length; i += 2)
			decode(buf, i);
		int len = (buf.length == 0) ? 0 : Math.max(0, Math.min(buf[0], buf.length * 4 - 4));
		return (toBytes(buf, 4, len));
	}

	private void code(int[] v, int i) {
		int y = v[i], z = v[i + 1], sum = 0;
		for (int n = 0; n < 32; n++) {
			sum += DELTA;
			y += ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
			z += ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
		}
		v[i] = y;
		v[i + 1] = z;
	}

	private void decode(int[] v, int i) {
		int y = v[i], z = v[i + 1], sum = DELTA * 32;
		for (int n = 0; n < 32; n++) {
			z -= ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
			y -= ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
			sum -= DELTA;
		}
		v[i] = y;
		v[i + 1] = z;
	}

	/**
	 * @return len bytes of the big-endian words, starting at byte off.
	 */
	private static byte[] toBytes(int[] buf, int off, int len) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte)(buf[(off + i) / 4] >>> (24 - 8 * ((off + i) % 4)));
		return (out);
	}

}
