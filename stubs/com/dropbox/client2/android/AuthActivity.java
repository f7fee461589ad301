// A stand-in for the Dropbox SDK's AuthActivity: sign-in is plain (AndroidAuthSession grants the local account),
// so it closes at once and the caller resumes to finish the sign-in.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
