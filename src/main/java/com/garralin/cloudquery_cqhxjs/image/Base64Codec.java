/*
 * Converts between raw bytes and Base64 text using the standard 64-symbol alphabet. encode packs
 * each three input bytes into a 24-bit value and emits four six-bit symbols, padding a short tail
 * with '='. decodeTo walks the string in groups of four symbols and writes up to three bytes per
 * group to a stream, and decode gathers that stream into an array. charToValue is the
 * symbol-to-value lookup the decoder relies on.
 */
package com.garralin.cloudquery_cqhxjs.image;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

	static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Gives the six-bit value of a symbol. The '=' pad maps to 0, so a padded group still combines
	 * into one integer. Any other foreign character gives -1, which decodeTo uses to skip it.
	 */
	static int charToValue(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}

		if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		}

		if (c >= '0' && c <= '9') {
			return c - '0' + 26 + 26;
		}

		switch (c) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		default:
			Log.d("decode: ", String.valueOf(c));
			return -1;
		}
	}

	public static String encodeToString(byte[] inbytes) {
		return encode(inbytes, 0, inbytes.length, null).toString();
	}

	/**
	 * Appends to objBuf, or to a new buffer when it is null, and returns that buffer so callers
	 * can keep writing into it. Example: bytes 0x4D 0x61 0x6E form d = 0x4D616E, split into 19,
	 * 22, 5 and 46, giving "TWFu".
	 */
	public static StringBuffer encode(byte[] data, int fromIndex, int len, StringBuffer objBuf) {

		if (objBuf == null)
			objBuf = new StringBuffer(data.length * 3 / 2);

		int carry = 0;

		// endIndex is the last start at which a full three-byte group still fits. After the loop,
		// i sits 0, 1 or 2 bytes short of the end, and that gap chooses the padding branch below.
		// Example: len 4 stops at i = 3, leaving one byte and "==".
		int endIndex = (len - 3) + fromIndex;
		int i = fromIndex;
		int d = 0;
		for (i = fromIndex; i <= endIndex; i += 3) {
			d = ((data[i] & 0x000000FF) << 16) | ((data[i + 1] & 0x000000FF) << 8) | (data[i + 2] & 0x000000FF);

			objBuf.append(alphabet[(d >> 18) & 0x3f]);
			objBuf.append(alphabet[(d >> 12) & 0x3f]);
			objBuf.append(alphabet[(d >> 6) & 0x3f]);
			objBuf.append(alphabet[(d) & 0x3f]);

			// Line break after every 15 groups
			carry++;
			if (carry >= 15) {
				objBuf.append("\r\n");
				carry = 0;
			}
		} // end for: each piece of array

		if (i == fromIndex + len - 2) {
			// One byte missing from end
			d = ((data[i] & 0x000000FF) << 16) | ((data[i + 1] & 0x000000FF) << 8);
			objBuf.append(alphabet[(d >> 18) & 0x3f]);
			objBuf.append(alphabet[(d >> 12) & 0x3f]);
			objBuf.append(alphabet[(d >> 6) & 0x3f]);
			objBuf.append("=");

		} else if (i == fromIndex + len - 1) {
			// Two bytes missing from end
			d = ((data[i] & 0x000000FF) << 16);
			objBuf.append(alphabet[(d >> 18) & 0x3f]);
			objBuf.append(alphabet[(d >> 12) & 0x3f]);
			objBuf.append("==");
		} // end if: last trip through loop

		return objBuf;
	}

	/**
	 * Only the characters before a group are skipped, and the three after its first symbol are
	 * read as they stand. A '=' in the third position ends decoding after one byte, and a '=' in
	 * the fourth ends it after two.
	 */
	public static void decodeTo(String base64String, OutputStream base64) throws IOException {
		int index = 0;
		final int len = base64String.length();

		while (true) {
			// Skip whitespace and characters outside the alphabet
			while (index < len && !(base64String.charAt(index) > ' ' && charToValue(base64String.charAt(index)) != -1)) {
				index++;
			}

			// Look 4 characters ahead. If there are four, keep decoding
			if (index + 3 >= len) {
				break;
			}

			int d = ((charToValue(base64String.charAt(index)) << 18)) + (charToValue(base64String.charAt(index + 1)) << 12)
					+ (charToValue(base64String.charAt(index + 2)) << 6) + ((charToValue(base64String.charAt(index + 3))));

			base64.write((byte) ((d >> 16) & 0xff));

			if (base64String.charAt(index + 2) == '=') {
				// Done
				break;
			} else {
				base64.write((byte) ((d >> 8) & 0xff));
			}

			if (base64String.charAt(index + 3) == '=') {
				// Done
				break;
			} else {
				base64.write((byte) (d & 0xff));
			}
			index += 4;
		} // end while: decode this next set of four
	}

	/**
	 * Returns an empty array if decodeTo throws; otherwise it returns every byte written so far.
	 */
	public static byte[] decode(String base64String) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			decodeTo(base64String, baos);
		} catch (IOException e) {
			return new byte[0];
		}
		return baos.toByteArray();
	}
}
