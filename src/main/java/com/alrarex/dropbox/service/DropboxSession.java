/*
 * Keeps Dropbox authentication state. setupSession builds a session from the key and secret held
 * in a PathInfo and stores the resulting API in a static field that all instances share; it can
 * also start interactive authentication. finishAuth must then run on the same instance. It keeps
 * the new token statically and in the "prefs" preferences. getSession hands out the cached API or
 * builds a new one from that token. getUid and getAccountId query the shared API through
 * DropboxUtils.
 */
package com.alrarex.dropbox.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessType;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.alrarex.dropbox.database.DropboxUtils;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.model.PathInfo;

public class DropboxSession {
    /**
     * Set only by setupSession, so setupSession must run on this instance before finishAuth.
     */
    private AndroidAuthSession dropboxAuth;
    public boolean          authenticated = false;
    private Context         context;
    /**
     * Shared by every instance and replaced each time setupSession is called.
     */
    private static DropboxAPI     authSession;

    private static final AccessType accessType = AccessType.DROPBOX;
    /**
     * Set only by finishAuth and null until then; buildSession reads it.
     */
    private static AccessTokenPair accessToken;

    public DropboxSession(Context context) {
        this.context = context;
    }

    /**
     * Writes the pair under ACCESS_KEY and ACCESS_SECRET, where loadAccessKeys reads it back.
     * commit writes synchronously, and its result is ignored.
     */
    private void saveAccessKeys(String key, String secret) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ACCESS_KEY", key);
        edit.putString("ACCESS_SECRET", secret);
        edit.commit();
    }

    /**
     * Returns the cached API while its session still has a token. Otherwise it builds a new one,
     * which is not cached.
     */
    public static DropboxAPI getSession() {
        AndroidAuthSession as = null;
        if (authSession != null) {
            as = (AndroidAuthSession) authSession.getSession();
        }
        if (as != null && as.getAccessTokenPair() != null)
            return authSession;
        else
            return buildSession();
    }

    /**
     * Uses the token of the last finishAuth in this process; without one the session is unlinked
     * and its calls throw DropboxUnlinkedException.
     */
    private static DropboxAPI buildSession() {
        AppKeyPair keyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");

        AndroidAuthSession as = new AndroidAuthSession(keyPair, accessType, accessToken);
        return new DropboxAPI(as);
    }

    /**
     * The PathInfo's fileName and remoteName are used as the token key and secret. If either one,
     * or the PathInfo itself, is null, the session is built without a token.
     */
    public AndroidAuthSession createAuthSession(PathInfo pathinfo) {
        AppKeyPair keyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
        AndroidAuthSession session;
        if (pathinfo != null && pathinfo.fileName != null && pathinfo.remoteName != null) {
            Logger.logWithTag("DropboxAPI", "the token account is " + pathinfo.srcPath);
            AccessTokenPair auth = new AccessTokenPair(pathinfo.fileName, pathinfo.remoteName);
            session = new AndroidAuthSession(keyPair, accessType, auth);

        } else {
            session = new AndroidAuthSession(keyPair, accessType);
        }
        return session;
    }

    /**
     * Clears the whole "prefs" file, not just the two access keys.
     */
    public void clearAccessKeys() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Replaces the shared API even when AuthAgain is false. When it is true, authentication starts
     * from the context, and finishAuth collects the result later.
     */
    public void setupSession(PathInfo pathinfo, boolean AuthAgain) {
        dropboxAuth = this.createAuthSession(pathinfo);
        authSession = new DropboxAPI(dropboxAuth);
        if (AuthAgain) {
            ((AndroidAuthSession) authSession.getSession()).startAuthentication(context);
        }
    }

    /**
     * Returns {key, secret} only when both are stored, and null otherwise.
     */
    public String[] loadAccessKeys() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        if (key != null && secret != null) {
            String[] keyes = new String[2];
            keyes[0] = key;
            keyes[1] = secret;
            return keyes;
        } else {
            return null;
        }
    }

    public boolean finishAuth() {
        if (dropboxAuth.authenticationSuccessful()) {
            // Mandatory call to complete the auth
            dropboxAuth.finishAuthentication();

            // Store it locally in our app for later use
            accessToken = dropboxAuth.getAccessTokenPair();
            authenticated = true;
            saveAccessKeys(accessToken.key, accessToken.secret);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns what DropboxUtils.getEmail gives for the shared API, or null when that throws
     * DropboxException.
     */
    public String getUid() {
        String uid = null;
        try {
            uid = DropboxUtils.getEmail(authSession);
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Returns 0 when DropboxUtils.getUid throws DropboxException.
     */
    public long getAccountId() {
        long uid = 0;
        try {
            uid = DropboxUtils.getUid(authSession);
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return uid;
    }

}
