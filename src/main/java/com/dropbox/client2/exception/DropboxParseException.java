/*
 * Parse failure exception. Its reader-based constructor builds the message from the rest of the
 * response text.
 */
package com.dropbox.client2.exception;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Thrown when we were unable to parse a response.
 */
public class DropboxParseException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxParseException(BufferedReader httpResponse) {
    	// The message is the prefix followed by all remaining lines, joined with no separators.
    	super("failed to parse: " + readAll(httpResponse));
    }
    
    public DropboxParseException(String message) {
    	super(message);
    }

    /**
     * Rewinds to the reader's mark when it can, then concatenates every remaining line without
     * newlines. Reset and read errors are swallowed, and a null reader gives an empty string.
     */
    public static String readAll(BufferedReader reader) {
        if (reader != null) {
            try {
                // reset throws if no mark is set; the catch then leaves the reader where it is.
                reader.reset();
            } catch (java.io.IOException e1) {
            }
        }

        StringBuffer bf = new StringBuffer();
        String curLine = null;
        try {
            while (reader != null && (curLine = reader.readLine()) != null) {
                bf.append(curLine);
            }
        } catch (IOException e) {
            
        }
        return bf.toString();
    }

}
