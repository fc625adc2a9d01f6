/*
 * Encrypts and decrypts strings and files with AES, either turning a key string into a 16-byte key
 * or using raw key bytes as given. String output is Base64 of the IV followed by the ciphertext,
 * and file streams write or read the same IV header ahead of the cipher data, so each decrypt
 * method expects the layout its matching encrypt produces. Public overloads hand off to private
 * ones that take a Key and an algorithm name, and initDecrypt is the shared step that splits the
 * IV off for both string and file decryption. It also loads raw key bytes from an app asset and
 * drains streams into byte arrays.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class AESUtil {

    private static final String KEY_ALGORITHM = "AES";

    // GCM with a fresh random IV for every message or file; the IV is written before the ciphertext.
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/GCM/NoPadding";

    /**
     * IV size in bytes for GCM; the decrypt paths take exactly this many leading bytes as the IV
     * whenever the algorithm name contains "/GCM/", and none otherwise.
     */
    private static final int GCM_IV_LENGTH = 12;


    /**
     * Copies the stream into memory 100 bytes at a time until read returns -1 (or 0), then returns
     * everything read; the stream is left open for the caller.
     */
    public static final byte[] input2byte(InputStream input)
            throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int n = 0;
        while ((n = input.read(buffer, 0, buffer.length)) > 0) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * Returns a 16-byte buffer filled from the start of the "aes.key" asset, or null if opening or
     * reading throws IOException; the stream is closed in every case.
     */
    public static byte[] get(Context context) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getAssets().open("aes.key");
            buffer = new byte[16];
            is.read(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return buffer;
    }

    public static OutputStream encrypt(File file, String key)
            throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        Key k = getAESKey(key);
        return encrypt(file, k, DEFAULT_CIPHER_ALGORITHM);
    }

    private static OutputStream encrypt(File file, Key key, String c)
            throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        // For GCM the provider picks a random IV at init, and getIV exposes it so it can be stored
        // with the data.
        Cipher cipher = Cipher.getInstance(c);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        OutputStream out = new FileOutputStream(file);
        if (cipher.getIV() != null) {
            out.write(cipher.getIV());
        }
        // Bytes written to the returned stream are encrypted into the file after the IV; the final
        // block and the GCM tag are only written when the caller closes it.
        return new CipherOutputStream(out, cipher);
    }

    public static OutputStream encrypt(File file, byte [] key)
            throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException
    {
        return encrypt(file, key, DEFAULT_CIPHER_ALGORITHM) ;
    }


    private static OutputStream encrypt(File file, byte [] key, String c)
            throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException
    {
        Key k = getAESKey(key);
        return encrypt(file, k, c);
    }


    public static String encrypt(String str, String key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return encrypt(str, key, DEFAULT_CIPHER_ALGORITHM);
    }


    /**
     * Output is Base64 of IV||ciphertext; with GCM a 5-byte string gives 12 + 5 + 16 tag bytes =
     * 33 bytes, i.e. 44 Base64 characters. Base64.DEFAULT adds line breaks, and the text is turned
     * into bytes with the platform default charset, which decrypt also uses.
     */
    public static String encrypt(String str, String key, String c)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(c);
        Key k = getAESKey(key);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // A mode without an IV yields an empty prefix, so the output is then just the ciphertext.
        byte[] iv = cipher.getIV() == null ? new byte[0] : cipher.getIV();
        byte[] result = cipher.doFinal(str.getBytes());
        byte[] out = new byte[iv.length + result.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(result, 0, out, iv.length, result.length);
        return new String(Base64.encode(out, Base64.DEFAULT));
    }


    public static String decrypt(String str, String key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return decrypt(str, key, DEFAULT_CIPHER_ALGORITHM);
    }


    /**
     * Reverses encrypt(String, String, String): Base64-decodes, lets initDecrypt read the IV from
     * the head, then decrypts only the bytes after it; under GCM a wrong key or altered data fails
     * tag checking in doFinal with a BadPaddingException subclass.
     */
    public static String decrypt(String str, String key, String c)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(c);
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        int ivLength = initDecrypt(cipher, getAESKey(key), data);
        // Offset and length skip the IV so it is not fed to the cipher as ciphertext.
        byte[] result = cipher.doFinal(data, ivLength, data.length - ivLength);
        return new String(result);
    }


    public static InputStream decrypt(File file, String key)
            throws IOException, InvalidKeyException,NoSuchAlgorithmException,
            NoSuchPaddingException {
        Key k = getAESKey(key);
        return decrypt(file, k, DEFAULT_CIPHER_ALGORITHM);
    }


    /**
     * Reads the IV header that encrypt(File, Key, String) wrote, then returns a stream that
     * decrypts the rest of the file as it is read; the caller owns and must close it.
     */
    private static InputStream decrypt(File file, Key key, String c)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance(c);
        InputStream in = new FileInputStream(file);
        // For non-GCM names the array is empty, read returns 0, and the check below passes with no
        // header consumed.
        byte[] iv = new byte[c.contains("/GCM/") ? GCM_IV_LENGTH : 0];
        if (in.read(iv) < iv.length) {
            in.close();
            throw new IOException("no IV in " + file);
        }
        // The IV array is passed as the data, so initDecrypt takes its first 12 bytes as the IV.
        initDecrypt(cipher, key, iv);
        return new CipherInputStream(in, cipher);
    }


    public static InputStream decrypt(File file, byte [] key)
            throws IOException, InvalidKeyException,NoSuchAlgorithmException,
            NoSuchPaddingException
    {
        return decrypt(file, key, DEFAULT_CIPHER_ALGORITHM);
    }


    private static InputStream decrypt(File file, byte [] key, String c)
            throws IOException, InvalidKeyException,NoSuchAlgorithmException,
            NoSuchPaddingException
    {
        Key k = getAESKey(key);
        return decrypt(file, k, c);
    }


    public static byte[] encryptBitmap(String srcImagePath, String encryKeyString, String DEFAULT_CIPHER_ALGORITHM)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        File file = new File(srcImagePath);
        return encryptBitmap(file, encryKeyString, DEFAULT_CIPHER_ALGORITHM);
    }


    /**
     * Runs the whole file through a cipher in encrypt mode and returns the result held in memory;
     * the third argument is the algorithm name, which shadows the class constant of the same name.
     */
    public static byte[] encryptBitmap(File srcImagePath, String encryKeyString, String DEFAULT_CIPHER_ALGORITHM)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(encryKeyString));
        InputStream is = new CipherInputStream(new FileInputStream(srcImagePath), cipher);

        try {
            return input2byte(is);
        } finally {
            // Closing the CipherInputStream also closes the file stream it wraps.
            is.close();
        }

    }

    /**
     * Starts decrypting with the IV that heads the data (GCM only) and returns the IV's length.
     */
    private static int initDecrypt(Cipher cipher, Key key, byte[] data) throws InvalidKeyException {
        // Non-GCM algorithms are initialised without parameters and report a zero-length prefix.
        if (!cipher.getAlgorithm().contains("/GCM/")) {
            cipher.init(Cipher.DECRYPT_MODE, key);
            return 0;
        }
        try {
            // Builds a 128-bit-tag GCM spec from data[0..12), so data must hold at least 12 bytes.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, GCM_IV_LENGTH));
        } catch (InvalidAlgorithmParameterException e) {
            // Wrapped so callers keep their existing throws lists instead of also declaring
            // InvalidAlgorithmParameterException.
            throw new InvalidKeyException(e);
        }
        return GCM_IV_LENGTH;
    }

    /**
     * Builds a 128-bit AES key from the string's default-charset bytes: a 20-byte string keeps its
     * first 16 bytes, while a 5-byte string fills bytes 0–4 and leaves the other 11 as zero.
     */
    private static Key getAESKey(String str) {
        byte [] key = new byte[16] ;
        byte[] bytes = str.getBytes();
        for (int i = 0; i < key.length; i++) {
            if(i>= bytes.length)
                break;
            else
            {
                key[i] = bytes[i];
            }
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, KEY_ALGORITHM);
        return secretKeySpec;
    }


    /**
     * Uses the array as the key as given; Cipher.init throws InvalidKeyException unless its length
     * is 16, 24 or 32 bytes.
     */
    private static Key getAESKey(byte [] key) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, KEY_ALGORITHM);
        return secretKeySpec;
    }


}
