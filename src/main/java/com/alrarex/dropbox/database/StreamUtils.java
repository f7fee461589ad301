package com.alrarex.dropbox.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utilities class for byte array data
 * 
 */
public class StreamUtils {
	/**
	 * Read the whole stream into a byte array and close it
	 * 
	 * @param stream
	 *            the File Input stream
	 * @return bytes data
	 * @throws IOException
	 *             if error occurs
	 */
	public static byte[] readStreamToBytes(InputStream stream) throws IOException {
		// The stream is closed only after a full read. An exception from read leaves it open.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int data = 0;
		byte[] chunk = new byte[1024];

		while ((data = stream.read(chunk)) != -1) {
			buffer.write(chunk, 0, data);
		}
		stream.close();

		return buffer.toByteArray();
	}
}
