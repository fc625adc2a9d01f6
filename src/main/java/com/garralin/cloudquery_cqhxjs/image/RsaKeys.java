package com.garralin.cloudquery_cqhxjs.image;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA public keys and the public-key side of RSA, for reading data that was encrypted with the
 * matching private key (CheckCodes.verifyCheckCode).
 */
public class RsaKeys {
	private static final BigInteger DEFAULT_EXPONENT = BigInteger.valueOf(65537);

	/**
	 * @param base64 the key as Base64
	 * @param modulusOnly true: the bytes are the bare modulus (exponent 65537); false: an X.509
	 *                    encoded key
	 */
	public static PublicKey parsePublicKey(String base64, boolean modulusOnly) throws GeneralSecurityException {
		byte[] bytes = Base64Codec.decode(base64);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		if (modulusOnly) {
			return factory.generatePublic(new RSAPublicKeySpec(new BigInteger(1, bytes), DEFAULT_EXPONENT));
		}
		return factory.generatePublic(new X509EncodedKeySpec(bytes));
	}

	/**
	 * Runs the public-key operation over each modulus-sized block and removes the PKCS#1 padding
	 * (block type 1 or 2) of each.
	 */
	public static byte[] decrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
		RSAPublicKey rsaKey = (RSAPublicKey) key;
		int blockSize = (rsaKey.getModulus().bitLength() + 7) / 8;
		if (data.length == 0 || data.length % blockSize != 0) {
			throw new GeneralSecurityException("invalid RSA data length " + data.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			byte[] block = new byte[blockSize];
			System.arraycopy(data, offset, block, 0, blockSize);
			BigInteger m = new BigInteger(1, block).modPow(rsaKey.getPublicExponent(), rsaKey.getModulus());
			byte[] raw = m.toByteArray();
			// Left-pad to the block size: 00 | BT | PS | 00 | D
			byte[] em = new byte[blockSize];
			int copy = Math.min(raw.length, blockSize);
			System.arraycopy(raw, raw.length - copy, em, blockSize - copy, copy);
			if (em[0] != 0 || (em[1] != 1 && em[1] != 2)) {
				throw new GeneralSecurityException("bad RSA padding");
			}
			int i = 2;
			while (i < blockSize && em[i] != 0) {
				i++;
			}
			if (i == blockSize) {
				throw new GeneralSecurityException("bad RSA padding");
			}
			out.write(em, i + 1, blockSize - i - 1);
		}
		return out.toByteArray();
	}
}
