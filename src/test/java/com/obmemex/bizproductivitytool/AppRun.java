package com.obmemex.bizproductivitytool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/** Runs the app as Android starts it: the stand-in servers, a device with a SIM, the launcher activity. */
public final class AppRun {

    public static final String SUPPORTED_IMSI = "001010000000001";

    private AppRun() {
    }

    public static void startServers() throws Exception {
        StubServers.startAll(new File("stubs/stubserver"));
        freshProcess();
    }

    /** A device with a SIM of the given IMSI, on Wi-Fi, with its storage mounted and 200 MB free inside. */
    public static Application device(String imsi) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        return app;
    }

    /**
     * Starts a test as a new process would: drops the app statics that outlive a Robolectric test (cloud and
     * Dropbox sessions, transfer handler and database, local broadcast receivers, the IMAP stand-in's test unlock) and empties the storage folder that StorageUtil keeps from the first test.
     */
    public static void freshProcess() throws Exception {
        ProxySelector.setDefault(NETWORK);
        com.alrarex.bbiservice.service.CloudService.sessionId = null;
        com.alrarex.bbiservice.service.CloudService.username = com.alrarex.bbiservice.service.CloudService.password = null;
        com.alrarex.bbiservice.service.CloudService.getInstance().userInfo = null;
        com.alrarex.bbiservice.service.CloudService.getInstance().userSummary = null;
        com.alrarex.bbiservice.service.CloudService2.handler = null;
        com.alrarex.bbiservice.service.CloudService2.currentName = null;
        com.alrarex.bbiservice.service.CloudConfig.uiHandler = null;
        com.obmemex.bizproductivitytool.cloudlogin.TransferStatusHandler.reset();
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        for (String f : new String[] {"authSession", "accessToken"}) {
            java.lang.reflect.Field s = com.alrarex.dropbox.service.DropboxSession.class.getDeclaredField(f);
            s.setAccessible(true);
            s.set(null, null);
        }
        com.alrarex.dropbox.database.Uploader.uploadCancelled = false;
        com.alrarex.dropbox.database.Downloader.cancelled = false;
        com.obmemex.bizproductivitytool.AppConstants.cachedCloudType = null;
        java.lang.reflect.Field imap = com.chilkatsoft.c.class.getDeclaredField("unlockedForTests");
        imap.setAccessible(true);
        imap.set(null, false);
        java.lang.reflect.Field db = com.alrarex.bbiservice.util.TransferDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        java.lang.reflect.Field ext = com.obmemex.bizproductivitytool.util.StorageUtil.class.getDeclaredField("externalStorageDir");
        ext.setAccessible(true);
        File sd = (File) ext.get(null);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        com.obmemex.bizproductivitytool.util.StorageUtil.deleteRecursively(sd);
        sd.mkdirs();
    }

    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    /**
     * A slow network: connections to URLs holding one of 'what' are counted in 'held' and wait until the returned
     * gate opens (the stand-in servers answer too fast for a Cancel to come in time). freshProcess puts it back.
     */
    public static CountDownLatch slowNetwork(AtomicInteger held, String... what) {
        CountDownLatch gate = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                for (String w : what) {
                    if (uri.toString().contains(w)) {
                        held.incrementAndGet();
                        try {
                            gate.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return NETWORK.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return gate;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** The launcher activity, its roaming prompt (when shown) answered with OK, to the screen it opens next: home. */
    public static Activity home() throws Exception {
        Activity splash = launch();
        Dialog roaming = dialog();
        if (roaming instanceof AlertDialog) {
            ((AlertDialog) roaming).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return next(splash, 30000);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main thread, letting background work go on, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesApp;

    /**
     * Runs the services started since the last call, as Android does on the main thread: a service is created once
     * (onCreate), then each start goes to its onStartCommand. Returns how many starts were run.
     */
    @SuppressWarnings("unchecked")
    public static int runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        int n = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                services.put(name, c);
            }
            c.withIntent(i).startCommand(0, n + 1);
        }
        return n;
    }

    /** Like waitFor, and runs the services that the app starts meanwhile (runServices). */
    public static boolean waitWithServices(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            runServices();
            if (waitFor(condition, 100)) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The activity that 'from' (or the application) starts next, started; null if none within the time. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from, long millis) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            found[0] = shadowOf(from).getNextStartedActivity();
            if (found[0] == null) {
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return found[0] != null;
        }, millis);
        if (found[0] == null) {
            return null;
        }
        // A start for a result (requestCode >= 0) gives the started activity 'from' as its caller.
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, found[0]);
        if (forResult != null && forResult.intent == found[0] && forResult.requestCode >= 0) {
            shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        }
        return controller.setup().get();
    }

    /** The dialog shown last, if it is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Writes a PNG of the activity (and of a dialog over it) into the folder named by bpt.shots, if set. */
    public static void shot(Activity activity, String name) throws Exception {
        String dir = System.getProperty("bpt.shots");
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        draw(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        Dialog d = dialog();
        if (d != null) {
            draw(d.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
    }

    private static void draw(View v, File out) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 800);
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream os = new FileOutputStream(out);
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }
}
