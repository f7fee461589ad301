// A stand-in for the Dropbox SDK's AndroidAuthSession, for the local-folder DropboxAPI stand-in: sign-in is
// plain, startAuthentication grants the local account (setting "bpt.dropboxEmail") at once and opens the
// stand-in AuthActivity, which closes at once so that the caller resumes as after the real sign-in.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AccessType;
import com.dropbox.client2.session.AppKeyPair;

import java.util.Locale;

public class AndroidAuthSession {

    private AccessTokenPair token, granted;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        this(appKeyPair, type, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair token) {
        this.token = token;
    }

    public void startAuthentication(Context context) {
        granted = new AccessTokenPair(DropboxAPI.email(), "local");
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return granted != null;
    }

    public void finishAuthentication() {
        token = granted;
        granted = null;
    }

    /** null while not signed in. */
    public AccessTokenPair getAccessTokenPair() {
        return token;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public String getAPIServer() {
        return "localhost";
    }
}
