/*
 * Shows the cropped pages of a scan in a swipeable gallery and lets the user rotate each page,
 * switch it to a three-level black-and-white rendering, open an edit screen, share, or save. Each
 * page keeps three bitmaps in parallel lists that share an index: displayBitmaps (what the gallery
 * shows, scaled to the screen), grayBitmaps (scaled, unprocessed copies used to switch colour
 * back) and originalBitmaps (screen-sized loads that get written on save). Per-page flags live in
 * grayscaleStates, rotatedFlags, rotateCounts and photoStates, under the same index. currentIndex,
 * set by updateTitle when the gallery selection changes, picks the page every edit applies to.
 * With more than one page, edits are also written to an image_temp folder, and the static
 * tempRowItemPaths list tracks them across the trip to the edit page and back.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.PreviewGalleryAdapter;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.scanner.imageprocessing.MyGallery;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ChoppedImagePreviewActivity extends SherlockActivity  implements AdapterView.OnItemSelectedListener {

	/**
	 * Static screen metrics shared by every instance; contentTop is measured in
	 * onWindowFocusChanged and used by addScaledBitmap, so scaling done in onCreate sees 0 or the
	 * value left by an earlier instance.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int contentTop = 0;

	private static ActionBar actionBar;
    /**
     * Static page list, replaced in onCreate and set to null in onDestroy; its size is the page
     * count for every per-page array, map and list.
     */
    static ArrayList<PhotoRowItem> photoRowItems = null;
	ProgressDialog loadingDialog;
	private ImageView imageView;
	ArrayList<Photo> individualPhotos;
    private String transformedPhotoPath;

    private Bitmap tempBitmap;
	private Bitmap grayBitmap;
    /**
     * Static, so it outlives the activity; onCreate appends to it, while back, save and onDestroy
     * clear it. Entry i is either the cropped path of page i or its temp copy.
     */
    static ArrayList<String> tempRowItemPaths = new ArrayList<String>();
    String groupName =""; 
    long groupId=0;
	int editScan = 0;
	private MyGallery gallery;
	ProgressDialog saveProgressDialog;
	
	/**
	 * Colour mode of the current page only; onItemSelected reloads it from grayscaleStates on
	 * every page change.
	 */
	private boolean grayscaleOn = false;
	private int currentRotation = 0;
	/**
	 * A value of 1 makes saveCroppedImages first copy the group from the default path into the
	 * type path.
	 */
	int defaultPathFlag = 0;
    private String title;	
    /**
     * Set by rotate and switch; onBackPressed uses it to choose between asking the user and
     * leaving straight away.
     */
    boolean hasUnsavedChanges = false;
    /**
     * Keeps the folder copies in saveCroppedImages to once per activity; it is also passed on to
     * the next screen.
     */
    boolean haveCopied=false;
    private boolean editPageChanged = false;
    
    private ArrayList<Bitmap> displayBitmaps = null;
    private ArrayList<Bitmap> grayBitmaps = null;
    ArrayList<Bitmap> originalBitmaps = null;
    PreviewGalleryAdapter galleryAdapter;
    private MenuItem switchMenuItem;
    private boolean fromProcessPage = false;
    
    int currentIndex = 0;
    private boolean editInProgress = false;

    /**
     * Per-page state keyed by page index. rotateCounts starts at 90, and showBitmap rotates by
     * (count - 90), so 90 means no rotation.
     */
    private HashMap<Integer, Boolean> grayscaleStates = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Boolean> rotatedFlags = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Integer> rotateCounts = new HashMap<Integer, Integer>();
    
    /**
     * Snapshots of the three maps, sent to the edit page and read back from the intent when it
     * returns.
     */
    boolean[] savedGrayStates = null;
    boolean[] rotateStates = null;
    ArrayList<Integer> rotateCounters;
    
    private ArrayList<PhotoState> photoStates = new ArrayList<PhotoState>();

    
    // rotates the current display and original bitmaps and records the accumulated angle in rotateCounts
    void rotateBitmap(int degree) {	
    	// Unboxing fails unless the map has an entry for currentIndex; initStates or restoreStates
    	// fill it for every page.
    	currentRotation = rotateCounts.get(currentIndex);
    	currentRotation += degree;
    	
        Matrix matrix = new Matrix();
        // Only the step angle is applied, because both bitmaps already carry earlier rotations;
        // the total goes in rotateCounts. Example: a fresh page at 90 rotated by 90 stores 180,
        // which showBitmap later turns into a 90-degree turn.
        matrix.postRotate(degree);
        rotateCounts.put(currentIndex, currentRotation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                displayBitmaps.get(currentIndex), 0, 0, displayBitmaps.get(currentIndex)
                        .getWidth(), displayBitmaps.get(currentIndex).getHeight(), matrix,
                true);
        Bitmap originalRotateBitmap = Bitmap.createBitmap(
                originalBitmaps.get(currentIndex), 0, 0, originalBitmaps.get(currentIndex)
                        .getWidth(), originalBitmaps.get(currentIndex).getHeight(), matrix,
                true);
        originalBitmaps.set(currentIndex, originalRotateBitmap);
        displayBitmaps.set(currentIndex, rotatedBitmap);
        
        // A single page gets no temp file; saveCroppedImages then writes straight from
        // originalBitmaps.
        if(photoRowItems.size() != 1) {
			saveTempImage(rotatedBitmap);
        }
        if(originalRotateBitmap != null && originalRotateBitmap.isRecycled()) {
        	originalRotateBitmap.recycle();
        }
    }
    
    /**
     * Sets currentIndex as a side effect, which points every later edit at this page. Example:
     * index 1 of 5 pages gives the title followed by "(2/5)".
     */
    private void updateTitle(int index) {
        currentIndex = index;
        actionBar.setTitle(title + "(" + (index + 1) + "/" + photoRowItems.size() + ")");
    }    

    final void saveCroppedImages(){
    	
    	// Every path built in this method starts from this type path.
    	String individualProcessed = StorageUtil.buildTypePath(111);
    	// Only taken when defaultPathFlag is 1 and StorageUtil reports space other than 0.
    	if(defaultPathFlag == 1 && StorageUtil.getAvailableInternalMemory() != 0){
    		
    		// The group folder is copied twice, as the group folder itself and as its
    		// working-prefixed copy. Any existing group folder is deleted first so old files do
    		// not mix with the copy. The page paths are then repointed to the new location by
    		// replacing the default-path prefix.
    		if(!haveCopied){
    			haveCopied=true;
    			
        		String src = StorageUtil.buildDefaultPath(111)+groupName;
    			
    			if((new File(individualProcessed+groupName)).exists()){
    				StorageUtil.deletePath(individualProcessed+groupName);
    			}
    			
    			File srcDir = new File(src);
    			File destDir = new File(individualProcessed+groupName);
    			File removedDir = new File(individualProcessed+AppConstants.WORKING_DIR_PREFIX+groupName);
    			StorageUtil.copyRecursively(srcDir, destDir);
    			StorageUtil.copyRecursively(srcDir, removedDir);
    			
				for(PhotoRowItem item:photoRowItems){
					String copy = item.getOriginalPath().replace(StorageUtil.buildDefaultPath(111), individualProcessed);
					String copy2 = item.getCroppedPath().replace(StorageUtil.buildDefaultPath(111), individualProcessed);
					
					item.setOriginalPath(copy);
					item.setCroppedPath(copy2);
				}
    		}
    		
    		
    	}
    	
    	// A group with id 0 that has not been copied gets its working folder copied over the group
    	// folder, again deleting the old folder first.
    	if(groupId==0 && !haveCopied){
    		
			haveCopied=true;
    		String temp2 = individualProcessed+AppConstants.WORKING_DIR_PREFIX+groupName;
    		File srcDir2 = new File(temp2);
    		File destDir2 = new File(individualProcessed+groupName);
    		
			if((new File(individualProcessed+groupName)).exists()){
				StorageUtil.deletePath(individualProcessed+groupName);
			}
			
    		StorageUtil.copyRecursively(srcDir2, destDir2);
    		
    	}
    	
		ArrayList<String> savedDest= new ArrayList<String>();
		
		String src = StorageUtil.buildTypePath(111)+AppConstants.WORKING_DIR_PREFIX+groupName + "/cropped/";
		String dest = StorageUtil.buildTypePath(111)+groupName + "/cropped/";
		File desDir = new File(dest);
		
		// Relies on photoStates having one entry per page, as built at the end of onCreate.
		for(int index=0;index<photoRowItems.size();index++){
			
			PhotoState photoState = photoStates.get(index);
			
			int rotateTime = photoState.rotateTimes;
			// Four quarter turns bring a page back to its start. Example: 5 rotations leave 1, so
			// the page is rewritten, while 4 leave 0 and, without a colour change, the page is
			// skipped.
			rotateTime = rotateTime % 4;
			if(photoState.changeColor || rotateTime != 0){
				String photoPath = photoRowItems.get(index)
						.getCroppedPath();
				String name = photoPath.substring(photoPath.lastIndexOf("/") + 1,
						photoPath.length());
				savedDest.add(name);
				// Writes the page's originalBitmaps entry, which already holds its rotation, into
				// the working cropped folder under the page's own file name.
				BitmapUtil.saveJpeg(originalBitmaps.get(index), src, name);
				// copy the processed image into the cropped folder only when that folder already exists
				if(desDir.exists()){
					StorageUtil.copyFileBuffered(src+name, dest+name);
				}
			}
		}
        if (tempRowItemPaths != null) {
            tempRowItemPaths.clear();
	   	}
	   
	   	// Only multi-page groups write temp files, so only they have an image_temp folder to
	   	// remove.
	   	if(photoRowItems.size()!= 1){
			StorageUtil.deletePath(StorageUtil.buildTypePath(111)+"/image_temp/");
	   	}

	   
    }
    
    /**
     * OK, Cancel and No each get their own listener built with this activity; setCancelable(true)
     * also lets the user dismiss the dialog without choosing.
     */
    private void showSaveDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChoppedImagePreviewActivity.this);
        builder.setTitle(getResources().getString(R.string.dialog_title_save_document));
        builder.setMessage(getResources().getString(R.string.dialog_msg_save_document));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new ChoppedPreviewConfirmListener(this));
        builder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new ChoppedPreviewDismissListener(this));
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_No), new ChoppedPreviewExitListener(this));
        builder.show();

    }

    /**
     * These extra keys, spellings included, must match the keys the receiving screen reads; the
     * request code is 0.
     */
    final void openScanPreview(){
		Intent intent = new Intent(this, ScanPreviewActivity.class);
		intent.putExtra("groupName", groupName);
    	intent.putExtra("groupId", groupId);
    	intent.putExtra("edit_scan", editScan);
    	intent.putParcelableArrayListExtra("photoRowItems", photoRowItems);	
    	intent.putExtra("IS_DEFAULT_APTH", defaultPathFlag);
        intent.putExtra("isSave", hasUnsavedChanges);
        intent.putExtra("isEditPageChange", editPageChanged);
        intent.putExtra("havedCopy", haveCopied);
		startActivityForResult(intent, 0);
    }
    

    /**
     * tempRowItemPaths must hold an entry at currentIndex, because set does not grow the list. If
     * it is empty it is first refilled from the cropped paths. The entry is then repointed to the
     * temp copy.
     */
    private void saveTempImage(Bitmap image) {
    	// The temp file takes the cropped file's name, so each page maps to one temp file that is
    	// overwritten by later edits.
    	String path = photoRowItems.get(currentIndex)
				.getCroppedPath();
		String name = path.substring(path.lastIndexOf("/") + 1,
				path.length());
		BitmapUtil.saveJpeg(image,
				StorageUtil.buildTypePath(111) + "/image_temp/",
				name);
		if (tempRowItemPaths.isEmpty()) {
			for (PhotoRowItem item : photoRowItems) {
				tempRowItemPaths.add(item.getCroppedPath());
			}
		}
		// Read right after saveJpeg, with no other save in between, so it names the file just
		// written.
		tempRowItemPaths.set(currentIndex, BitmapUtil.getLastSavedPath());
		 
        if (image != null && image.isRecycled()) {
            image.recycle();
        }
    }
    
    /**
     * Fills displayBitmaps in list order, so gallery position i shows the bitmap for
     * tempRowItemPaths entry i. addScaledBitmap reads the width of the loaded bitmap, so it must
     * not be null.
     */
    private void loadTempBitmaps() {
    	Bitmap b = null;
    	for (String path : tempRowItemPaths) {
			b = BitmapUtil.loadScreenSizedBitmap(this, path);
			addScaledBitmap(b, false);
	        if (b != null && b.isRecycled()) {
	            b.recycle();
	        }
		}
    }
    
    /**
     * Always reads the cropped files, never the temp copies, so these bitmaps carry no rotation or
     * colour change.
     */
    private void loadGrayscaleBitmaps() {
    	Bitmap b = null;
    	for (PhotoRowItem item : photoRowItems) {
			b = BitmapUtil.loadScreenSizedBitmap(this, item.getCroppedPath());
			addScaledBitmap(b, true);
	        if (b != null && b.isRecycled()) {
	            b.recycle();
	        }
		}
    }
    
    /**
     * Screen-sized but not fitted to the gallery; a null load is still added, which keeps the
     * indexes aligned with the pages.
     */
    private void loadOriginalBitmaps() {
    	Bitmap b = null;
    	for (PhotoRowItem item : photoRowItems) {
			b = BitmapUtil.loadScreenSizedBitmap(this, item.getCroppedPath());
			originalBitmaps.add(b);
	        if (b != null && b.isRecycled()) {
	            b.recycle();
	        }
		}
    }
    
    /**
     * savedGrayStates, rotateStates and rotateCounters must each hold at least one entry per page,
     * otherwise indexing fails.
     */
    private void restoreStates() {
    	for(int i = 0; i < photoRowItems.size(); i++) {
    		grayscaleStates.put(i, savedGrayStates[i]);
    		rotatedFlags.put(i, rotateStates[i]);
    		rotateCounts.put(i, rotateCounters.get(i));
    	}
    }
    
    /**
     * The 90 baseline pairs with the minus 90 in showBitmap, so an untouched page shows no
     * rotation.
     */
    private void initStates() {
    	for(int i = 0; i < photoRowItems.size(); i++) {
    		grayscaleStates.put(i, false);
    		rotatedFlags.put(i, false);
    		rotateCounts.put(i, 90);
    	}
    }

    @Override
    public void onBackPressed() {
    	// With unsaved changes, the dialog decides what happens next. Otherwise the temp paths are
    	// dropped, the scan preview opens and this activity finishes.
    	if(hasUnsavedChanges){
    		showSaveDialog();
    	} else {
	       	 if (tempRowItemPaths != null) {
	           tempRowItemPaths.clear();
	   	   	 }
	       	 hasUnsavedChanges = false;
	   	   	 openScanPreview();
	   	   	 finish();
    	}
    }

    /**
     * The source is drawn first, then every pixel is overwritten with one of three levels taken
     * from the plain RGB average (integer division). An average of 126 or more gives white, 115 to
     * 125 gives gray 108, and anything lower gives black. Example: (200, 100, 60) averages 120 and
     * becomes gray. RGB_565 stores no alpha, so the copied alpha has no effect.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {        
        int width, height, alpha, RGBvalue, gray;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();    

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        c.drawBitmap(bmpOriginal, matrix, paint);
        
        for(int x=0; x < width; x++) {
            for(int y=0; y < height; y++) {
                RGBvalue= bmpOriginal.getPixel(x, y); 

                int red = Color.red(RGBvalue);
                int green = Color.green(RGBvalue);
                int blue = Color.blue(RGBvalue);
                alpha = Color.alpha(RGBvalue);

                gray = (red + green + blue) / 3;
                
                if(gray >= 126) {
                	bmpGrayscale.setPixel(x, y, Color.argb(alpha, 255, 255, 255));
                } else if(gray < 126 && gray >= 115) {
                	bmpGrayscale.setPixel(x, y, Color.argb(alpha, 108, 108, 108));
                } else {
                	bmpGrayscale.setPixel(x, y, Color.argb(alpha, 0, 0, 0));
                }
            }
    }       
    return bmpGrayscale;
}
    
    /**
     * Fits the bitmap inside 80% of the display width and 80% of the height below contentTop,
     * keeping its aspect ratio and never scaling up.
     */
    public void addScaledBitmap(Bitmap displayBitmap, boolean isGrayMode) {
		int oldWidth = displayBitmap.getWidth();
		int oldHeight = displayBitmap.getHeight();    

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float fOldWidth = (float) oldWidth;
		float fOldHeight = (float) oldHeight;
		float widthFullScale = dm.widthPixels;
		float heightFullScale = dm.heightPixels - contentTop;
		float widthToScale, heightToScale;	
		
        // Landscape images are limited by width first, then by height. Example on a 1080x1920
        // display with contentTop 0: a 2000x1000 image becomes 864x432, and the height limit of
        // 1536 is not reached.
        if(oldWidth > oldHeight){
	        if (oldWidth > (widthFullScale * 0.8)) {
	            widthToScale = (float) (widthFullScale * 0.8);
	            heightToScale = (widthToScale / fOldWidth) * fOldHeight;
	        } else {
	            heightToScale = fOldHeight;
	            widthToScale = fOldWidth;
	        }
	
	        if(heightToScale > (heightFullScale * 0.8)) {
	            float scaledHeight = heightToScale;
	            heightToScale = (float) (heightFullScale * 0.8);
	            widthToScale = (heightToScale / scaledHeight) * widthToScale;
	        }	
        } else {
	        // Portrait or square images are limited by height first, then by width. Example:
	        // 1000x3000 on the same display becomes 512x1536.
	        if(oldHeight > (heightFullScale * 0.8)){
	            heightToScale = (float) (heightFullScale * 0.8);
	            widthToScale = (heightToScale / fOldHeight) * fOldWidth;
	        } else {
	        	heightToScale = fOldHeight;
	        	widthToScale = fOldWidth;
	        }
	        
	        if(widthToScale > (widthFullScale * 0.8)) {
	            float scaledWidth = widthToScale;
	            widthToScale = (float) (widthFullScale * 0.8);
	            heightToScale *= widthToScale / scaledWidth;
	        }
        }
        
		// Both factors come out equal because each pair of sizes keeps the source ratio.
		float scaleWidth = ((float) widthToScale / oldWidth);
		float scaleHeight = ((float) heightToScale / oldHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        
        // The bitmap is appended, so its index in either list follows the order of the calls.
        if(isGrayMode) {
        	grayBitmaps.add(resizedBitmap);
        } else {
        	displayBitmaps.add(resizedBitmap);
        }
        
        if (resizedBitmap != null && resizedBitmap.isRecycled()) {
        	resizedBitmap.recycle();
        }
    }
    
    /**
     * Replaces only the displayed bitmap; originalBitmaps, which is what gets saved, is left as it
     * is.
     */
    public void replaceCurrentBitmap(Bitmap image) {
        displayBitmaps.set(currentIndex, image);
        galleryAdapter.notifyDataSetChanged();
        
        if(photoRowItems.size() != 1) {
			saveTempImage(image);
        }
    }
    
    public void showBitmap(Bitmap image) {
    	// The cropped file is reloaded so the saved copy starts unrotated and the stored total
    	// angle can be applied to it once.
    	Bitmap originalBitmap = BitmapUtil.loadScreenSizedBitmap(this, photoRowItems.get(currentIndex)
				.getCroppedPath());
    	
    	// The incoming image is assumed to be unrotated, for example a grayBitmaps entry. Example:
    	// rotateCounts 270 rotates both bitmaps by 180.
    	if(rotatedFlags.get(currentIndex)) {
    		Matrix matrix = new Matrix();
            matrix.postRotate(rotateCounts.get(currentIndex) - 90);
            Bitmap rotatedBitmap =  Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                            image.getHeight(), matrix, true);

            Bitmap cropRotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                            originalBitmap.getHeight(), matrix, true);
            originalBitmaps.set(currentIndex, cropRotatedBitmap);
            displayBitmaps.set(currentIndex, rotatedBitmap);
            if(photoRowItems.size() != 1) {
            	saveTempImage(rotatedBitmap);
            }
            if(cropRotatedBitmap != null && cropRotatedBitmap.isRecycled()) {
            	cropRotatedBitmap.recycle();
            }
    	} else {
    		displayBitmaps.set(currentIndex, image);
            originalBitmaps.set(currentIndex, originalBitmap);
            if(photoRowItems.size() != 1) {
            	saveTempImage(image);
            }
    	}
    	
        galleryAdapter.notifyDataSetChanged();
        
        if(originalBitmap != null && originalBitmap.isRecycled()){
        	originalBitmap.recycle();
        }
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropped_image_preview);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Initialises the PDF library's global state with this activity as context.
        Global.Init(ChoppedImagePreviewActivity.this);
        
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
    	groupId =  getIntent().getLongExtra("groupId", 0);
    	
    	photoRowItems = getIntent().getParcelableArrayListExtra(
		"photoRowItems");
    	editScan = getIntent().getIntExtra("edit_scan", 0);
    	defaultPathFlag = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
    	// Chooses the page the gallery opens on; updateTitle later makes it the page that edits
    	// apply to.
    	currentIndex = getIntent().getIntExtra("currentPosition", 0);
    	fromProcessPage =  getIntent().getBooleanExtra("is_fromProcessPage", false);
        hasUnsavedChanges = getIntent().getBooleanExtra("isSave", hasUnsavedChanges);
        editPageChanged = getIntent().getBooleanExtra("isEditPageChange", false);
        
        displayBitmaps = new ArrayList<Bitmap>();
        grayBitmaps = new ArrayList<Bitmap>();
        originalBitmaps = new ArrayList<Bitmap>();
        // Sized to the page count here, but replaced by the intent's arrays when the activity
        // returns from the edit page.
        savedGrayStates = new boolean[photoRowItems.size()];
        rotateStates = new boolean[photoRowItems.size()];
        rotateCounters = new ArrayList<Integer>();
        
        // When the activity comes back from the edit page, the temp paths and per-page state saved
        // before leaving are restored, so earlier edits stay visible.
        if(fromProcessPage) {
        	tempRowItemPaths = 	getIntent().getStringArrayListExtra("tempRowItemPaths");
        	savedGrayStates = getIntent().getBooleanArrayExtra("states");
        	rotateStates = getIntent().getBooleanArrayExtra("rotatestates");
        	rotateCounters = getIntent().getIntegerArrayListExtra("rotateCounters");
        	restoreStates();
        } else {
	        // initStates rewrites the same defaults for every page on each pass, so running it
	        // once per item gives the same result as running it once.
	        for (PhotoRowItem item : photoRowItems) {
				tempRowItemPaths.add(item.getCroppedPath());
		        initStates();
			}
        }
        
        Logger.logDebugWithTag("ChoppedImagePreview", "gname="+groupName);
        
        individualPhotos = intent.getParcelableArrayListExtra("individualPhoto");
        // The extra must hold at least one photo; this path is also what sharing sends.
        transformedPhotoPath = individualPhotos.get(0).getPath();
        Logger.logDebugWithTag("ChoppedTmage", "transformedPhotoPath="+transformedPhotoPath);
        
        // load photos path to ArrayList<Bitmap>
        loadTempBitmaps();
        // load cropped images for restoring
        loadOriginalBitmaps();
        // displayBitmaps must already be filled before the adapter is built around it.
        gallery = (MyGallery) findViewById(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        galleryAdapter = new PreviewGalleryAdapter(this, displayBitmaps);
        gallery.setAdapter(galleryAdapter);
        gallery.setSelection(currentIndex);
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        title = getResources().getString(R.string.title_activity_chopped_image_preview);
        
        // load the unfiltered bitmaps used to switch the colour mode back
        loadGrayscaleBitmaps();
        
        // PhotoState objects are always built fresh here, even when returning from the edit page;
        // each one is named after the last path segment of its page's cropped file.
        for(int i = 0; i < photoRowItems.size(); i++) {
        	PhotoState photoState = new PhotoState(this);
			String[] temp = photoRowItems.get(i).getCroppedPath().split("/");
			String jpgname = temp[temp.length - 1];
			photoState.setJpgName(jpgname);
			photoStates.add(photoState);
        }
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.scan_chopped_image_preview, menu);
        updateTitle(currentIndex);
        switchMenuItem = menu.findItem(R.id.action_switch);
        // The listener is attached here rather than in onCreate because onItemSelected uses
        // switchMenuItem, which exists only after the menu is inflated.
        gallery.setOnItemSelectedListener(ChoppedImagePreviewActivity.this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles every bitmap this activity still holds; entries that are null or already
        // recycled are skipped.
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }

        if (grayBitmap != null && !grayBitmap.isRecycled()) {
            grayBitmap.recycle();
        }

        if (originalBitmaps != null && originalBitmaps.size() > 0) {
        	for(int i = 0; i < originalBitmaps.size(); i++){
        		if(originalBitmaps.get(i) != null && !originalBitmaps.get(i).isRecycled()){
        		originalBitmaps.get(i).recycle();
           }
       	 }
        }
        
        if (displayBitmaps != null && displayBitmaps.size() > 0) {
        	for(int i = 0; i < displayBitmaps.size(); i++){
        		if(displayBitmaps.get(i) != null && !displayBitmaps.get(i).isRecycled()){
        		displayBitmaps.get(i).recycle();
        		}
       	 }
        }

        if (grayBitmaps != null && grayBitmaps.size() > 0) {
        	for(int i = 0; i < grayBitmaps.size(); i++){
        		if(grayBitmaps.get(i) != null && !grayBitmaps.get(i).isRecycled()){
        		grayBitmaps.get(i).recycle();
        		}
       	 }
        }
        
        if(saveProgressDialog != null){
        	saveProgressDialog.dismiss();
        	saveProgressDialog = null;
        }
        
        if(rotateCounts != null) {
        	rotateCounts.clear();
        }
        if(rotatedFlags != null) {
        	rotatedFlags.clear();
        }
        
        if(grayscaleStates != null) {
        	grayscaleStates.clear();
        }
        
        if(rotateCounters != null) {
        	rotateCounters.clear();
        }

        loadingDialog = null;
        imageView = null;
        actionBar = null;
        photoRowItems = null;
        individualPhotos = null;
        tempBitmap = null;
        grayBitmap = null;
        // tempRowItemPaths is static, so clearing it keeps the next instance from starting with
        // this group's paths.
        if(tempRowItemPaths != null) {
        	tempRowItemPaths.clear();
        }
        
        gallery =null;
        displayBitmaps = null;
        grayBitmaps = null;
        galleryAdapter = null;
        switchMenuItem = null;
        grayscaleStates = null;
        currentIndex = 0;
        grayscaleStates =null;
        if(savedGrayStates != null) {
        	savedGrayStates = null;
        }
        rotateCounts = null;
        rotatedFlags = null;
        rotateStates = null;
        rotateCounters = null;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
                return true;
            // Saving runs in a separate task that is handed this activity.
            case R.id.action_comfirm:
            	new ChoppedPreviewSaveTask(this).execute();
                return true;
            case R.id.action_share:
                // The path is read before saving, so it points at the first photo's location from
                // before any folder repointing.
                String path = individualPhotos.get(0).getPath();
                saveCroppedImages();
            	openScanPreview();
        		ShareUtils.shareImage(path, ChoppedImagePreviewActivity.this);
                return true;
            case R.id.action_rotate:

            	hasUnsavedChanges = true;
            	rotatedFlags.put(currentIndex, true);
            	PhotoState photoState = photoStates.get(currentIndex);
            	
            	// The rotation count goes up in the PhotoState, which saveCroppedImages reads; the
            	// rotation itself runs in a separate task.
            	int rotateTime = photoState.getRotateTimes() + 1;
            	photoState.setRotateTimes(rotateTime);
            	new ChoppedRotateTask(this).execute();
                return true;
            case R.id.action_switch:
            	hasUnsavedChanges = true;
            	PhotoState photoState2 = photoStates.get(currentIndex);
            	
            	// Turning black-and-white on hands the displayed bitmap to a separate task.
            	// Turning it off shows the unprocessed grayBitmaps copy through showBitmap, which
            	// applies the page's stored rotation again.
            	if(!grayscaleOn){
                	photoState2.setChangeColor(true);
                	item.setIcon(getResources().getDrawable(R.drawable.ic_action_bw_on));
                	new ChoppedBitmapTask(ChoppedImagePreviewActivity.this).execute(displayBitmaps.get(currentIndex));
                	grayscaleOn = true;
                	grayscaleStates.put(currentIndex, true);
                } else {
                	photoState2.setChangeColor(false);
                	item.setIcon(getResources().getDrawable(R.drawable.ic_action_bw_off));
                	grayBitmap = grayBitmaps.get(currentIndex);
                	showBitmap(grayBitmap);
                	grayscaleOn = false;
                	grayscaleStates.put(currentIndex, false);
                }
        		photoStates.set(currentIndex, photoState2);
        		return true;
            case R.id.action_edit:
            	// Blocks repeated launches until onResume clears the flag. Before the edit screen
            	// starts, the per-page maps are copied into the arrays that onCreate reads back
            	// when it returns. The thread-pool executor keeps the launch from waiting behind
            	// other tasks on the default serial executor.
            	if(!editInProgress) {
            		editInProgress = true;
            		rotateCounters.clear();
            		for(int i = 0;i < photoRowItems.size(); i++) {
                		savedGrayStates[i] = grayscaleStates.get(i);
                		rotateStates[i] = rotatedFlags.get(i);
                		rotateCounters.add(rotateCounts.get(i));
                	}
                    new ProcessImageLaunchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
                    // reset the current photo state to default
                	PhotoState photoState3 = photoStates.get(currentIndex);
                	photoState3.setChangeColor(false);
                	photoState3.setRotateTimes(0);
                	photoStates.set(currentIndex, photoState3);
            	}
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// updateTitle sets currentIndex first, so the lookup below reads the newly selected page.
		updateTitle(position);
		if(!grayscaleStates.get(currentIndex)) {
			grayscaleOn = false;
			switchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_bw_off));
		} else {
			grayscaleOn = true;
        	switchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_bw_on));
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		// Returning from the edit screen, or any other resume, allows the edit action to run
		// again.
		editInProgress = false;
		super.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	 // The top of the content view marks where the area under the action bar begins;
    	 // addScaledBitmap subtracts it from the display height.
    	 contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    	 super.onWindowFocusChanged(hasFocus);
  	}
}
