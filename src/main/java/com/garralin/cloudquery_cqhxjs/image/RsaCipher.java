/*
 * Encrypts bytes with an RSA public key that arrives as Base64 text, using commons-codec for
 * Base64 in both directions. encrypt decodes the key text, parses it as an X.509-encoded public
 * key and runs a single PKCS#1-padded block, so the data must fit within one block for that key.
 */
package com.garralin.cloudquery_cqhxjs.image;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class RsaCipher {

	/**
	 * encodeBase64 with one argument produces unchunked output, so the result has no line breaks.
	 */
	public String toBase64String(byte[] d) {
		return new String(Base64.encodeBase64(d));
	}

	public byte[] fromBase64(String bytesAsString) {
		return Base64.decodeBase64(bytesAsString.getBytes());
	}

	public byte[] encrypt(byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bytes = fromBase64(publicKey);
		X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PublicKey pub = kf.generatePublic(ks);
		// The key and Cipher are rebuilt on every call; nothing is cached between calls.
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE,  pub);
		byte[] encrypt = cipher.doFinal(data);
		return encrypt;
	}

}
