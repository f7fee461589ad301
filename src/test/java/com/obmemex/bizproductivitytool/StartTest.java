package com.obmemex.bizproductivitytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alrarex.bbiservice.service.SpaceApplication;
import com.obmemex.bizproductivitytool.dao.SimInfoDbDao;
import com.obmemex.bizproductivitytool.efax.service.MobileOfficeService;
import com.obmemex.bizproductivitytool.model.sim.SimInfo;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.scanner.ScanToCloudMainActivity;
import com.obmemex.bizproductivitytool.settings.SettingsFragmentActivity;
import com.obmemex.bizproductivitytool.snap.SnapJobsTest;
import com.obmemex.bizproductivitytool.snap.SnapMainActivity;
import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.obmemex.bizproductivitytool.web2pdf.Web2PdfMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

/** The start: launcher, SIM check, subscriber check, customer type, home, terms and guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test, so each one begins with the servers up and with no state left over
     * from an earlier test.
     */
    @Before
    public void servers() throws Exception {
        AppRun.startServers();
    }

    /** Launches the app on Wi-Fi, where no roaming prompt comes. */
    static Activity launchOnWifi(String imsi) throws Exception {
        AppRun.device(imsi);
        Activity splash = AppRun.launch();
        // Idling runs the main-thread work queued during launch, so a dialog the splash posts is
        // already showing when the caller checks AppRun.dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Fails with a NullPointerException if no dialog is showing, because AppRun.dialog then
     * returns null; the idle afterwards lets the click handler run.
     */
    static void clickNeutral() {
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supportedSimEntersHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpaceApplication);
        Activity splash = launchOnWifi(AppRun.SUPPORTED_IMSI);
        assertTrue(splash instanceof SplashScreenActivity);

        Activity home = AppRun.next(splash, 20000);
        assertTrue(home instanceof TopActivity);
        // The splash passes start 1 in the "result" bundle, while closing the guide passes 2, as
        // checked further down.
        assertEquals(1, home.getIntent().getBundleExtra("result").getInt("start"));
        assertTrue(splash.isFinishing());

        List<SimInfo> sims = (List<SimInfo>) new SimInfoDbDao(app).listSimInfo();
        assertEquals(1, sims.size());
        // The stored IMSI is the salted form from DeviceInfo.appendSalt, so it is compared that
        // way and not as the raw IMSI.
        assertEquals(DeviceInfo.appendSalt(AppRun.SUPPORTED_IMSI), sims.get(0).getSimImsi());
        assertEquals("$", sims.get(0).getCloudType());
        assertEquals("21110001", app.getSharedPreferences("com.obmemex.mobile.agentphone", 0).getString("efaxNumber", ""));
        assertTrue(new File(StorageUtil.getExternalStoragePath() + AppConstants.APP_FOLDER + "/.nomedia").exists());
        // getNextStartedService removes and returns the oldest queued start, so
        // MobileOfficeService must be the first service the start path starts.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MobileOfficeService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void roamingPromptOnMobileDataAndItsOkIsRemembered() throws Exception {
        AppRun.device(AppRun.SUPPORTED_IMSI);
        // Moves the device from Wi-Fi to mobile data after device(); the roaming prompt only comes
        // on this network.
        SnapJobsTest.network(ConnectivityManager.TYPE_MOBILE, true);
        AppRun.launch();
        assertEquals(app().getString(R.string.roaming_dialog_message), shownMessage());
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this just runs the main looper for 500 ms, giving the OK
        // handler time to store the answer before the second launch.
        AppRun.waitFor(() -> false, 500);
        AppRun.launch();
        assertNull(AppRun.dialog());
    }

    @Test
    public void simOutsideTheListIsRefused() throws Exception {
        // An IMSI outside the accepted list is refused at once, with no server call, so the dialog
        // is already showing after launchOnWifi's idle.
        Activity splash = launchOnWifi("999990000000001");
        assertEquals(app().getString(R.string.alert_not_pccwsim), shownMessage());
        clickNeutral();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unknownCustomerTypeIsRefused() throws Exception {
        // Here the refusal comes only after the subscriber check answers, so the test waits up to
        // 20 s for the dialog instead of reading it right away.
        Activity splash = launchOnWifi("001010000000003");
        AppRun.waitFor(() -> AppRun.dialog() != null, 20000);
        assertEquals(app().getString(R.string.alert_not_support_type), shownMessage());
        clickNeutral();
        assertTrue(splash.isFinishing());
        // A refused customer type must leave no SIM row behind.
        assertTrue(new SimInfoDbDao(app()).listSimInfo().isEmpty());
    }

    @Test
    public void sameSimFallsBackToStoredTypeWhenCheckFails() throws Exception {
        String imsi = "001019999999999";
        SimInfoDbDao dao = new SimInfoDbDao(app());
        dao.createTables();
        // Seeds a row for this IMSI with type "B" before launch, so a failed check has a stored
        // type to fall back on.
        dao.addSimInfo(new SimInfo(DeviceInfo.appendSalt(imsi), "B", new Date()));
        Activity home = AppRun.next(launchOnWifi(imsi), 20000);
        assertTrue(home instanceof TopActivity);
        assertEquals("B", ((SimInfo) dao.listSimInfo().get(0)).getCloudType());
    }

    @Test
    public void unreachablePortalKeepsTheStoredFaxLogin() throws Exception {
        SimInfoDbDao dao = new SimInfoDbDao(app());
        dao.createTables();
        dao.addSimInfo(new SimInfo(DeviceInfo.appendSalt(AppRun.SUPPORTED_IMSI), "B", new Date()));
        SharedPreferences fax = app().getSharedPreferences("com.obmemex.mobile.agentphone", 0);
        fax.edit().putString("LOGIN_ID", "efaxuser1").putString("PWD", "secret").commit();
        String portal = AppConfig.portalBaseUrl;
        // Port 1 on localhost makes every portal connection fail. The field is static and survives
        // the test, so finally restores it even when the assertion fails.
        AppConfig.portalBaseUrl = "https://localhost:1";
        try {
            assertTrue(AppRun.next(launchOnWifi(AppRun.SUPPORTED_IMSI), 20000) instanceof TopActivity);
        } finally {
            AppConfig.portalBaseUrl = portal;
        }
        // The stored fax login must survive the portal failure unchanged.
        assertEquals("efaxuser1", fax.getString("LOGIN_ID", ""));
        assertEquals("secret", fax.getString("PWD", ""));
    }

    @Test
    public void firstLaunchTermsAcceptOpensGuideDeclineClosesHome() throws Exception {
        Activity home = AppRun.next(launchOnWifi(AppRun.SUPPORTED_IMSI), 20000);
        // On a first launch, home opens the terms screen itself.
        Activity tnc = AppRun.next(home, 2000);
        assertTrue(tnc instanceof TnCActivity);

        tnc.findViewById(R.id.accept_button).performClick();
        assertTrue(AppRun.next(tnc, 2000) instanceof UserGuideViewActivity);

        // Decline is clicked on the same terms screen after Accept. Its result code 0 equals
        // Activity.RESULT_CANCELED, and receiveResult hands that result to home, which then
        // finishes.
        tnc.findViewById(R.id.decline_button).performClick();
        assertTrue(tnc.isFinishing());
        assertEquals(0, shadowOf(tnc).getResultCode());
        shadowOf(home).receiveResult(tnc.getIntent(), 0, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void guideDotsFollowPagesAndCloseShowsHomeOverlay() throws Exception {
        AppRun.device(AppRun.SUPPORTED_IMSI);
        // Starts the guide straight from an intent, skipping the launcher and the SIM checks.
        UserGuideViewActivity guide = (UserGuideViewActivity) AppRun.start(new Intent(app(), UserGuideViewActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(6, pager.getAdapter().getCount());
        // Pages are zero-based, so page 3 of 6 turns dot 3 black and leaves dot 0 gray.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.black_dot, shadowOf(guide.dotViews[3].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.gray_dot, shadowOf(guide.dotViews[0].getBackground()).getCreatedFromResId());

        guide.findViewById(R.id.cancelUserGuide).performClick();
        // Closing the guide writes firstLaunch false, so later reads get false instead of the true
        // default.
        assertFalse(app().getSharedPreferences("TnCCheck", 0).getBoolean("firstLaunch", true));
        Activity home = AppRun.next(guide, 2000);
        assertEquals(2, home.getIntent().getBundleExtra("result").getInt("start"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_page_guide).getVisibility());
    }

    @Test
    public void tilesAndMenuOpenTheAreas() throws Exception {
        Activity home = AppRun.next(launchOnWifi(AppRun.SUPPORTED_IMSI), 20000);
        // Pops the terms activity that home starts first, so each next poll returns the screen its
        // tile opened.
        shadowOf(home).getNextStartedActivity();
        int[] tiles = {R.id.btn_image_processing, R.id.btn_pdf, R.id.btn_snap, R.id.btn_web2pdf};
        Class<?>[] screens = {ScanToCloudMainActivity.class, PDFMainActivity.class, SnapMainActivity.class,
                Web2PdfMainActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each click must start exactly one activity; tiles[i] and screens[i] are paired by
            // index.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // clickMenuItem returns true only when the menu handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.btn_mainSettings));
        assertEquals(SettingsFragmentActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String shownMessage() {
        AlertDialog d = (AlertDialog) AppRun.dialog();
        assertNotNull(d);
        // String.valueOf turns a null message into the text "null", so a comparison with a string
        // resource then fails without throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }
}
