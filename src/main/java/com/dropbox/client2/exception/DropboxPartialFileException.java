/*
 * Carries a byte count but no message or cause, since it uses the protected no-arg super
 * constructor.
 */
package com.dropbox.client2.exception;

/**
 * Holds the number of bytes transferred.
 */
public class DropboxPartialFileException extends DropboxException {
    private static final long serialVersionUID = 2L;

    public final long bytesTransferred;

    public DropboxPartialFileException(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

}
