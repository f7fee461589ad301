/*
 * Has only the default constructor, so instances carry no message or cause.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    private static final long serialVersionUID = 2L;

}
