/*
 * Base checked exception for the Dropbox client. Subclasses pass up a message, a cause, or
 * neither.
 */
package com.dropbox.client2.exception;

// Generic Dropbox exception.
public class DropboxException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Only subclasses and same-package code can call this; it leaves both message and cause null.
     */
    protected DropboxException() {
        super();
    }

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
