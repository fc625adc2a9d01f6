package com.garralin.cloudquery_cqhxjs.wyjz.util;

/**
 * Base64 of the sign images (签名). The codec itself is image.Base64Codec; this class gives it the
 * names the sign screens use.
 */
public class EncodeUtil {

	public static byte[] decode(String base64String) {
		return Base64Codec.decode(base64String);
	}

	public static class Base64Codec extends com.garralin.cloudquery_cqhxjs.image.Base64Codec {
	}
}
