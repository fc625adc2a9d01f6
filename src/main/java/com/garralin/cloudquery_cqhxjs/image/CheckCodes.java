/*
 * Builds and reads check codes for a captured image. buildCheckCode formats the id, the image's
 * MD5 hex, the position and azimuth from a JSON object, the user name, the capture time in
 * milliseconds and bh. It encrypts each one separately with a single RSA public key through
 * RsaCipher and joins the Base64 results with CRLF. verifyCheckCode goes the other way: it decodes
 * a Base64 string with Base64Codec, decrypts it through RsaKeys and reads the "code" field of the
 * resulting JSON. Both clear caller-owned StringBuffers for output and error text and return
 * whether they succeeded.
 */
package com.garralin.cloudquery_cqhxjs.image;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CheckCodes {

	/**
	 * BigInteger.toString(16) drops leading zeros, so a digest starting with 0x0a gives a string
	 * starting with "a" that is shorter than 32 characters. If the digest cannot be computed, the
	 * result is "".
	 */
	public static String md5Hex(byte[] bytes) {
		String computerName = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			BigInteger number = new BigInteger(1, md.digest());
			computerName = number.toString(16);
		} catch (Exception e) {

		}
		return computerName;
	}

	/**
	 * bdObject must hold longitude, latitude, azimuth, username and datetime. A missing key, an
	 * unparsable date or a failed encryption lands in the catch with success still false.
	 * checkcodes then stays empty, because nothing is appended until every field has been
	 * encrypted.
	 */
	public static boolean buildCheckCode(String id, String bh, byte[] image, JSONObject bdObject, StringBuffer checkcodes,
			StringBuffer error) {

		error.setLength(0);
		checkcodes.setLength(0);

		RsaCipher cipher = new RsaCipher();

		// 图片哈希
		String md5 = CheckCodes.md5Hex(image);

		// 位置数据格式化
		String longitude, latitude, azimuth, userName, dateTime, timeok;
		boolean success = false;
		try {
			// Seven decimals, e.g. 106.5 becomes "106.5000000". String.format uses the default
			// locale for the decimal separator.
			longitude = String.format("%.7f", bdObject.getDouble("longitude"));
			latitude = String.format("%.7f", bdObject.getDouble("latitude"));
			// The cast truncates toward zero, e.g. 123.9 becomes "123".
			azimuth = String.format("%d", (int) bdObject.getDouble("azimuth"));
			userName = bdObject.getString("username");
			dateTime = bdObject.getString("datetime");

			// 时间把字符串转换为毫秒数
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(dateTime);
			long time = date.getTime();

			timeok = String.format("%d", time);

			// Each field is a separate RSA block and must fit in one. PKCS#1 padding is
			// randomized, so the same input gives different text on each call.
			byte[] d = cipher.encrypt(id.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String mid = new String(cipher.toBase64String(d));

			d = cipher.encrypt(md5.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String headers = new String(cipher.toBase64String(d));

			d = cipher.encrypt(longitude.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String thread1 = new String(cipher.toBase64String(d));

			d = cipher.encrypt(latitude.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String thread2 = new String(cipher.toBase64String(d));

			d = cipher.encrypt(azimuth.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String fileid = new String(cipher.toBase64String(d));

			d = cipher.encrypt(userName.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String orientation = new String(cipher.toBase64String(d));

			d = cipher.encrypt(timeok.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String timeText = new String(cipher.toBase64String(d));

			d = cipher.encrypt(bh.getBytes(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");

			String end = new String(cipher.toBase64String(d));

			// The output order is id, MD5, longitude, latitude, azimuth, time, user name and bh.
			// Time comes before the user name here even though it was encrypted after it.
			checkcodes.append(mid).append("\r\n");
			checkcodes.append(headers).append("\r\n");
			checkcodes.append(thread1).append("\r\n");
			checkcodes.append(thread2).append("\r\n");
			checkcodes.append(fileid).append("\r\n");
			checkcodes.append(timeText).append("\r\n");
			checkcodes.append(orientation).append("\r\n");
			checkcodes.append(end);
			success = true;
		} catch (Exception e) {
			error.append("生成校验码失败--" + e.getMessage());
		}

		return success;
	}

	/**
	 * A null or empty fileid fails before any decoding, with both buffers left cleared.
	 */
	public static boolean verifyCheckCode(String fileid, StringBuffer md5checkcode, StringBuffer error) {
		boolean success = false;

		error.setLength(0);
		md5checkcode.setLength(0);

		if (TextUtils.isEmpty(fileid)) {
			error.append("cert cannot be null");
		} else {
			try {
				PublicKey key = RsaKeys.parsePublicKey(
						"rM8Buihst+/udk8sFmZ/TcZgcFWMmYsggaB60QoymvmnvjNgx1osuIXPnZW8PG+WE40TYtpU5ZbkZcY98lWl/Ys5Q75NHNqrnLA9qlZ+lyj/zlJxl4AO7KltZQxDDFn5aw8xMHMtlIuv7LYq3DryrM60AB7D/m5a5AFLT90oOTU=",
						true);

				// Base64Codec.decode skips the CRLF breaks that sit between its four-character
				// groups.
				byte[] plain = RsaKeys.decrypt(Base64Codec.decode(fileid), key);

				String block = new String(plain);

				// The decrypted bytes must be JSON text with a string "code"; any other content
				// puts the exception text into error.
				JSONObject jsonData = new JSONObject(block);

				md5checkcode.append(jsonData.getString("code"));

				success = true;
			} catch (Exception e) {
				error.append(e.toString());
			}
		}

		return success;
	}
}
