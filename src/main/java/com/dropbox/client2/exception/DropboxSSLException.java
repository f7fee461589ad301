/*
 * SSL failure type. Because it extends DropboxIOException, catch blocks for I/O failures also
 * catch it.
 */
package com.dropbox.client2.exception;

import javax.net.ssl.SSLException;

/**
 * Wraps an SSLException.
 */
public class DropboxSSLException extends DropboxIOException {
    private static final long serialVersionUID = 1L;

    public DropboxSSLException(SSLException originalException) {
        super(originalException);
    }
}
