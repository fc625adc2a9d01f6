/*
 * Encrypts and decrypts data through ConfusionUtils for whole files, strings and byte arrays. The
 * file and string methods turn their input into a byte array, allocate an output array of the same
 * length and delegate to the byte-array method. That method wraps both arrays in BinaryData, calls
 * ConfusionUtils and copies the result back into the caller's array. Failures return false with a
 * reason in the caller's errInfo buffer, which is cleared on entry, so outer methods add their
 * messages only after the inner call returns.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.garralin.mobile.utils.BinaryData;
import com.garralin.mobile.utils.ConfusionUtils;

public class DencryptUtil {

	public static boolean encryptMediaInfo(double x, double y, double z){
		return true;
	}

	/**
	 * The whole input file is held in memory, and the result is written through FileUtil.getFile,
	 * whose false return is passed on with whatever it left in errInfo.
	 */
	public static boolean encryptFile(String filePath, String outPath, String outFileName, String encryptKey, StringBuffer errInfo){
		errInfo.setLength(0);
		byte[] srcData = FileUtil.getFileBytes(filePath);
		if(srcData == null){
			errInfo.append("encrypt: get source file layerPic failed!");
			return false;
		}
		// The buffer is sized to the source because encrypt rejects arrays of different lengths; a
		// 1024-byte file gets a 1024-byte buffer that is filled in place.
		byte[] retData = new byte[srcData.length];
		boolean r = encrypt(srcData, encryptKey, retData, errInfo);
		if(!r){
			return false;
		}
		if(retData == null){
			errInfo.append("encrypted result is null!");
			return false;
		}
		r = FileUtil.getFile(retData, outPath, outFileName, errInfo);
		if(!r)
			return false;
		return true;
	}

	public static boolean encrypt(String source, String encryptKey, StringBuffer strResult, StringBuffer errInfo){
		errInfo.setLength(0);
		if(source == null || encryptKey == null || strResult == null){
			errInfo.append("source or key or strResult cannot be null !");
			return false;
		}
		strResult.setLength(0);
		// getBytes and the new String below both use the platform default charset, so the output
		// bytes (2 for "ab") are decoded back the same way.
		byte[] sourceBytes = source.getBytes();
		byte[] retBytes = new byte[sourceBytes.length];
		boolean r = encrypt(source.getBytes(), encryptKey, retBytes, errInfo);
		if(!r){
			// This is appended after the inner call, so its message stays first; if ConfusionUtils
			// alone failed, this is the only text.
			errInfo.append("jni encrypt failed!");
			return false;
		}
		if(retBytes != null)
			strResult.append(new String(retBytes));
		return true;
	}

	public static boolean encrypt(byte[] source, String encryptKey, byte[] dest, StringBuffer errInfo){
		errInfo.setLength(0);
		if(source == null || encryptKey == null || dest == null){
			errInfo.append("source or key or dest cannot be null!");
			return false;
		}
		// Equal lengths are required because the result is copied index by index into dest for
		// dest.length bytes.
		if(dest.length != source.length){
			errInfo.append("the length of dest should equal to the length of source!");
			return false;
		}
		BinaryData src = new BinaryData(source);
		BinaryData d = new BinaryData(dest);
		boolean r = ConfusionUtils.encrypt(src, encryptKey, d);
		if(!r)
			return false;
		// Results are read back from d and written into the caller's own dest array, which is
		// where the file and string methods read them.
		byte[] b = d.getData();
		for(int i = 0; i < dest.length; i++){
			dest[i] = b[i];
		}
		return true;
	}

	public static boolean decryptFile(String filePath, String outPath, String outFileName, String encryptKey, StringBuffer errInfo){
		errInfo.setLength(0);
		byte[] srcData = FileUtil.getFileBytes(filePath);
		if(srcData == null){
			errInfo.append("decrypte: get source file layerPic failed!");
			return false;
		}
		byte[] retData = new byte[srcData.length];
		boolean r = decrypt(srcData, encryptKey, retData, errInfo);
		if(!r){
			return false;
		}
		if(retData == null){
			errInfo.append("decrypted result is null!");
			return false;
		}
		r = FileUtil.getFile(retData, outPath, outFileName, errInfo);
		if(!r)
			return false;
		return true;
	}

	public static boolean decrypt(String source, String encryptKey, StringBuffer strResult, StringBuffer errInfo){
		errInfo.setLength(0);
		if(source == null || encryptKey == null || strResult == null){
			errInfo.append("source or key or strResult cannot be null !");
			return false;
		}
		strResult.setLength(0);
		byte[] sourceBytes = source.getBytes();
		byte[] retBytes = new byte[sourceBytes.length];
		boolean r = decrypt(source.getBytes(), encryptKey, retBytes, errInfo);
		if(!r){
			errInfo.append("jni decrypt failed!");
			return false;
		}
		if(retBytes != null)
			strResult.append(new String(retBytes));
		return true;
	}

	/**
	 * Same checks and copy-back as the byte-array encrypt, but this calls ConfusionUtils.decrypt.
	 */
	public static boolean decrypt(byte[] source, String encryptKey, byte[] dest, StringBuffer errInfo){
		errInfo.setLength(0);
		if(source == null || encryptKey == null || dest == null){
			errInfo.append("source or key or dest cannot be null!");
			return false;
		}
		if(dest.length != source.length){
			errInfo.append("the length of dest should equal to the length of source!");
			return false;
		}
		BinaryData src = new BinaryData(source);
		BinaryData d = new BinaryData(dest);
		boolean r = ConfusionUtils.decrypt(src, encryptKey, d);
		if(!r)
			return false;
		byte[] b = d.getData();
		for(int i = 0; i < dest.length; i++){
			dest[i] = b[i];
		}
		return true;
	}
}
