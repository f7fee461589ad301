/*
 * Has no fields and only the default constructor, so it carries no message.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
    private static final long serialVersionUID = 1L;
}
