package com.obmemex.bizproductivitytool.scanner;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

/**
 * Shows a transformed scan image scaled to fit the screen, with redo, save and rotate buttons
 * wired to listeners that receive this activity. The bitmap field is loaded from
 * transformedImagePath in onCreate, replaced by a rotated copy in rotateImage, recycled in
 * onPause, onStop and onDestroy, and reloaded in onResume once recycled. displayBitmap shows a
 * scaled version, leaving the bitmap field at its loaded size.
 */
public class TransformedImagePreviewActivity extends SherlockActivity {

	Bitmap bitmap;
	String groupName = "";
	long groupId = 0;
	ArrayList photoRowItems = null;

	int editScan;
	String transformedImagePath;
	private ImageView previewView;
	private Button redoButton;
	private Button saveButton;
	private Button rotateButton;

	/**
	 * Builds a new bitmap through the rotation matrix and displays it; with 90 or -90 degrees the
	 * width and height swap.
	 */
	void rotateImage(int degrees) {

		Logger.logDebugWithTag("Image", "w=" + bitmap.getWidth() + " ;h=" + bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		Logger.logDebugWithTag("Image", "w=" + bitmap.getWidth() + " ;h=" + bitmap.getHeight());
		bitmap = rotatedBMP;
		displayBitmap(bitmap);
	}

	public void displayBitmap(Bitmap bmp) {

		int scaledWidth;
		int scaledHeight;
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		Logger.logDebugWithTag("-->TransformedImagePreviewActivity", "TransformedImage: w=" + w + " ;h=" + h);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The usable area is the screen minus 100 px in width and 400 px in height; a 1080 by 1920
		// screen gives 980 by 1520.
		int screenWidth = metrics.widthPixels-100;
		int screenHeight = metrics.heightPixels-400;

		// Height is first scaled for the usable width, which keeps the aspect ratio. Example: w
		// 2000 and h 3000 at width 980 give a height of 1470.
		scaledHeight = screenWidth * h / w;
		scaledWidth = screenWidth;
		// Narrower images keep their own width, and the next check then caps the height. Example:
		// w 500 and h 800 at width 980 give a height of 1568, which is cut to 800, so the image
		// shows at native size.
		if (w < screenWidth) {
			scaledWidth = w;
		}

		if (scaledHeight > h) {
			scaledHeight = h;
		} else if (scaledHeight > screenHeight) {
			Logger.logDebugWithTag("TransformedImage", "->scale h=" + scaledHeight + " ;screenHeight=" + screenHeight);
			scaledWidth = Math.max(1, scaledWidth * screenHeight / scaledHeight);
			scaledHeight = screenHeight;
		}


		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);

		previewView.setImageBitmap(bmp2);
		previewView.requestLayout();
		previewView.invalidate();
		System.gc();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transformed_image_preview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		transformedImagePath = extras.getString("transformedImagePath");
		groupName = extras.getString("groupName");
		// groupId defaults to 0 when the extra is absent, and groupName is then null.
		groupId = getIntent().getLongExtra("groupId", 0);
		photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");
		Logger.logDebugWithTag("BizProductivityTools", "groupName: " + groupName);
		editScan = getIntent().getIntExtra("edit_scan", 0); // Edit mode

		previewView = (ImageView) findViewById(R.id.transformed_image);
		// load bitmap and display it
		bitmap = BitmapUtil.loadScreenSizedBitmap(this, transformedImagePath);
		displayBitmap(bitmap);

		redoButton = (Button) findViewById(R.id.btnRedo);
		redoButton.setOnClickListener(new BackPressClickListener(this));
		
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new CropConfirmClickListener(this));
		
		rotateButton = (Button) findViewById(R.id.btnRotate);
		rotateButton.setOnClickListener(new RotateLeftClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap.recycle();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, just finishes this activity; other items
		// go to onOptionsItemSelected.
		case android.R.id.home:
			finish();
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
		break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, when the bitmap is not yet recycled, so a
		// reload happens only after onPause or onStop.
		if (bitmap.isRecycled()) {
			bitmap = BitmapUtil.loadScreenSizedBitmap(this, transformedImagePath);
			displayBitmap(bitmap);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bitmap.recycle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bitmap.recycle();
	}
}
