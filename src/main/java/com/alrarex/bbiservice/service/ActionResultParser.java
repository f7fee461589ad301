/*
 * Reads an XML result stream with the Android pull parser and copies the text of the message,
 * resultcode and action elements into a new TransferResult. The stream is closed whether parsing
 * succeeds or fails.
 */
package com.alrarex.bbiservice.service;

import android.util.Xml;

import com.alrarex.bbiservice.model.TransferResult;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionResultParser {


	public static TransferResult parse(InputStream responseStream) throws IOException, XmlPullParserException {
		TransferResult result = new TransferResult();

		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(responseStream, "UTF-8");

		int parserEvent = parser.getEventType();

		while (parserEvent != XmlPullParser.END_DOCUMENT) {

			String name = parser.getName();

			switch (parserEvent) {
			case XmlPullParser.START_TAG:
				// Tags are matched by name at any depth, so a later element with the same name
				// overwrites the earlier value.
				if ("message".equals(name)) {
					result.message = parser.nextText();
				} else if ("resultcode".equals(name)) {
					// Text that is not a number throws NumberFormatException, and the finally
					// block still closes the stream.
					result.resultCode = Integer.parseInt(parser.nextText());
				} else if ("action".equals(name)) {
					result.detail = parser.nextText();
				}
				break;
			default:
				break;
			}


			// nextText leaves the parser on the END_TAG, so this call moves past it.
			parserEvent = parser.next();
		}

		} finally {
			if (responseStream != null) {
				responseStream.close();
			}
		}
		return result;
	}

}
