/*
 * Stand-in for the public Base64 helper class that app.common.Base64OutputStream was written
 * against. Only the members that Base64OutputStream calls; the work is handed on to java.util.Base64.
 */
package app.common;

final class Base64 {
	private static final byte[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	private Base64() {
	}

	// -5: white space (skipped), -1: '=' (padding), -9: not Base64
	static byte[] getDecodeTable(int options) {
		byte[] table = new byte[128];
		java.util.Arrays.fill(table, (byte) -9);
		for (int i = 0; i < ALPHABET.length; i++)
			table[ALPHABET[i]] = (byte) i;
		table[' '] = table['\t'] = table['\n'] = table['\r'] = -5;
		table['='] = -1;
		return table;
	}

	// encodes numSigBytes (1..3) of three into four characters
	static byte[] encode3to4(byte[] four, byte[] three, int numSigBytes, int options) {
		byte[] encoded = java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(three, numSigBytes));
		System.arraycopy(encoded, 0, four, 0, 4);
		return four;
	}

	// decodes four characters into up to three bytes; returns how many
	static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
		byte[] decoded = java.util.Base64.getDecoder().decode(java.util.Arrays.copyOfRange(source, srcOffset, srcOffset + 4));
		System.arraycopy(decoded, 0, destination, destOffset, decoded.length);
		return decoded.length;
	}
}
