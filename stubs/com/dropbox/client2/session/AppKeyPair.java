// A stand-in for the Dropbox SDK's AppKeyPair (app key and secret), for the local-folder DropboxAPI stand-in.
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key, secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
