/*
 * Converts between byte arrays, streams, strings and Java-serialized objects, all in memory. The
 * stream readers copy input through a 4096-byte buffer into a ByteArrayOutputStream until read
 * returns -1, and byteTOString builds on them by wrapping the bytes in a stream first. The two
 * serialization methods print any failure and return null, while the stream and string methods
 * pass IOException on to the caller.
 */
package garralin.tdtlibrary.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * @name 输入输出工具类
 */
public class IOUtils {
	/**
	 * Chunk size for every copy loop; read may fill less than this, so each loop writes only the
	 * count it returned.
	 */
	static final int BUFFER_SIZE = 1024 * 4;

	/**
	 * 将byte数组读成对象
	 * 
	 */
	public static Object byteArrayToObject(byte[] data) {
		// Returns null when the bytes are not a serialized object or name a class that cannot be
		// loaded; the error is only printed, so callers must check for null.
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			bis = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bis);
			object = ois.readObject();
			ois.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * byte[]转输入流
	 * 
	 * @param in
	 * @return
	 */
	public static InputStream byteTOInputStream(byte[] in) {
		ByteArrayInputStream is = new ByteArrayInputStream(in);
		return is;
	}

	/**
	 * byte转字符串
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String byteTOString(byte[] in) throws IOException {

		// Decodes with the platform default charset through the one-argument inputStreamTOString,
		// whereas stringTOInputStream encodes with UTF-8.
		InputStream is = byteTOInputStream(in);
		return inputStreamTOString(is);
	}

	public static void closeQuietly(InputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ioe) {
		}
	}

	public static void closeQuietly(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * 将InputStream转换成字节数组。
	 * 
	 * @param in
	 *            InputStream 字节输入流。
	 * @return byte[] 二进制字节序列。
	 * @throws IOException
	 *             如果在读取 InputStream 时发生错误。
	 */
	public static byte[] inputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		// Example: a 10000-byte stream may arrive as 4096, 4096 and 1808 bytes before read returns
		// -1. The input is left open here, so closing it is the caller's job.
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		return outStream.toByteArray();
	}

	/**
	 * 流转字符串
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String inputStreamTOString(InputStream in) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);
		outStream.flush();
		// No charset is given, so the platform default decodes the bytes; the input is closed
		// below, so callers must not read it again.
		String outString = new String(outStream.toByteArray());
		in.close();
		outStream.close();
		return outString;
	}

	public static String inputStreamTOString(InputStream in, String charset)
			throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);
		outStream.flush();
		// An unknown charset name throws UnsupportedEncodingException, which is an IOException, so
		// it reaches the caller like a read failure.
		String outString = new String(outStream.toByteArray(), charset);
		in.close();
		outStream.close();
		return outString;
	}

	/**
	 * 将对象转为byte 方法
	 * 
	 */
	public static byte[] objectToByteArray(Object obj) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo;
		byte[] bytes = null;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			oo.flush();
			// Taken after flush so that data buffered in the ObjectOutputStream has reached bo. A
			// non-Serializable object throws NotSerializableException, an IOException, and the
			// method then returns null.
			bytes = bo.toByteArray();
			oo.close();
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 字符串转输入流
	 * 
	 * @param string
	 *            输入字符串 转输入流
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static InputStream stringTOInputStream(String string)
			throws UnsupportedEncodingException {
		ByteArrayInputStream is;
		is = new ByteArrayInputStream(string.getBytes("UTF-8"));
		return is;
	}

}
