// A stand-in for the Dropbox SDK's RESTUtility, working on a local folder (see DropboxAPI): of the raw API v1
// calls it answers "/account/info" with the local account's uid, display_name and email.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.HashMap;
import java.util.Map;

public class RESTUtility {

    public enum RequestMethod { GET }

    public static Object request(RequestMethod method, String host, String path, int apiVersion, String[] params,
            AndroidAuthSession session) throws DropboxException {
        if (!"/account/info".equals(path)) throw new DropboxException("Not served by the local stand-in: " + path);
        DropboxAPI.Account account = new DropboxAPI(session).accountInfo();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", account.uid);
        info.put("display_name", account.displayName);
        info.put("email", DropboxAPI.email());
        return info;
    }
}
