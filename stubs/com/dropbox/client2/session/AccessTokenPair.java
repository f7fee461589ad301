// A stand-in for the Dropbox SDK's AccessTokenPair (a signed-in account's token), for the local-folder
// DropboxAPI stand-in.
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key, secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
