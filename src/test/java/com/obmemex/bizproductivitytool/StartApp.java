package com.obmemex.bizproductivitytool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README): the stand-in servers, then the launcher activity on a device whose SIM has the IMSI
 * of -Dbpt.imsi (default: a supported one), writing a PNG of each screen reached into -Dbpt.shots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.startServers();
        AppRun.device(System.getProperty("bpt.imsi", AppRun.SUPPORTED_IMSI));
        Activity splash = AppRun.launch();
        AppRun.shot(splash, "01-splash");
        Dialog roaming = AppRun.dialog();
        if (roaming instanceof AlertDialog) {
            ((AlertDialog) roaming).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Activity home = AppRun.next(splash, 30000);
        if (home == null) {
            AppRun.shot(splash, "02-splash-result");
            System.out.println("The app stayed on the splash screen (see 02-splash-result).");
            return;
        }
        AppRun.shot(home, "02-home");
        Activity tnc = AppRun.next(home, 2000);
        if (tnc != null) {
            AppRun.shot(tnc, "03-terms");
        }
        System.out.println("Screens written to " + System.getProperty("bpt.shots"));
    }
}
