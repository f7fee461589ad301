/*
 * Lets the user adjust the four corners of a scanned page, then saves a perspective-corrected crop
 * and returns the page list to ChoppedImagePreviewActivity. Each onResume loads OpenCV and runs
 * loadImage. loadImage reads the page state from the intent and decodes the image at transformPath
 * twice: a subsampled copy for corner detection and a full copy for the transform. showBitmap
 * shrinks the image for display and seeds the corners. Confirm runs goToPreview, which checks that
 * the shape is convex, calls saveCroppedImage, updates the per-page arrays at currentPosition and
 * passes everything on in the intent.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.ConvexHullUtil;
import com.obmemex.bizproductivitytool.util.ImageCropper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class ProcessImageActivity extends SherlockActivity {
    // image contour coordinates
    private List contourPoints;
    /**
     * Its public zooming flag decides whether back shows the save dialog and whether confirm marks
     * the page as changed.
     */
    private ScannerImageView imageView;
    /**
     * Display-sized copy; its width is passed to transformAndSave as the reference width for
     * contourPoints.
     */
    private Bitmap scaledBitmap = null;
    private ImageView zoomView;

    // detects the corners and saves the cropped image
    private ImageCropper processor;
    // subsampled bitmap used for corner detection
    private Bitmap sourceBitmap = null;
    // full decoded bitmap
    private Bitmap decodedBitmap = null;

    /**
     * Used as a folder name under the storage roots in every path built by saveCroppedImage.
     */
    private String groupName = "";
    /**
     * A value of 0 makes saveCroppedImage copy the working folder over the group folder.
     */
    private long groupId = 0;

    private ArrayList<PhotoRowItem> photoRowItems = null;
    private ArrayList<Photo> individualPhotos;

    private ArrayList<String> tempRowItemPaths = null;

    /**
     * The three per-page collections below are indexed by currentPosition; after a crop the entry
     * for that page gets false, false and 90.
     */
    private boolean[] states = null;
    private boolean[] rotateStates = null;
    private ArrayList<Integer> rotateCounters = null;

    /**
     * Source image path from the intent; its last segment becomes the cropped file's name.
     */
    private String transformPath = "";
    private int editScan = 0;
    /**
     * Passed to ImageCropper and compared with 1 in saveCroppedImage to choose the default-path
     * copy branch.
     */
    private int isDefaultPath = 0;
    private boolean isEditPageChange = false;
    /**
     * Read from and written back to the intents so that each folder-copy block in saveCroppedImage
     * runs at most once while the flag travels between screens.
     */
    private boolean havedCopy = false;
    private boolean isSave = false;
    private int currentPosition = 0;

    /**
     * Target width is 75% of the screen, and smaller images are never enlarged. Example: screen
     * 1080 gives 810; a 3000x4000 bitmap becomes 810x1080, while a 600x800 bitmap stays 600x800.
     */
    private void showBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int newWidth;
        int newHeight;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // The double arithmetic is truncated by the cast: 1080 - 270.0 = 810.
        newWidth = (int) (screenWidth - screenWidth * 0.25);

        if (w > newWidth) {
            // Integer division truncates, so the aspect ratio can be off by less than one pixel.
            newHeight = (int) ((newWidth * h) / w);
        } else {
            newHeight = h;
            newWidth = w;
        }

        Logger.logDebugWithTag("Process", "scaled w=" + newWidth + " ;h="
                + newHeight + " ;bitmap: w=" + w + ";h=" + h);

        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
                true);

        // Corners are found on the subsampled sourceBitmap but returned scaled to newWidth, so
        // they line up with the displayed image.
        if (contourPoints == null)
            contourPoints = processor.getScaledCorners(sourceBitmap, newWidth);

        // The source image and points are set on the view before its size is forced to the scaled
        // dimensions.
        imageView.setZoomViewBitmap(zoomView);
        imageView.setSourceImage(scaledBitmap);
        imageView.setPoints(contourPoints, newWidth, newHeight);
        imageView.getLayoutParams().width = newWidth;
        imageView.getLayoutParams().height = newHeight;
        imageView.setImageBitmap(scaledBitmap);

        // The layout params were changed in place, so a new layout pass is requested explicitly.
        imageView.requestLayout();
        imageView.invalidate();

    }

    /**
     * Derives the file name, copies group folders when the flags require it, then writes the
     * transformed image and may mirror it into the group's cropped folder.
     */
    private void saveCroppedImage() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The cropper gets this width together with contourPoints so the display-space corners can
        // be related to the full decodedBitmap.
        int width = scaledBitmap.getWidth();

        // For example, "a/b/page.jpg" gives "page.jpg"; a path with no slash gives lastIndexOf -1
        // and so keeps the whole string.
        String fileName = transformPath.substring(transformPath
                .lastIndexOf("/") + 1);

        String docustoreDir = StorageUtil.buildTypePath(111);

        // copy the group from the default path into the storage folder once
        if (isDefaultPath == 1 && CloudUtil.getCurrentAccountId(this) != 0
                && !havedCopy) {

            havedCopy = true;

            String pathDefault = StorageUtil
                    .buildDefaultPath(111)
                    + groupName;

            // The old group folder is deleted first so the copy does not mix with stale files.
            if (new File(docustoreDir + groupName).exists())
                StorageUtil.deletePath(docustoreDir + groupName);

            File srcDir = new File(pathDefault);
            File dstDirGN = new File(docustoreDir + groupName);
            File dstDirSelectPages = new File(docustoreDir + AppConstants.WORKING_DIR_PREFIX + groupName);

            // The same source goes both to the group folder and to the working folder named with
            // WORKING_DIR_PREFIX.
            StorageUtil.copyRecursively(srcDir, dstDirGN);
            StorageUtil.copyRecursively(srcDir, dstDirSelectPages);

            // Each row's original and thumbnail paths are rewritten by swapping the default-path
            // prefix for docustoreDir, so they point at the copies just made.
            for (PhotoRowItem rowItems : photoRowItems) {
                String originalpath = rowItems.getOriginalPath();
                String thumbpath = rowItems.getThumbnailPath();

                String originalpathInternal = originalpath.replace(
                        StorageUtil.buildDefaultPath(111), docustoreDir);
                String thumbpathInternal = thumbpath.replace(StorageUtil.buildDefaultPath(111),
                        docustoreDir);
                rowItems.setOriginalPath(originalpathInternal);
                rowItems.setThumbnailPath(thumbpathInternal);

            }
        }

        // Skipped whenever the block above already set havedCopy.
        if (groupId == 0 && !havedCopy) {

            havedCopy = true;

            String pathSelectPages = docustoreDir + AppConstants.WORKING_DIR_PREFIX
                    + groupName;

            File srcDir = new File(pathSelectPages);
            File dstDirGN = new File(docustoreDir + groupName);

            // The stale group folder is removed before the working folder is copied over it.
            if (new File(docustoreDir + groupName).exists())
                StorageUtil.deletePath(docustoreDir + groupName);

            StorageUtil.copyRecursively(srcDir, dstDirGN);
        }

        // Expected location of this page's crop inside the group folder.
        String internalTransformedPath2 = StorageUtil
                .buildTypePath(111) + groupName
                + "/cropped/" + fileName;

        processor.transformAndSave(decodedBitmap, contourPoints, width,
                groupName, fileName);

        // transformAndSave records where it wrote, and BitmapUtil.getLastSavedPath reads that
        // location back.
        String path2 = BitmapUtil.getLastSavedPath();

        // The result is copied over an existing crop only; if no file exists here, the result
        // stays at path2 alone.
        if (new File(internalTransformedPath2).exists())
            StorageUtil.copyFile(path2, internalTransformedPath2);

    }

    /**
     * Does nothing unless the four points form a convex shape. The confirm action finishes the
     * screen only then, so a rejected shape can be corrected.
     */
    final void goToPreview() {

        if (ConvexHullUtil.isConvexContour(contourPoints)) {

            // A zoom during editing counts as a page change for the preview screen.
            if (imageView.zooming)
                isEditPageChange = true;

            saveCroppedImage();

            String croppedImagePath = BitmapUtil.getLastSavedPath();

            // Assumes individualPhotos has at least one element; only its first photo gets the new
            // crop path.
            Photo photo = individualPhotos.get(0);
            photo.setImagePath(croppedImagePath);
            individualPhotos.set(0, photo);

            // The page at currentPosition now points at the crop, and its per-page flags are reset
            // with the rotate counter set to 90.
            tempRowItemPaths.set(currentPosition, croppedImagePath);

            states[currentPosition] = false;

            rotateStates[currentPosition] = false;

            rotateCounters.set(currentPosition, 90);

            // The extras use the keys loadImage reads, except transformPath, plus
            // is_fromProcessPage.
            Intent i = new Intent(ProcessImageActivity.this,
                    ChoppedImagePreviewActivity.class);
            i.putExtra("groupName", groupName);
            i.putExtra("groupId", groupId);
            i.putExtra("edit_scan", editScan);
            i.putExtra("IS_DEFAULT_APTH", isDefaultPath);
            i.putParcelableArrayListExtra("photoRowItems", photoRowItems);
            i.putParcelableArrayListExtra("individualPhoto", individualPhotos);
            i.putExtra("currentPosition", currentPosition);
            i.putStringArrayListExtra("tempRowItemPaths", tempRowItemPaths);
            i.putExtra("is_fromProcessPage", true);
            i.putExtra("states", states);
            i.putExtra("rotatestates", rotateStates);

            i.putIntegerArrayListExtra("rotateCounters", rotateCounters);
            i.putExtra("isEditPageChange", isEditPageChange);
            i.putExtra("havedCopy", havedCopy);
            i.putExtra("isSave", isSave);

            startActivity(i);
        }

    }

    /**
     * Returns to the preview without cropping. Only states is reset; rotate state and counters
     * keep their incoming values, and isEditPageChange is cleared.
     */
    final void backToPreview() {
        isEditPageChange = false;

        states[currentPosition] = false;

        Intent i = new Intent(ProcessImageActivity.this,
                ChoppedImagePreviewActivity.class);
        i.putExtra("groupName", groupName);
        i.putExtra("groupId", groupId);
        i.putExtra("edit_scan", editScan);
        i.putExtra("IS_DEFAULT_APTH", isDefaultPath);
        i.putParcelableArrayListExtra("photoRowItems", photoRowItems);
        i.putParcelableArrayListExtra("individualPhoto", individualPhotos);
        i.putExtra("currentPosition", currentPosition);
        i.putStringArrayListExtra("tempRowItemPaths", tempRowItemPaths);
        i.putExtra("is_fromProcessPage", true);
        i.putExtra("states", states);
        i.putExtra("rotatestates", rotateStates);

        i.putIntegerArrayListExtra("rotateCounters", rotateCounters);
        i.putExtra("isEditPageChange", isEditPageChange);
        i.putExtra("havedCopy", havedCopy);
        i.putExtra("isSave", isSave);

        startActivity(i);
    }

    /**
     * The OK, Cancel and No buttons go to three separate listeners, each given this activity.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_title_save_document));
        builder.setMessage(getResources().getString(R.string.dialog_msg_save_document));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new ProcessImageExitListener(
                ProcessImageActivity.this));
        builder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new DismissClickListener(ProcessImageActivity.this));
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_No), new ProcessConfirmClickListener(
                ProcessImageActivity.this));
        builder.show();

    }

    /**
     * Runs on every successful onResume, so all fields are reread from the intent each time.
     */
    public void loadImage() {
        // Logged here because loadImage is called only after OpenCVLoader.initDebug succeeds.
        Logger.logWarningWithTag("BizProductivityTools",
                "OpenCV loaded successfully");
        Intent intent = getIntent();
        individualPhotos = intent.getParcelableArrayListExtra("individualPhoto");

        groupName = intent.getStringExtra("groupName");

        groupId = getIntent().getLongExtra("groupId", 0);

        photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");

        tempRowItemPaths = getIntent().getStringArrayListExtra("tempRowItemPaths");

        editScan = getIntent().getIntExtra("edit_scan", 0);

        isDefaultPath = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);

        currentPosition = getIntent().getIntExtra("currentPosition", 0);

        states = getIntent().getBooleanArrayExtra("states");

        rotateStates = getIntent().getBooleanArrayExtra("rotatestates");

        rotateCounters = getIntent().getIntegerArrayListExtra("rotateCounters");

        havedCopy = getIntent().getBooleanExtra("havedCopy", false);

        isSave = getIntent().getBooleanExtra("isSave", false);

        transformPath = getIntent().getStringExtra("transformPath");

        // A resume can reload the image, so any bitmaps from an earlier load are recycled before
        // new ones replace them.
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
        if (decodedBitmap != null && !decodedBitmap.isRecycled())
            decodedBitmap.recycle();
        if (scaledBitmap != null && !scaledBitmap.isRecycled())
            scaledBitmap.recycle();

        sourceBitmap = BitmapUtil.loadSubsampledBitmap(transformPath);

        // BitmapFactory.decodeFile returns null when the file can't be decoded, and showBitmap
        // dereferences its argument directly.
        decodedBitmap = BitmapFactory.decodeFile(transformPath);

        showBitmap(decodedBitmap);
    }

    @Override
    public void onBackPressed() {

        // While zoomed, back shows the save dialog; otherwise it returns to the preview and closes
        // this screen.
        if (imageView.zooming) {

            showSaveDialog();
        } else {
            backToPreview();

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ScannerImageView) findViewById(R.id.imageView_processedImage);

        zoomView = (ImageView) findViewById(R.id.zoomView_image);

        // Constructed before loadImage runs, so the path flag is read from the intent here.
        processor = new ImageCropper(getIntent().getIntExtra("IS_DEFAULT_APTH", 0));

        Button mTransform = (Button) findViewById(R.id.btn_transform);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.scan_edit_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Recycles all three bitmaps and drops the references to views, helpers and page state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (decodedBitmap != null && decodedBitmap.isRecycled() == false)
            decodedBitmap.recycle();

        if (scaledBitmap != null && scaledBitmap.isRecycled() == false)
            scaledBitmap.recycle();

        if (sourceBitmap != null && sourceBitmap.isRecycled() == false)
            sourceBitmap.recycle();

        processor = null;
        contourPoints = null;
        scaledBitmap = null;
        imageView = null;
        zoomView = null;
        decodedBitmap = null;
        sourceBitmap = null;
        photoRowItems = null;
        individualPhotos = null;
        tempRowItemPaths = null;
        states = null;

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_comfirm:

                // Set before goToPreview so the flag is carried in its intent.
                isSave = true;

                goToPreview();

                // Repeats goToPreview's convexity test, so the screen closes only when a preview
                // was actually started.
                if (ConvexHullUtil.isConvexContour(contourPoints))
                    finish();
                break;
            case R.id.action_cancel:

                isEditPageChange = false;

                // The temporary image folder is kept when exactly one row item exists.
                if (photoRowItems.size() != 1)
                    StorageUtil.deletePath(StorageUtil
                            .buildTypePath(111)
                            + "/image_temp/");

                Intent i = new Intent(ProcessImageActivity.this,
                        ScanPreviewActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ScanPreviewActivity
                // in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("groupName", groupName);
                i.putExtra("groupId", groupId);
                i.putExtra("edit_scan", editScan);
                i.putExtra("IS_DEFAULT_APTH", isDefaultPath);
                i.putParcelableArrayListExtra("photoRowItems", photoRowItems);
                i.putExtra("isSave", isSave);
                i.putExtra("isEditPageChange", isEditPageChange);
                startActivityForResult(i, 0);

                finish();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // initDebug loads OpenCV inside the app; if it fails, no image is loaded.
        if (OpenCVLoader.initDebug()) {

            loadImage();

        } else {
            Logger.logWarningWithTag("Image", "Fail in opening OpenCV");

        }

        // Cleared on each resume; goToPreview reads it only after transformAndSave sets it again.
        BitmapUtil.setLastSavedPath(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
