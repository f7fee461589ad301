/*
 * Holds one DropboxService, created when the class is initialized and shared through a public
 * static field.
 */
package com.alrarex.dropbox.service;

class ServiceHolder {
    public static DropboxService instance = new DropboxService();
}
