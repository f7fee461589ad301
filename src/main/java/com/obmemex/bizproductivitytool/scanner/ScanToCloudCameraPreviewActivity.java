/*
 * Runs a full-screen camera screen that captures photos into a named scan group folder. onCreate
 * reads the group and mode from the intent extras, derives the save folder, builds the views and
 * prepares a confirmation dialog builder. onResume opens the camera and hands it to CameraPreview,
 * and onPause stops and releases it, so the camera is held only while the activity is in front.
 * takePhoto shows a saving dialog, advances the shared photo counter and requests a JPEG through
 * jpegPictureCallback; restartPreview later cancels that dialog and restarts the preview.
 * Orientation codes reported by the orientation listener turn into rotation animations on the
 * controls, because the activity's own layout is locked and never rotates.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.ScanPreviewRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScanToCloudCameraPreviewActivity extends SherlockActivity {

    /**
     * Static, so the count is shared by every instance; onCreate resets it to 0 and the label
     * shows it as "n/10".
     */
    public static int photoCount = 0;
    Camera camera;
    CameraPreview cameraPreview;
    ScanCameraOrientationListener orientationDetector;
    SurfaceView previewSurface;
    ImageView focusSquare;
    FrameLayout previewContainer;
    ImageView toggleButton;
    RelativeLayout snapButtonContainer;
    FrameLayout circleFrame;
    FrameLayout rectFrame;
    RotateAnimation rotateAnimation;
    /**
     * Set to 1 again on every onPause.
     */
    int previewState = 1;
    boolean orientationEnabled = true;
    Button takePhotoButton;
    Button finishButton;
    TextView photoCountText;
    int isCapturing = 0;

    public static int sessionCount = 0;
    public String groupName;
    public long groupId;
    public ArrayList photoList;
    /**
     * Folder for this group, built as saveRootPath, then groupName, then
     * AppConstants.GROUP_FOLDER_SUFFIX.
     */
    public String savePath;
    AlertDialog.Builder confirmDialogBuilder = null;
    ArrayList photoRowItems = null;
    /**
     * Cleared when a capture starts and on every resume.
     */
    public boolean captureDone = false;
    public String saveRootPath = null;
    boolean isSave;
    boolean havedCopy;
    boolean isEditPageChange;
    boolean previewActive = true;
    Activity activity;
    Context context;
    int editScanMode = 0;
    int defaultPathType = 0;
    boolean isLocked = false;
    ScanPreviewRowItemListService photoStore = null;
    ScanRowItemListService fileNameHelper = null;


    Camera.ShutterCallback shutterCallback = new ScanCameraShutterCallback(this);

    Camera.PictureCallback rawPictureCallback = new ScanCameraPictureCallback(this);

    Camera.PictureCallback jpegPictureCallback = new ScanCameraPictureSaveCallback(this);
    Dialog savingDialog;

    // region #initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The detector is enabled here and again in onResume, since onPause disables it; on a
        // device that cannot detect orientation the controls are never rotated.
        orientationDetector = new ScanCameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }

        context = this;
        activity = this;
        photoStore = new ScanPreviewRowItemListService(this);
        fileNameHelper = new ScanRowItemListService(this);

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_to_cloud_camera_preview);
        // Locking the orientation keeps the preview layout fixed; the controls are turned by
        // rotateControls instead.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        groupId = intent.getLongExtra("groupId", 0);
        photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");
        editScanMode = getIntent().getIntExtra("edit_scan", 0);
        defaultPathType = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
        isSave = getIntent().getBooleanExtra("isSave", false);
        isEditPageChange = getIntent().getBooleanExtra("isEditPageChange", false);
        havedCopy = getIntent().getBooleanExtra("havedCopy", false);

        // Any positive value selects the default storage path; 0 or a negative value selects the
        // type-based path.
        if (defaultPathType > 0) {
            saveRootPath = StorageUtil.buildDefaultPath(111) + AppConstants.SCAN_FOLDER;
        } else {
            saveRootPath = StorageUtil.buildTypePath(111) + AppConstants.SCAN_FOLDER;
        }

        // With a group name the photos go to that existing group; without one a fresh group is
        // created below.
        if (groupName != null) {
            savePath = saveRootPath + groupName + AppConstants.GROUP_FOLDER_SUFFIX;
        }

        else {   // groupName == null

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

            // Builds a name from the prefix and today's date in yyyyMMdd form, then replaces it
            // with whatever renameFileIfExistence returns.
            groupName = "scan_" + simpleDateFormat.format(new Date());

            groupName = fileNameHelper.renameFileIfExistence(groupName);
            // A new group starts with id 0 and an empty list of photo rows, dropping any list
            // passed in the intent.
            groupId = 0;

            photoRowItems = new ArrayList<>();
            savePath = saveRootPath + groupName + AppConstants.GROUP_FOLDER_SUFFIX;
        }

        photoList = new ArrayList<>();

        // Reset before setUpViews, which reads it to decide the finish button's visibility and the
        // counter label.
        photoCount = 0;
        setUpViews();

        buildSaveDialog();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpViews() {
        focusSquare = (ImageView) findViewById(R.id.focusSquare);
        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);

        cameraPreview = new CameraPreview(this, previewSurface, focusSquare);
        previewContainer = (FrameLayout) findViewById(R.id.preview);
        previewContainer.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);
        // onCreate runs before onResume, so camera is still null here; onResume passes the opened
        // camera.
        cameraPreview.setCamera(camera);

        new ZoomAnimator(this, focusSquare).loadAnimation();

        snapButtonContainer = (RelativeLayout) findViewById(R.id.container_snap_btn);

        circleFrame = (FrameLayout) findViewById(R.id.circle);
        rectFrame = (FrameLayout) findViewById(R.id.rect);

        finishButton = (Button) findViewById(R.id.finishClick);
        // Right after onCreate the count is 0, so the finish button keeps the visibility set in
        // the layout until the first photo.
        if (photoCount != 0) {
            finishButton.setVisibility(View.VISIBLE);
        }
        takePhotoButton = (Button) findViewById(R.id.takeSinglePhotoBtn);
        photoCountText = (TextView) findViewById(R.id.text_photo_taken_no);
        String photoCountLabel = photoCount + "/10";
        photoCountText.setText(photoCountLabel);
        toggleButton = (ImageView) findViewById(R.id.btn_toggle);

        // Must run after takePhotoButton and photoCountText are assigned, because layoutPreview
        // measures both.
        layoutPreview(previewSurface);

        toggleButton.setOnClickListener(new ScanCameraToggleListener(this));

        finishButton.setOnClickListener(new ScanCameraDoneListener(this));

        takePhotoButton.setOnTouchListener(new ScanCameraTouchListener(this));
    }

    // endregion
    // region #orientation
    // Orientation codes: 1 portrait, 2 portrait inverted, 3 landscape, 4 landscape inverted
    final void onOrientationChanged(int orientation, int lastOrientation) {
        switch (orientation) {
            case 1:
                Logger.logDebugWithTag("BizProductivityTools", "PORTRAIT_NORMAL Orientation = 90");
                if (lastOrientation == 3) {
                    // rotateControls animates from its second argument to its first, so going from
                    // landscape to portrait turns the controls from -90 back to 0 degrees.
                    this.rotateControls(0, -90);
                }
                if (lastOrientation == 4) {
                    this.rotateControls(0, 90);
                }
                break;
            case 2:
                Logger.logDebugWithTag("BizProductivityTools", "PORTRAIT_INVERTED Orientation = 270");
                if (lastOrientation == 3) {
                    this.rotateControls(180, 270);
                }
                if (lastOrientation == 4) {
                    this.rotateControls(180, 90);
                }
                break;
            case 3:
                Logger.logDebugWithTag("BizProductivityTools", "LANDSCAPE_NORMAL Orientation = 0");
                if (lastOrientation == 1) {
                    this.rotateControls(-90, 0);
                }
                if (lastOrientation == 2) {
                    this.rotateControls(270, 180);
                }
                break;
            case 4:
                Logger.logDebugWithTag("BizProductivityTools", "LANDSCAPE_INVERTED Orientation = 180");
                if (lastOrientation == 1) {
                    this.rotateControls(90, 0);
                }
                if (lastOrientation == 2) {
                    this.rotateControls(90, 180);
                }
                break;
            default:
                break;
        }

    }

    // endregion
    // region #layout
    private void layoutPreview(SurfaceView preview) {
        // Sizes the preview as a 3:4 box on the short screen side and uses the space left below
        // for the shutter controls.
        DisplayMetrics dm = this.getScreenMetrics();
        int previewSize = Math.min(dm.widthPixels, dm.heightPixels);
        int previewWidth = previewSize;
        // For example, on a 1080 by 1920 screen the preview is 1080 by 1440, leaving 480 pixels
        // below it.
        int previewHeight = previewSize * 4 / 3;
        preview.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight));
        int bottomControlsHeight = dm.heightPixels - previewHeight;

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        takePhotoButton.measure(w, h);
        photoCountText.measure(w, h);

        // The 50 pixels add room around the shutter button and counter; with a 150-pixel button
        // and a 60-pixel label the content needs 260 pixels.
        int bottomControlsContentHeight = takePhotoButton.getMeasuredHeight() + photoCountText.getMeasuredHeight() + 50;
        int padding = bottomControlsHeight - bottomControlsContentHeight;
        // Continuing the example, 480 minus 260 leaves 220, which becomes the top margin of
        // previewContainer; when the controls need all the space or more, the margin stays
        // unchanged.
        if (padding > 0) {
            ViewGroup.LayoutParams photoViewLayoutParameters = previewContainer.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) photoViewLayoutParameters).setMargins(
                    0, padding, 0, 0);
            previewContainer.setLayoutParams(photoViewLayoutParameters);
        }

    }

    // endregion
    // region #capture
    void onCaptureFinished(Boolean success) {
        // The animation receives the result; only a failed capture schedules the hide runnable.
        ZoomAnimator.playAnimation(success);
        if (!success) {
            // The Handler is bound to the calling thread's looper, so the runnable runs on that
            // thread after 2000 ms.
            new Handler().postDelayed(new ScanCameraHideRunnable(this), 2000);
        }
    }

    // endregion
    // region #camera
    final void takePhoto() {
        if (this.isCapturing == 0) {
            // isCapturing acts as a one-shot guard: it is set to 1 here and not cleared in this
            // class, so later calls neither show a saving dialog, count nor take a photo until
            // something else resets it to 0.
            this.showSavingDialog();
            isCapturing = 1;
            photoCount++;
            String photoCountLabel = photoCount + "/10";
            photoCountText.setText(photoCountLabel);
            finishButton.setVisibility(View.VISIBLE);
            captureDone = false;
            // Only the JPEG callback is passed; the shutter and raw callback fields are not used
            // by this call.
            camera.takePicture(null, null, jpegPictureCallback);
        }

    }

    /**
     * Each of the three views gets its own RotateAnimation, pivoting on its own center, lasting
     * 500 ms, and keeping the final angle after it ends.
     */
    private void rotateControls(int from, int to) {
        rotateAnimation = new RotateAnimation(to, from, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        snapButtonContainer.startAnimation(rotateAnimation);

        rotateAnimation = new RotateAnimation(to, from, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        circleFrame.startAnimation(rotateAnimation);

        rotateAnimation = new RotateAnimation(to, from, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        rectFrame.startAnimation(rotateAnimation);
    }

    // endregion
    // region #preview
    final void restartPreview() {
        // The camera stops its preview after takePicture, so it has to be restarted before another
        // photo can be framed.
        if (savingDialog != null)
            savingDialog.cancel();
        camera.startPreview();
    }

    // endregion
    // region #dialog
    private void buildSaveDialog() {
        // Only prepares the builder with title, message and OK button; nothing is shown here.
        Context ctx = context;
        confirmDialogBuilder = new AlertDialog.Builder(ctx);
        confirmDialogBuilder.setTitle(getResources().getString(R.string.scan_take_photos_dialog_title));
        confirmDialogBuilder.setMessage(getResources().getString(R.string.scan_take_photos_dialog_msg));
        confirmDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new ScanCameraDialogListener(this));
    }

    // endregion
    // region #others
    private DisplayMetrics getScreenMetrics() {
        // The value returned comes from the resources' display metrics.
        DisplayMetrics dm = new DisplayMetrics();
        Resources resources = this.getResources();
        dm = resources.getDisplayMetrics();
        return dm;
    }

    private void showSavingDialog() {
        // A new dialog replaces the field on each call; restartPreview and onDestroy act only on
        // the latest one.
        savingDialog = new Dialog(this);
        savingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        savingDialog.setContentView(R.layout.activity_saving_dialog);
        // Not cancelable, so the Back key cannot dismiss it while a photo is being saved.
        savingDialog.setCancelable(false);
        Window window = savingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width and height are in pixels, and alpha 0.7 makes the window partly transparent.
        params.width = 300;
        params.height = 160;
        params.alpha = 0.7f;
        window.setAttributes(params);
        savingDialog.show();
    }


    // endregion
    // region #activity
    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped before the camera is detached and released; setting the field to
        // null lets onResume open a fresh instance.
        if (camera != null) {
            camera.stopPreview();
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
        previewState = 1;
        orientationDetector.disable();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera, so the camera is reopened on every
        // resume after being released in onPause.
        camera = Camera.open();
        cameraPreview.setCamera(camera);
        captureDone = false;
        // onPause disabled it; photos taken after returning need the current orientation.
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
    }

    // endregion
}
