/*
 * Computes a file's MD5 by streaming it through MessageDigest in 1024-byte chunks and renders the
 * digest as a lowercase hex string. The byte[] variants return the bytes of that hex text, not the
 * raw 16-byte digest. A missing path, a directory or any failure while reading yields null.
 */
package com.garralin.cloudquery_cqhxjs.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
    /**
     * 获取文件的MD5
     */
    public static String getFileMD5(File f){
        String md5 = null;
        if (f.exists()&&f.isFile()){
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in=new FileInputStream(f);
                while ((len=in.read(buffer,0,1024))!=-1){
                    digest.update(buffer,0,len);
                }
                in.close();
            }catch (Exception e){
                e.printStackTrace();
                // On failure the stream is closed here, because the close inside the try was
                // skipped.
                if (in!=null){
                    try { in.close(); } catch (Exception ignored) {}
                }
                return md5;
            }
            BigInteger bigInt = new BigInteger(1,digest.digest());
            // toString(16) drops leading zeros, so a digest that starts with byte 0x0f gives text
            // starting "f", shorter than 32 characters.
            md5 = bigInt.toString(16);
        }
        return md5;
    }

    /**
     * 返回MD5的字符串
     */
    public static String getFileMD5(String filePath){
        return getFileMD5(new File(filePath));
    }

    /**
     * 获取文件的MD5 byte[]
     */
    public static byte[] getFileMD5Byte(File f){
        String fileMD5 = getFileMD5(f);
        if (fileMD5==null){
            return null;
        }else {
            // Hex digits are ASCII, so each character becomes one byte.
            return fileMD5.getBytes();
        }
    }

    /**
     * 返回MD5的 byte[]
     */
    public static byte[] getFileMD5Byte(String filePath){
        return getFileMD5Byte(new File(filePath));
    }

}
