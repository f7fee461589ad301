/*
 * I/O failure type built from an IOException cause or a plain error message. DropboxSSLException
 * extends it.
 */
package com.dropbox.client2.exception;

import java.io.IOException;

/**
 * Represents I/O errors.
 */
public class DropboxIOException extends DropboxException {
    private static final long serialVersionUID = 2L;

    public DropboxIOException(IOException cause) {
        super(cause);
    }

    public DropboxIOException(String error) {
        super(error);
    }
}
