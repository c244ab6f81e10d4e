package com.brilavex.ralsario.util;

/**
 * Base64 (RFC 2045 alphabet) encoding and decoding of byte arrays.
 */
public class Base64Coder {

	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Encodes the data as Base64 text without line breaks.
	 */
	public static char[] encode(byte[] in) {
		char[] out = new char[(in.length + 2) / 3 * 4];

		for (int i = 0, o = 0; i < in.length; i += 3, o += 4) {
			int n = (in[i] & 0xff) << 16;
			if (i + 1 < in.length)
				n |= (in[i + 1] & 0xff) << 8;
			if (i + 2 < in.length)
				n |= in[i + 2] & 0xff;

			out[o] = ALPHABET.charAt(n >> 18 & 63);
			out[o + 1] = ALPHABET.charAt(n >> 12 & 63);
			out[o + 2] = (i + 1 < in.length) ? ALPHABET.charAt(n >> 6 & 63) : '=';
			out[o + 3] = (i + 2 < in.length) ? ALPHABET.charAt(n & 63) : '=';
		}

		return (out);
	}

	/**
	 * Decodes Base64 text; line breaks (as android.util.Base64.DEFAULT writes them) are skipped.
	 * @throws IllegalArgumentException when the text is not Base64.
	 */
	public static byte[] decode(String text) {
		String s = text.replace("\n", "").replace("\r", "");
		if (s.length() % 4 != 0)
			throw new IllegalArgumentException("Base64 text length is not a multiple of 4.");

		int pad = s.endsWith("==") ? 2 : (s.endsWith("=") ? 1 : 0);
		byte[] out = new byte[s.length() / 4 * 3 - pad];

		for (int i = 0, o = 0; i < s.length(); i += 4) {
			int n = 0;
			for (int j = i; j < i + 4; j++) {
				int v = ALPHABET.indexOf(s.charAt(j));
				if (v < 0 && j < s.length() - pad)
					throw new IllegalArgumentException("Illegal character in Base64 text.");
				n = (n << 6) | Math.max(v, 0);
			}

			for (int shift = 16; shift >= 0 && o < out.length; shift -= 8)
				out[o++] = (byte) (n >> shift);
		}

		return (out);
	}

}
