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
		// The stream is closed after the read, whether it completes or fails.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int data = 0;
		byte[] chunk = new byte[1024];

		try {
			while ((data = stream.read(chunk)) != -1) {
				buffer.write(chunk, 0, data);
			}
		} finally {
			stream.close();
		}

		return buffer.toByteArray();
	}
}
