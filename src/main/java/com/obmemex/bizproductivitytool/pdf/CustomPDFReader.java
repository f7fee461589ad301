/*
 * A custom Android view that hosts a page view from the PDF library and either forwards touches to
 * it or, when that view's f() returns 3, hands them to the mode handlers chosen by the status
 * field. In each drawing mode, touches collect screen points in touchPoints or an ink path, and
 * onDraw paints a translucent preview over the page. The matching finish method then takes an ack:
 * 0 enters the mode, 1 writes the shapes onto the pages under their start points, and any other
 * value throws them away. Tapping an annotation selects it (status 100) with selectRect in view
 * coordinates, and clearSelection goes back to prevStatus. Many edits bump changeCount and report
 * it, and the affected page through the callback.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.ComboList;

import java.util.ArrayList;

/**
 * The item-click and dismiss listeners serve the combo and edit popups; the PDF library's listener
 * interface is met by the one-letter a, b, c and d overrides below.
 */
public class CustomPDFReader extends View implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, com.radaee.a.n {

	/**
	 * A touch-down in ink mode removes any pending hideIndicator run from this handler.
	 */
	Handler handler = new Handler();

	/**
	 * Set by open. Several paths call it without a null check (ink touch-up, goToPage,
	 * insertImage, selectLastAnnot, the tap override b and onTouchEvent), so open needs a non-null
	 * callback before touches arrive.
	 */
	PdfReaderCallback callback;
	Document document = null;
	/**
	 * Built in open, with its class chosen by Global.l, and released in release; nearly every
	 * method assumes it is set.
	 */
	com.radaee.a.j pdfView = null;
	private Context context;

	/**
	 * The annotation most recently picked by a tap or lookup; shared by selection, the dialogs,
	 * onDismiss, processAnnot and deleteAnnot.
	 */
	com.radaee.pdf.g annot = null;
	private com.radaee.a.m hitSpot = null;
	/**
	 * Page view under the last tap; selection code re-renders it and reports its l() to the
	 * callback after an edit.
	 */
	com.radaee.a.c hitView = null;
	com.radaee.a.c pageAnnots = null;

	private PopupWindow editPopup = null;
	private PopupWindow comboPopup = null;

	/**
	 * Zero-based index of the shown page, updated by the position callback a(m) and used by image
	 * insertion and last-annotation lookups.
	 */
	private int pageIndex = 0;
	/**
	 * Read in onDismiss: 1 means the text edit popup was in use and 2 the combo list; reset to 0
	 * afterwards.
	 */
	private int popupAction = 0;
	/**
	 * Mode code: 0 idle, 1 toggled by toggleMarkMode, 2 ink, 3 rectangles, 4 ovals, 5 note taps, 6
	 * lines, 7 text boxes, 100 an annotation selected.
	 */
	private int status = 0;
	/**
	 * Status that clearSelection returns to; 100 there means the selection started from idle, so
	 * the view returns to status 0.
	 */
	private int prevStatus = 0;
	/**
	 * Counter passed to onPageIndexUpdated after edits; selectLastAnnot overwrites it with the
	 * removed annotation's index.
	 */
	int changeCount = 0;
	/**
	 * Page asked for by scrollToPage before the page view could jump; onSizeChanged applies it
	 * once and resets it to -1.
	 */
	private int pendingPage = -1;

	private int highlightColor;
	private int underlineColor;
	private int strikeColor;
	int textboxColor;
	
	/**
	 * Combo row chosen by onItemClick, or -1 for none; onDismiss applies it only when it is not
	 * negative.
	 */
	private int selectedIndex = -1;
	private boolean continuous = false, inkFinished = false;

 	/**
 	 * Flat list of gestures, four floats each: start x, start y, end x, end y in view pixels. Each
 	 * touch-down grows it by four, and moves rewrite only the last end point.
 	 */
 	float[] touchPoints; 	
 	/**
 	 * Touch-down point in selection mode; drag offsets are measured from it.
 	 */
 	private float downX, downY;

 	//Ink
	Ink ink; private com.radaee.a.c inkView;
	/**
	 * Page of inkView, taken again on each ink touch-down; ink and inkView hold the stroke being
	 * built and the page view it started on.
	 */
	private Page inkPage;

 	/**
 	 * Last point added to inkPath; addInkPoint measures the 3-pixel movement threshold from here.
 	 */
 	private float lastX, lastY;
  	private Path inkPath;
 	
 	//EditBox
 	private float spaceWidth, lineHeight,
 		   avgCharWidth, boxWidth, 
 		   boxHeight, smallBoxWidth, smallBoxHeight,
 		   tinyBoxWidth, tinyBoxHeight;
 	
 	//Annotation
 	private float[] selectRect, dragRect;
 	  
    private boolean annotsVisible = true, editShowing = false;
      
    /**
     * inkColors, inkWidths and inkPaths are parallel: inkPaths[i] was drawn with inkColors[i] and
     * inkWidths[i]. The colour and width lists also hold one extra entry for the stroke still in
     * progress, so they run one longer than inkPaths.
     */
    private ArrayList annotList = new ArrayList();
    private ArrayList inkColors = new ArrayList();
    private ArrayList inkWidths = new ArrayList();
    private ArrayList inkPaths = new ArrayList();

    /**
     * Indexed by setTextiSize with size/2-3, so text sizes 6 to 23 pick divisors 0 to 8; the
     * screen width over the divisor gives the text zoom.
     */
    private float[] sizeDivisors = 
    	 new float[]{88f, 68f, 54f, 45f, 39f, 34f, 31f, 28f, 25f};
    
    /**
     * One width per character class in measureText, filled by setEditContent.
     */
    private float[] charWidths = new float[16];
    
    /**
     * Scale applied once in onSizeChanged when it is not negative, then reset to -1.
     */
    private float pendingScale = -1f;
    
    int textSize = 6;

    /**
     * False while onDraw runs and true once the page view has drawn into the canvas.
     */
    boolean drawn = false;

    Runnable hideIndicator = new HideIndicatorRunnable(this);
    Dialog indicator = null;
    boolean indicatorShown = false;


	/**
	 * Popups are inflated once and reused; brush colours come from resources; Global.c, Global.d
	 * and Global.l get their starting values; and the text metrics are computed for size 14 so
	 * that text layout can run before any size is chosen.
	 */
	public CustomPDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundColor(Color.LTGRAY);

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		editPopup   = new PopupWindow(inflater.inflate(R.layout.pop_edit, null));
		comboPopup = new PopupWindow(inflater.inflate(R.layout.pop_combo, null));
		editPopup.setOnDismissListener(this);
		comboPopup.setOnDismissListener(this);
		editPopup.setFocusable(true); editPopup.setTouchable(true);
		// One empty drawable is shared as the background of both popups, which on Android lets a
		// touch outside a popup dismiss it and so reach onDismiss.
		BitmapDrawable bmpd = new BitmapDrawable();
		editPopup.setBackgroundDrawable(bmpd);
		comboPopup.setFocusable(true); comboPopup.setTouchable(true);
		comboPopup.setBackgroundDrawable(bmpd);

		highlightColor = getResources().getColor(R.color.brush_yellow);
		underlineColor = getResources().getColor(R.color.brush_blue);
		strikeColor = getResources().getColor(R.color.brush_red);
		textboxColor = getResources().getColor(R.color.brush_blue);
		
		// The colour int is turned into a hex string and parsed back, keeping the alpha byte as
		// the first two digits.
		Global.c = Color.parseColor("#"+Integer.toHexString(getResources().getColor(R.color.brush_blue)));
		Global.d = AppConstants.INK_WIDTH;
		// Global.l picks the page view class in open; with 3, open takes the branch that builds a
		// flag per page.
		Global.l = 3;
		
		setTextiSize(14);
	}
	
	/**
	 * Estimates the average glyph width of txt. Each ASCII character is counted in one of 16 width
	 * classes, and any character at or above 127 is counted at spaceWidth. The total is divided by
	 * the full length, newlines included, and multiplied by scale. Example with size 14 on a
	 * 1080-pixel screen (z about 27.69): "Hi" uses class 8 (about 20.09) and class 4 (about 6.65),
	 * giving (20.09+6.65)/2 = 13.37 times scale. An empty string gives 0/0, so NaN. The result is
	 * also left in avgCharWidth.
	 */
	private float measureText(String txt, float[] box, float scale) {
		char[] cs = txt.toCharArray();
		int[] widths = new int[16]; int ii, l = cs.length;
		avgCharWidth = 0f; int spaces = 0;
		for (ii=0; ii < cs.length; ii++) {
			if (cs[ii] == '\n') continue;
			else if (cs[ii] < 127) {
				if (cs[ii] == 'c' | cs[ii] == 'z') widths[1]++;
				else if (cs[ii] == 'r') widths[2]++;
				else if (cs[ii] == 'f' | cs[ii] == 't' | cs[ii] == ' ' | cs[ii] == ',' 
						| cs[ii] == '.' | cs[ii] == ';'| cs[ii] == ':'| cs[ii] == '\''
						| cs[ii] == '(' | cs[ii] == ')' | cs[ii] == '!') widths[3]++;
				else if (cs[ii] == 'i' | cs[ii] == 'j' | cs[ii] == 'l') widths[4]++;
				else if (cs[ii] == 'm') widths[5]++;
				else if (cs[ii] == 'w') widths[6]++;
				else if (cs[ii] == 'b' | cs[ii] == 'd' | cs[ii] == 'h' | cs[ii] == 'n' 
						| cs[ii] == 'o' | cs[ii] == 'p' | cs[ii] == 'q' | cs[ii] == 'u') widths[7]++;
				else if (cs[ii] == 'G' | cs[ii] == 'D' | cs[ii] == 'H' | cs[ii] == 'U') widths[8]++;
				else if (cs[ii] == 'A' | cs[ii] == 'B' | cs[ii] == 'C' | cs[ii] == 'K' 
						| cs[ii] == 'R' | cs[ii] == 'V') widths[9]++;
				else if (cs[ii] == 'E' | cs[ii] == 'P' | cs[ii] == 'S' | cs[ii] == 'T' 
						| cs[ii] == 'X' | cs[ii] == 'Y' | cs[ii] == 'Z') widths[10]++;
				else if (cs[ii] == 'F' | cs[ii] == 'L') widths[11]++;
				else if (cs[ii] == 'I') widths[12]++;
				else if (cs[ii] == 'J') widths[13]++;
				else if (cs[ii] == 'M' | cs[ii] == 'W') widths[14]++;
				else if (cs[ii] == 'N' | cs[ii] == 'O' | cs[ii] == 'Q') widths[15]++;
				else widths[0]++;
			} else spaces++;
		}
		// widths[x] holds how many characters fell into class x; each count is weighted by that
		// class's width.
		for (int x = 0; x < widths.length; x++)
			avgCharWidth += charWidths[x] * widths[x];
					
		avgCharWidth += spaceWidth * spaces;
		avgCharWidth /= l;

		avgCharWidth *= scale;
		return avgCharWidth;
	}

	/**
	 * The result is a width in pixels, not a count. The number of characters that fit in half of
	 * width*scale, rounded up, is capped at the text length and multiplied by the average
	 * character width. Example: width 400, scale 1, average 10 gives 20 characters; a 12-character
	 * line caps that at 12, so the result is 120.
	 */
	private int calcMaxChars(String txt, int width, float[] pgBox, float scale) {
		measureText(txt, pgBox, scale);
		int iW = 0;

		//make room for the text displayed for the last line
		if (width*scale/2f%avgCharWidth == 0)
			iW = (int) (width*scale/2f/avgCharWidth);
		else { iW = (int) (width*scale/2f/avgCharWidth)+1; }

		// Since textMaxChars equals the length, the first test below can never pass, and the
		// second only lowers iW to the text length.
		int textMaxChars = txt.length();
		
		if (txt.length() > textMaxChars && txt.length() < iW )
			iW = txt.length();
		else if ( txt.length() < iW ) iW = textMaxChars;
		
		int maxChars = (int)(iW * avgCharWidth); return maxChars;
	}

	/**
	 * Draws the selected annotation's outline in translucent black, only in selection status 100.
	 */
	private void drawSelectionRect(Canvas canvas) {
		if (status != 100) return;
		Paint textRectBorder = new Paint();
		textRectBorder.setStyle(Paint.Style.STROKE);
		textRectBorder.setStrokeWidth(2);
		textRectBorder.setARGB(128, 0, 0, 0);
		canvas.drawRect(selectRect[0], selectRect[1], selectRect[2], selectRect[3], textRectBorder);
	}

	/**
	 * Handles touches only in status 2 and returns false otherwise, so onTouchEvent tries the next
	 * handler. inkPath must already exist, which finishInk(0) ensures, because touch-down calls
	 * moveTo on it.
	 */
	private boolean handleInkTouch(MotionEvent e) {
	    boolean result = true;
	      
		if (status == 2) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				if (handler != null) handler.removeCallbacks(hideIndicator);
				inkFinished = false;
				// The stroke width is the global ink width times the page view's e() value, so it
				// is compared again on each touch-down to notice a change.
				float zoom = Global.d * pdfView.e();
				com.radaee.a.m spot = pdfView.b((int)e.getX(), (int)e.getY());
				this.inkView = pdfView.a(spot.a);
				inkPage = inkView.k();
				// The first stroke of a session creates the Ink and records its colour and width,
				// leaving inkPaths one shorter than the other lists.
				if (inkColors.size() == 0) {
					this.ink = new Ink(zoom);
					inkColors.add(Global.c);
					inkWidths.add(zoom);
				} else {
			    	Matrix torg;
			          boolean updateInk = false;
			          
					int ii = inkColors.size()-1;
					
					// The lists hold boxed values, so equals compares the numbers; a change in
					// either colour or width starts a new segment.
					if (!inkColors.get(ii).equals(Global.c)) updateInk=true;
					if (!inkWidths.get(ii).equals(zoom)) updateInk=true;
					
					// On a change, the current ink goes to inkPage.a with the page offsets
					// negated. Its path is archived with the colour and width, a new colour and
					// width entry is added for the next stroke, and a fresh Ink and Path replace
					// the old ones.
					if (updateInk) {
						torg = inkView.r();
					    	inkPage.a( torg, ink, -inkView.c(pdfView.k()), -inkView.d(pdfView.l()) );
					    	torg.a();
					    	inkColors.add(Global.c);
					    	inkWidths.add(zoom);
					    	inkPaths.add(inkPath);
					    	ink.a();
					    	ink = new Ink(zoom);
					    	inkPath = new Path();
			          }
				}
				// Stroke points are sent both to the Ink and to inkPath, which onDraw paints after
				// a segment is archived.
				inkPath.moveTo(e.getX(), e.getY());
				lastX = e.getX(); lastY = e.getY();
				ink.a(e.getX(), e.getY()); break;
			case MotionEvent.ACTION_MOVE :
				ink.b(e.getX(), e.getY());	
				addInkPoint(e.getX(), e.getY()); break;	        
			// Only a finished stroke counts as a change and is reported; a cancelled one ends the
			// stroke without a notice.
			case MotionEvent.ACTION_UP :			
		 		inkFinished = true;
				ink.c(e.getX(), e.getY());
				changeCount++;
				callback.onPageIndexUpdated(changeCount); break;
			case MotionEvent.ACTION_CANCEL:
				inkFinished = true;
				ink.c(e.getX(), e.getY()); break;
			}
			invalidate();
		} else result = false;
		
		return result;
	}

	// Lets the text annotation listener lay out the entered text.
	static float[] layoutTextFor(CustomPDFReader reader, float[] pageBox, float scale, String editText, int width) {
		return reader.layoutText(pageBox, scale, editText, width);
	}

	/**
	 * showBox is the same array as pageBox, so the caller's box is changed in place. When
	 * needsWrap finds no overflow, the box comes back as given. Otherwise the right edge is set to
	 * the left edge plus the widest line's width from calcMaxChars plus padding, and the bottom is
	 * pushed down by each counted line beyond maxLines. Example: box height 100 with
	 * lineHeight*scale 30 gives maxLines 3; five counted lines move the bottom down 60.
	 */
	private float[] layoutText(float[] pageBox, float scale, String editText, int width) {
		float[] showBox = pageBox;
		
		String[] temp = editText.split("\n");
		int maxLines = (int)((pageBox[3]-pageBox[1])/(lineHeight*scale));
		
		int maxChars = 0, ii, imLen;
		ArrayList lineH = new ArrayList();
		if (this.needsWrap(editText, pageBox, scale)) {
			for (ii = 0; ii < temp.length; ii++) {
				imLen = calcMaxChars(temp[ii], width, pageBox, scale)+1;
				avgCharWidth = measureText(temp[ii], pageBox, scale);
				lineH.add(avgCharWidth);
				// Keeps the widest line's width plus 4 pixels of padding.
				if (imLen > maxChars) maxChars = imLen+4;
			}
			
			int lineNum = 0, maxCharsI = 0;
			for (ii = 0; ii < temp.length; ii++) {
				// An empty line still takes one line of height.
				if (temp[ii].length() == 0) { lineNum++; continue; }
				// Turns the widest pixel width into a character count for this line, using this
				// line's own average width.
				maxCharsI = (int) (maxChars/(Float) lineH.get(ii));
				// A line just one character longer than the limit gets the width of one more
				// character added to the box, so it stays on one line.
				if (temp[ii].length()-1 == maxCharsI) {
					maxCharsI = temp[ii].length();
					maxChars += (Float) lineH.get(ii);
				}
				lineNum += lineCount(temp[ii], maxCharsI);
			}
			
			showBox[2] = showBox[0] + maxChars;
			showBox[3] = showBox[3] + (lineNum-maxLines)*lineHeight*scale;
		}
		return showBox;
	}

	/**
	 * Rounds up the number of lines: 25 characters at 10 per line gives 3, and 20 gives 2. The
	 * integer division has already dropped the fraction, so round does not change it. A defMax of
	 * 0 throws ArithmeticException.
	 */
	private int lineCount(String txt, int defMax) {
		if (txt.length()%defMax == 0) return (txt.length()/defMax);
		else return Math.round(txt.length()/defMax)+1;
	}

	/**
	 * Previews each rectangle gesture in status 3. Start and end corners are sorted so a drag in
	 * any direction draws, and the fill is inset 1.5 pixels inside the 3-pixel border.
	 */
	private void drawBoxes(Canvas canvas) {
		if (status != 3) return;
		if (touchPoints != null) {
			int ss = touchPoints.length;
			Paint rectBorder = new Paint();
			Paint rectFill = new Paint();
			rectBorder.setStyle(Paint.Style.STROKE);
			rectBorder.setStrokeWidth(3);
			rectBorder.setARGB(128, 255, 0, 0);
			rectFill.setStyle(Paint.Style.FILL);
			rectFill.setARGB(128, 0, 0, 255);
			for (int ii = 0; ii < ss; ii+=4) {
				float[] rect = new float[4];
				if(touchPoints[ii] > touchPoints[ii+2]) {
                 	  rect[0] = touchPoints[ii+2];
                       rect[2] = touchPoints[ii];
				} else {
					rect[0] = touchPoints[ii]; rect[2] = touchPoints[ii+2];
				}
				if (touchPoints[ii+1] > touchPoints[ii+3]) {
					rect[1] = touchPoints[ii+3]; rect[3] = touchPoints[ii+1];
				} else {
					rect[1] = touchPoints[ii+1]; rect[3] = touchPoints[ii+3];
				}
				canvas.drawRect(rect[0], rect[1], rect[2], rect[3], rectBorder);
				canvas.drawRect(rect[0]+1.5f, rect[1]+1.5f, rect[2]-1.5f, rect[3]-1.5f, rectFill);
			}
		}
	}

	/**
	 * Status 3 only. A touch-down appends a segment that starts and ends at the touch point,
	 * copying the old points into a longer array. Moves, lifts and cancels write the last
	 * segment's end point at indices length-2 and length-1, so they depend on an earlier
	 * touch-down.
	 */
	private boolean handleBoxTouch(MotionEvent e) {		
		boolean bool = false;
		if (status != 3) return bool;
		
		int ii = 0; bool = true;
		if (touchPoints != null) ii = touchPoints.length;
		
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN :
			float[] temp = new float[ii+4];
			for (int jj = 0; jj < ii; jj++) temp[jj] = touchPoints[jj];
			temp[ii+0] = e.getX(); temp[ii+1] = e.getY();
			temp[ii+2] = e.getX(); temp[ii+3] = e.getY();
			touchPoints = temp; break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		case MotionEvent.ACTION_MOVE :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		}
		invalidate(); return bool;
	}

	/**
	 * Returns true when txt, broken at newlines and at maxChars per line, needs more lines than
	 * the box holds at lineHeight*scale. Example: box 200 by 100, average width 10 and line height
	 * 30 give 20 characters and 3 lines. A 45-character line needs 3 lines, which is not more than
	 * 3, so the result is false.
	 */
	private boolean needsWrap(String txt, float[] pgBox, float scale) {
		boolean b = false;
		avgCharWidth = measureText(txt, pgBox, scale);
		// A box narrower than one average character gives 0 here, and the modulo below then throws
		// ArithmeticException.
		int maxChars = (int)((pgBox[2]-pgBox[0])/avgCharWidth);
		int maxLines = (int)((pgBox[3]-pgBox[1])/(lineHeight*scale));
		String[] words, lines = txt.split("\n"); int numLines = 0;
		for (int i = 0; i < lines.length; i++) {
			int count = lines[i].length();
			// When characters are narrower than a space, any single word longer than a line
			// returns true at once.
			if (avgCharWidth < spaceWidth) {
				words = lines[i].split(" ");
				for (int j = 0; j < words.length; j++)
				  if (words[j].length() > maxChars) return true;
			}
			if (count%maxChars == 0) numLines += count/maxChars;
			else numLines += count/maxChars + 1;
		}
		if (numLines > maxLines) b = true;
		return b;
	}

	/**
	 * Previews each line gesture from its start to its end point in status 6.
	 */
	private void drawLines(Canvas canvas) {
		if (status != 6) return;
		if (touchPoints != null) {
			int ss = touchPoints.length;
			Paint linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(3);
			linePaint.setARGB(128, 255, 0, 0);
			for (int ii = 0; ii < ss; ii+=4)
				canvas.drawLine(touchPoints[ii], touchPoints[ii+1], touchPoints[ii+2], touchPoints[ii+3], linePaint);
		}
	}

	/**
	 * Same point recording as handleBoxTouch, but for status 4.
	 */
	private boolean handleOvalTouch(MotionEvent e) {
		boolean bool = false;
		if (status != 4) return bool;
		int ii = 0; bool = true;
		if (touchPoints != null) ii = touchPoints.length;
		
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN :
			float[] temp = new float[ii+4];
			for (int jj = 0; jj < ii; jj++) temp[jj] = touchPoints[jj];
			temp[ii+0] = e.getX(); temp[ii+1] = e.getY();
			temp[ii+2] = e.getX(); temp[ii+3] = e.getY();
			touchPoints = temp;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		case MotionEvent.ACTION_MOVE :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		}
		invalidate(); return bool;
	}

	/**
	 * Previews oval gestures in status 4, using the sorted corners as the bounding rectangle and
	 * the same inset fill as the rectangles.
	 */
	private void drawOvals(Canvas canvas) {
		 if( status != 4 ) return;
		    if (touchPoints != null) {
		    	float[] temp = touchPoints;
				int ss = touchPoints.length;
				Paint rectBorder = new Paint();
				Paint rectFill = new Paint();
				rectBorder.setStyle(Paint.Style.STROKE);
				rectBorder.setStrokeWidth(3);
				rectBorder.setARGB(128, 255, 0, 0);
				rectFill.setStyle(Paint.Style.FILL);
				rectFill.setARGB(128, 0, 0, 255);
				for (int ii = 0; ii < ss; ii+=4) {
					float[] rect = new float[4];
                    if(temp[ii] > temp[ii+2]) {
						rect[0] = temp[ii+2];
						rect[2] = temp[ii];
					} 
					else {
						rect[0] = temp[ii]; rect[2] = temp[ii+2];
					}
					if(temp[ii+1] > temp[ii+3]) {
						rect[1] = temp[ii+3]; rect[3] = temp[ii+1];
					} 
					else {
						rect[1] = temp[ii+1]; rect[3] = temp[ii+3];
					}					
					RectF box = new RectF();
					box.left = rect[0];
					box.top = rect[1];
					box.right = rect[2];
					box.bottom = rect[3];
					canvas.drawOval(box, rectBorder);
					box.left += 1.5f;
					box.top += 1.5f;
					box.right -= 1.5f;
					box.bottom -= 1.5f;
					canvas.drawOval(box, rectFill);
				}
		    }
	}

	/**
	 * Status 100 only. A touch-down strictly inside selectRect starts a drag by copying it into
	 * dragRect; a touch-down anywhere else sets dragRect to null. Every lift or cancel then ends
	 * the selection, whether or not anything moved.
	 */
	private boolean handleSelectTouch(MotionEvent e) {
	    boolean ret = true;
	    if (status != 100) return false;
  	    switch (e.getActionMasked()) {
  	    case MotionEvent.ACTION_DOWN :
  	    	downX = e.getX();
  	    	downY = e.getY();
  	    	if (downX > selectRect[0] && downY > selectRect[1] && 
  	    		downX < selectRect[2] && downY < selectRect[3]) {
  	    		dragRect = new float[4];
  	    		dragRect[0] = selectRect[0];
  	    		dragRect[1] = selectRect[1];
  	    		dragRect[2] = selectRect[2];
  	    		dragRect[3] = selectRect[3];
  	    	} else {
  	    		dragRect = null; 
  	    	} break;
  	    case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP :
          if( dragRect != null ) {
          	float x = e.getX();
          	float y = e.getY();          	
          	// The rectangle moves by the offset from the touch-down point: down at (50,60) and up
          	// at (70,65) shifts it 20 right and 5 down.
          	selectRect[0] = dragRect[0] + x - downX;
          	selectRect[1] = dragRect[1] + y - downY;
          	selectRect[2] = dragRect[2] + x - downX;
          	selectRect[3] = dragRect[3] + y - downY;
            
  	        // Converts back to page space. Screen bottom becomes page y1 and screen top becomes
  	        // y2, the reverse of the mapping in the tap override b, as PDF y grows upward.
  	        dragRect[0] = hitView.a( selectRect[0], pdfView.k() );
  	        dragRect[1] = hitView.b( selectRect[3], pdfView.l() );
  	        dragRect[2] = hitView.a( selectRect[2], pdfView.k() );
  	        dragRect[3] = hitView.b( selectRect[1], pdfView.l() );
  	        annot.a( dragRect[0], dragRect[1], dragRect[2], dragRect[3] );
  	        
            pdfView.a( hitView );
            if(callback!=null) callback.onPageRemoved(hitView.l());
          }
          clearSelection(); break;
        case MotionEvent.ACTION_MOVE :
          if( dragRect != null ) {
          	float x = e.getX();
          	float y = e.getY();          	
          	selectRect[0] = dragRect[0] + x - downX;
          	selectRect[1] = dragRect[1] + y - downY;
          	selectRect[2] = dragRect[2] + x - downX;
          	selectRect[3] = dragRect[3] + y - downY;
          } break;
      }
      invalidate();
	    return ret;
	}

	private boolean handlePolylineTouch(MotionEvent e) {
		boolean bool = false;
		if (status != 6) return bool;
		int ii = 0; bool = true;
		if (touchPoints != null) ii = touchPoints.length;
		
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN :
			float[] temp = new float[ii+4];
			for (int jj = 0; jj < ii; jj++) temp[jj] = touchPoints[jj];
			temp[ii+0] = e.getX(); temp[ii+1] = e.getY();
			temp[ii+2] = e.getX(); temp[ii+3] = e.getY();
			touchPoints = temp; break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		case MotionEvent.ACTION_MOVE :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		}
		invalidate(); return bool;
	}

	/**
	 * Status 5 only, and only the lift does anything; other actions are still reported as handled.
	 * The lift finds the page under the point, asks it for an annotation there, passes 1 to e() on
	 * any hit, re-renders the page and reports the change.
	 */
	private boolean handleAnnotationTap(MotionEvent e) {
		boolean bool = false;
		if (status != 5) return bool;

		bool = true;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		com.radaee.a.m spot = pdfView.b((int)e.getX(), (int)e.getY()); 
		com.radaee.a.c hitPage = pdfView.a( spot.a );
		Page page = hitPage.k();
		if( page == null ) return bool;
		
		float[] pt = { spot.b, spot.c };
		// The point is first converted by page.b before the lookup, as a screen point is not given
		// directly to page.a.
		page.b(pt);
		annot = page.a(pt[0], pt[1]);
		if (annot != null) annot.e(1);
		pdfView.a(hitPage);
		
		if (callback != null) { 
			callback.onPageRemoved(hitPage.l());
			changeCount++;
			callback.onRefresh();
			callback.onPageIndexUpdated(changeCount);
		} break;
		}
		return bool;
	}

	/**
	 * Status 7 records rectangles like handleBoxTouch. On the lift, it opens one text dialog for
	 * each recorded segment, with the segment's box fitted by fitBox, and its OK listener gets the
	 * box, scale, matrix and page it needs to add the text.
	 */
	private boolean handleEditTouch(MotionEvent e) {
		boolean bool = false;
		if (status != 7) return bool;
		int ii = 0;	bool = true;
		if (touchPoints != null) ii = touchPoints.length;
		
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN :
			float[] temp = new float[ii+4];
			for (int jj = 0; jj < ii; jj++) temp[jj] = touchPoints[jj];
			temp[ii+0] = e.getX(); temp[ii+1] = e.getY();
			temp[ii+2] = e.getX(); temp[ii+3] = e.getY();
			touchPoints = temp; break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY();
			if (touchPoints != null) {
				ii = touchPoints.length;
				AnnotationCollector ac = new AnnotationCollector(this, ii);
				for (int jj = 0; jj < ii; jj+=4) {
					com.radaee.a.m spot = pdfView.b((int)touchPoints[jj], (int)touchPoints[jj+1]);
					com.radaee.a.c hitPage = pdfView.a(spot.a);
					Page page = hitPage.k(); if( page == null) continue;
					Matrix mat = hitPage.c(pdfView.k(), pdfView.l());
					float[] rect = new float[4];
					
			          if(touchPoints[jj] > touchPoints[jj+2]) {
			        	  rect[0] = touchPoints[jj+2];
		                  rect[2] = touchPoints[jj];
		              } 
		              else {
		            	  rect[0] = touchPoints[jj]; 
		                  rect[2] = touchPoints[jj+2];
		              }
			          if(touchPoints[jj+1] > touchPoints[jj+3]) {
		                  rect[1] = touchPoints[jj+3]; 
		                  rect[3] = touchPoints[jj+1];
		              } 
		              else {
		                  rect[1] = touchPoints[jj+1]; 
		                  rect[3] = touchPoints[jj+3];
		              }
					// Scale is the page view's p() value divided by the screen width less 2
					// pixels.
					float scale = hitPage.p() * 1f / (this.getResources().getDisplayMetrics().widthPixels - 2);
					float arr[] = fitBox(rect, scale);
					
					Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
					dialog.setContentView(R.layout.custom_dialog_edit_box);			

					final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.x = 0; lp.y = 0; lp.alpha = 1f;
					Display d = ((WindowManager) this.getContext()
							       .getSystemService(Context.WINDOW_SERVICE))
						           .getDefaultDisplay(); int screenW = d.getWidth();
		            // The dialog takes 93% of the screen width: 1080 pixels gives 1004.
		            lp.width = (int)(screenW - (screenW * .07)); lp.height = WindowManager.LayoutParams.WRAP_CONTENT;			
					dialog.show();
					
					EditText e_title = (EditText)dialog.findViewById(R.id.edit_txt_content);
					Button btnOK = (Button)dialog.findViewById(R.id.btn_ok);
					Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
					
					btnOK.setOnClickListener(new TextAnnotationClickListener(this, e_title, arr, scale, screenW, mat, page, ac, hitPage, dialog));
					btnCancel.setOnClickListener(new CancelAnnotationListener(this, dialog));
					dialog.setCanceledOnTouchOutside(false);

				}
			}
			break;
		case MotionEvent.ACTION_MOVE :
			touchPoints[ii-2-0] = e.getX();
			touchPoints[ii-2+1] = e.getY(); break;
		}
		invalidate(); return bool;
	}

	/**
	 * Derives all text box metrics from the zoom z. Lower-case classes 0 to 7 scale from z*6/12.5,
	 * and classes 8 to 15 from boxWidth/9.375 (about 0.725z). With z = 27.69: boxWidth 188.3,
	 * boxHeight 38.8, lineHeight 33.2, class 0 about 13.29 and class 8 about 20.09.
	 */
	private void setEditContent(float z) {
		boxHeight = 1.4f * z;
		boxWidth = 6.8f * z;
		smallBoxWidth = 4.2f * z;
		smallBoxHeight = 2f *z;
		tinyBoxWidth = (int)(2.6 * z);
		tinyBoxHeight = 3f *z;
		lineHeight = 1.2f *z;
		spaceWidth = 0.95f* z;
		float maxCharW = (float)(z * 6.0 / 12.5);
		charWidths[0] = maxCharW;
		charWidths[1] = maxCharW*9f/10f;
		charWidths[2] = maxCharW*8f/10f;
		charWidths[3] = maxCharW*7f/10f;
		charWidths[4] = maxCharW/2f;
		charWidths[5] = 10.2f*maxCharW/6f;
		charWidths[6] = maxCharW*10f/7f;
		charWidths[7] = maxCharW*10f/9f;

		maxCharW = (float)(boxWidth*1.0/9.375);
		charWidths[8] = maxCharW; 
		charWidths[9] = maxCharW*9f/10f;
		charWidths[10] = maxCharW*8f/10f;
		charWidths[11] = maxCharW*7f/10f;
		charWidths[12] = maxCharW/2f;
		charWidths[13] = 4f*maxCharW/10f;
		charWidths[14] = maxCharW*10f/8f;
		charWidths[15] = maxCharW*10f/9f;
	}

	/**
	 * Renders the first page into a square thumbnail and saves it as JPEG. The page is fitted by
	 * the smaller of the two zoom ratios and centred on white over grey. Example: size 200 with a
	 * 612 by 792 page gives zoom 0.2525, so the page is drawn 154.5 wide starting 22.7 from the
	 * left.
	 */
	public Bitmap generateThumb(String path) {
		Page page0 = document.a(0);
		float w = document.b(0);
		float h = document.c(0);
		int xSize = AppConstants.THUMBNAIL_SIZE, ySize = AppConstants.THUMBNAIL_SIZE;
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(xSize, ySize, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.LTGRAY);
			float zoomX = xSize / w;
			float zoomY = ySize / h;
			float zoom = ( zoomX > zoomY ? zoomY : zoomX );
			if( !page0.a(bmp) ) {
				Canvas canvas = new Canvas(bmp);
				Paint Paint = new Paint();
				Paint.setARGB(255, 255, 255, 255);
				canvas.drawRect((xSize - w * zoom) / 2f, (ySize - h * zoom) / 2f, (xSize + w * zoom) / 2f, (ySize + h * zoom) / 2f, Paint);
				// The negative y scale and an origin at the bottom of the drawn area flip PDF's
				// upward y into bitmap rows.
				Matrix mat = new Matrix( zoom, -zoom, (xSize - w * zoom) / 2f, (ySize + h * zoom) / 2f );
				page0.a(bmp, mat);
				mat.a();
				// When page0.c() reports false, the bitmap is recycled and null is returned, so
				// nothing is saved.
				if( !page0.c() ) { bmp.recycle(); bmp=null; }
			}
		} catch(Exception e) {}
		
		if(bmp!=null) {
			// "/docs/report.pdf" is saved as "/docs/report.jpg"; any other name just gets ".jpg"
			// added.
			if(path.endsWith(".pdf")) {
				path = path.substring(0, path.length()-4);
			}
			BitmapUtil.saveJpeg(bmp, StorageUtil.buildTypePath(222), path + ".jpg");
			Logger.logDebugWithTag("BizProductivityTools",
					"generateThumbImage:: " + path + ".jpg");
		}
		
		return bmp;
	}

	/**
	 * Ends the current mode first, which discards any unsaved shapes, then frees the ink and the
	 * page view and resets the selection and paging state. open calls this before every new
	 * document.
	 */
	public void release() {
		endCurrentMode();
		if( this.ink != null ) {
			this.ink.a();
			this.ink = null;
		}
      	if( this.pdfView != null ) {
      		this.pdfView.b();
      		this.pdfView = null;
      	}
      	if( this.document != null ) {
      		this.document = null;
      	}	
      	status = 0;
      	annot = null; hitSpot = null; hitView = null;
      	selectRect = null; this.inkView = null;
      	touchPoints = null; annotList = null;
      	pageIndex = 0;
	}

	/**
	 * ack 0 enters rectangle mode. ack 1 adds each recorded rectangle to the page under its start
	 * point, using that page view's matrix and the same translucent colours as the preview. It
	 * then re-renders each page gathered in ac and reports it. Any other ack drops the points.
	 * Both ack 1 and the drop return to status 0.
	 */
	public void finishBox( int ack ) {
      if( ack == 0 ) {
    	  status = 3;
          pdfView.c(3);
      } else if( ack == 1) {
          if( touchPoints != null ) {    	    
    	    int ii, len = touchPoints.length;
    	
    	    AnnotationCollector ac = new AnnotationCollector( this, len );
    	      
    	    for(ii =0; ii < len ; ii+=4) {
    	        com.radaee.a.m spot = pdfView.b( (int)touchPoints[ii], (int)touchPoints[ii+1] );
    	        com.radaee.a.c hitPage = pdfView.a(spot.a);
    	        // Segments that start over a page view without a loaded page are skipped.
    	        Page page = hitPage.k(); if( page == null) continue;
    	        Matrix mat = hitPage.c(pdfView.k(), pdfView.l());
    	        float[] rect = new float[4];
    	          if(touchPoints[ii] > touchPoints[ii+2]) {
    	        	  rect[0] = touchPoints[ii+2];
                      rect[2] = touchPoints[ii];
                  } 
                  else {
                	  rect[0] = touchPoints[ii]; 
                      rect[2] = touchPoints[ii+2];
                  }
    	          if(touchPoints[ii+1] > touchPoints[ii+3]) {
                      rect[1] = touchPoints[ii+3]; 
                      rect[3] = touchPoints[ii+1];
                  } 
                  else {
                      rect[1] = touchPoints[ii+1]; 
                      rect[3] = touchPoints[ii+3];
                  }
    	        mat.a(rect); 
    	          page.a(rect, hitPage.e(3f), 0x80FF0000, 0x800000FF); mat.a();
    	        ac.add(hitPage);
    	    }
            for( ii = 0; ii < ac.count; ii++ ) {
                com.radaee.a.c hitPage = ac.annotations[ii];
                    pdfView.a(hitPage);
                if( callback != null ) callback.onPageRemoved( hitPage.l() );
            }
          }
          status = 0;
          touchPoints = null;
          invalidate();
          pdfView.c( 0 );
      } else {
          status = 0;
          touchPoints = null;
          invalidate();
          pdfView.c( 0 );
      }
	}

	@Override
	public void a(Canvas canvas, com.radaee.a.c c1) {
	}

	/**
	 * Reports the page only when it differs from pageIndex, so repeated position updates for one
	 * page give a single onPageChanged.
	 */
	@Override
	public void a(com.radaee.a.m pos) {
		if (callback != null && pos != null) {
			int page = pos.a;
			if (page != pageIndex) {
				pageIndex = page;
				callback.onPageChanged(page);
			}
		}
	}

	/**
	 * Calls release before binding the new document. Global.l chooses the page view class and its
	 * background. The view's current size is passed, and onSizeChanged passes it again once the
	 * view is laid out.
	 */
	public void open(Document doc, boolean isCont, PdfReaderCallback c) {
		this.release();
	    this.callback = c;
		this.document = doc;
		this.continuous = isCont;
		
		int bgcolor;
		
		switch (Global.l) {
		case 1:
			com.radaee.a.r viewV = new com.radaee.a.r(this.getContext());
			viewV.b(continuous);
			this.pdfView = viewV;
			bgcolor = Color.LTGRAY;
			break;
		case 2:
			this.pdfView = new com.radaee.a.o(this.getContext());
			bgcolor = Color.WHITE;
			break;
		case 4:
		case 6:
			com.radaee.a.p viewR90 = new com.radaee.a.p(this.getContext());
			viewR90.a(null, null, continuous);
			this.pdfView = viewR90;
			bgcolor = Color.LTGRAY;
			break;
		case 3:
			com.radaee.a.p viewO = new com.radaee.a.p(this.getContext());
			// One false flag per page of the document, passed in only for this view type.
			boolean[] flags = new boolean[this.document.c()]; int f;
			for (f = 0; f < flags.length; f++) flags[f] = false;
			viewO.a(null, flags, continuous);
			this.pdfView = viewO;
			bgcolor = Color.LTGRAY;
			break;
		default:
			this.pdfView = new com.radaee.a.u(this.getContext());
			bgcolor = Color.LTGRAY;
			break;
		}
		
		pdfView.a(this.document, 2, bgcolor, this);
		pdfView.a(this.getWidth(), this.getHeight());
	}
	
	public void search(String str, boolean nxt, boolean match) {
		this.pdfView.a(str, nxt, match);
	}

	/**
	 * dir 0 goes to the first hit from the shown page on, 1 to the next and -1 to the previous.
	 */
	public void find(int dir) {
		this.pdfView.vFind(dir);
	}

	public void findEnd() {
		this.pdfView.vFindEnd();
	}

	/**
	 * Type 0 highlights, 1 underlines and 2 strikes out the selected text. False when nothing is
	 * selected.
	 */
	public boolean applyMarkup(int type) {
		boolean ret = this.pdfView.vSetSelMarkup(type);
		if (ret && callback != null) {
			changeCount++;
			callback.onPageIndexUpdated(changeCount);
		}
		return ret;
	}

	/**
	 * Renders the page under the view point again and ends any selection, after a mode or a
	 * dialog closed.
	 */
	public void refreshAt(float x, float y) {
		com.radaee.a.m pos = pdfView.b((int) x, (int) y);
		if (pos != null) pdfView.a(pdfView.a(pos.a));
		clearSelection();
		invalidate();
	}

	/**
	 * Shows a short toast when a search finds nothing; a hit needs no message.
	 */
	@Override
	public void a(boolean found) {
		if (!found) {
			Toast.makeText(getContext(),
					context.getResources().getString(R.string.pdf_in_searching_not_found), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true only when the global ink width actually changed, so a caller can skip work for
	 * the same value.
	 */
	public boolean setScaleValue(float scale) {
		if (Global.d == scale) return false;
		else { Global.d = scale; return true; }
	}

	/**
	 * Acts only when idle (status 0): it adds Global.i to the page view's e() value and passes it
	 * with the point. In any mode it returns false.
	 */
	@Override
	public boolean a(float x, float y) {
		if (status != 0) return false;
		else {
			pdfView.a(pdfView.e() + Global.i, x, y);
		}		
		return true;
	}
	
	public boolean checkAccess(Boolean finalSwitch, String obj) {
		if (finalSwitch) return this.document.f();
		else return this.document.d(obj);
	}

	/**
	 * Inserts an image file onto the page at pageIndex, centred and scaled so its longer side
	 * covers 60% of the page's matching dimension. Example: page 612 by 792 with a 1000 by 500
	 * image gives a box from (122.4, 304.2) to (489.6, 487.8).
	 */
	public boolean insertImage(String file, int rotation) {
		Boolean success = false;
		float[] pageBox = new float[4];
		Page page = document.a(pageIndex);
		com.radaee.a.c view = pdfView.a(pageIndex);
		Bitmap tempBmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false; opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		tempBmp = BitmapFactory.decodeFile(file, opts);
		Float pageW = Float.valueOf(document.b(pageIndex));
		Float pageH = Float.valueOf(document.c(pageIndex));
		Float bmpW = Float.valueOf(tempBmp.getWidth());
		Float bmpH = Float.valueOf(tempBmp.getHeight());
		
		// An image larger than the page is decoded again with the largest page ratio as sample
		// size: 2000 by 1000 on 612 by 792 gives 3.27, cast to 3.
		if (bmpW > pageW || bmpH > pageH) {
			Logger.logDebugWithTag( "BizProductivityTools", "-- resize "); 
			float factor = 1.0f;
			float ratioW = bmpW.floatValue() / pageW.floatValue();
			float ratioH = bmpH.floatValue() / pageH.floatValue();			
			factor = Math.max(ratioW, ratioH);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int) factor;
			tempBmp = BitmapFactory.decodeFile(file, options);
		}
		
		if (rotation > 0) {
			Logger.logDebugWithTag( "BizProductivityTools", "postRotate()"); 
			android.graphics.Matrix m = new android.graphics.Matrix();
			m.postRotate(rotation);
			tempBmp = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(), tempBmp.getHeight(), m, true);
		}
		bmpW = Float.valueOf(tempBmp.getWidth());
		bmpH = Float.valueOf(tempBmp.getHeight());
		
	    Float scaleFactor = 1f;
	    Float w, h;
		// A wide image is fitted by width and any other by height, keeping its aspect ratio.
		if (bmpW > bmpH) {
			scaleFactor = (pageW * 0.6f) / bmpW;
			w = (pageW * 0.6f);
			h = bmpH * scaleFactor;
		} else {
			scaleFactor = (pageH * 0.6f) / bmpH;
			h = pageH * 0.6f;
			w = bmpW * scaleFactor;			
		}
	    pageBox[0] = (pageW / 2.0f) - (w / 2.0f);
	    pageBox[1] = (pageH / 2.0f) - (h / 2.0f);
	    pageBox[2] = pageBox[0] + w;
	    pageBox[3] = pageBox[1] + h;
	
	    success = page.a(tempBmp, false, pageBox);	    	
	    tempBmp.recycle();
	    if (success) {
			  if (view != null) pdfView.a(view);
			  changeCount++;
			  callback.onPageIndexUpdated(changeCount);
		  }
	    return success;
	}

	/**
	 * Enlarges a drawn text box, in place, to a minimum size for its shape, keeping the top-left
	 * corner, then pulls it onto the screen. The width to height ratio picks the case: 6 or more
	 * gives 1, 1 to 6 gives 2, and below 1 gives 3.
	 */
	public float[] fitBox(float[] objBox, float scale) {
		float[] pageBox = objBox;
		int pageW = (int) (pageBox[2]-pageBox[0]);
		int pageH = (int) (pageBox[3]-pageBox[1]);
		float ratio = 1f*pageW/pageH;
		float AR = (ratio >= 6f) ? 1f : (ratio < 6f && ratio >= 1)
			? 2f : (ratio < 1f) ? 3f : 0f;
				
		// Case 0 is reached only when the ratio is NaN, which happens for a tap with no drag
		// (0/0). It then centres a default box on the tap. Example with z 27.69 and scale 1: a tap
		// at (500,300) gives [405.85, 300, 594.15, 338.8].
		switch ((int) AR) {
		case 0: pageBox[0] -= boxWidth/2f*scale; pageBox[2] += boxWidth/2f*scale;
				pageBox[3] += boxHeight*scale; pageBox = clampToScreen(pageBox, scale); break;
		// Wide boxes are only checked for height; a box tall enough is kept as drawn.
		case 1: if (pageH < boxHeight*scale) { pageBox[2] = pageBox[0]+boxWidth*scale;
					   pageBox[3] = pageBox[1]+boxHeight*scale; 
					   pageBox = clampToScreen(pageBox, scale);
					   break; } break;
		case 2: if (pageH < smallBoxHeight*scale | pageW < smallBoxWidth*scale) {
					   pageBox[2] = pageBox[0]+smallBoxWidth*scale;
				       pageBox[3] = pageBox[1]+smallBoxHeight*scale;
				       pageBox = clampToScreen(pageBox, scale);
				       break; } break;
		case 3: if (pageW < tinyBoxWidth*scale | pageH < tinyBoxHeight*scale) {
					   pageBox[2] = pageBox[0]+tinyBoxWidth*scale;
				       pageBox[3] = pageBox[1]+tinyBoxHeight*scale;
					   pageBox = clampToScreen(pageBox, scale);
					   break;  } break; 
		} return pageBox;
	}

	/**
	 * Same flow as finishBox with status 4, but each rectangle goes to page.b so the page receives
	 * an oval.
	 */
	public void finishOval( int ack ) {
      if( ack == 0 ) {
    	  status = 4;
          pdfView.c(3);
      } else if( ack == 1) {
          if( touchPoints != null ) {    	    
    	    int ii, len = touchPoints.length;
    	
    	    AnnotationCollector ac = new AnnotationCollector( this, len );
    	      
    	    for(ii =0; ii < len ; ii+=4) {
    	        com.radaee.a.m spot = pdfView.b( (int)touchPoints[ii], (int)touchPoints[ii+1] );
    	        com.radaee.a.c hitPage = pdfView.a(spot.a);
    	        Page page = hitPage.k(); if( page == null) continue;
    	        Matrix mat = hitPage.c(pdfView.k(), pdfView.l());
    	        float[] rect = new float[4];
    	          if(touchPoints[ii] > touchPoints[ii+2]) {
    	        	  rect[0] = touchPoints[ii+2];
                      rect[2] = touchPoints[ii];
                  } 
                  else {
                	  rect[0] = touchPoints[ii]; 
                      rect[2] = touchPoints[ii+2];
                  }
    	          if(touchPoints[ii+1] > touchPoints[ii+3]) {
                      rect[1] = touchPoints[ii+3]; 
                      rect[3] = touchPoints[ii+1];
                  } 
                  else {
                      rect[1] = touchPoints[ii+1]; 
                      rect[3] = touchPoints[ii+3];
                  }
    	        mat.a(rect); 
    	          page.b(rect, hitPage.e(3f), 0x80FF0000, 0x800000FF); mat.a();
    	        ac.add(hitPage);
    	    }
            for( ii = 0; ii < ac.count; ii++ ) {
                com.radaee.a.c hitPage = ac.annotations[ii];
                    pdfView.a(hitPage);
                if( callback != null ) callback.onPageRemoved( hitPage.l() );
            }
          }
          status = 0;
          touchPoints = null;
          invalidate();
          pdfView.c( 0 );
      } else {
          status = 0;
          touchPoints = null;
          invalidate();
          pdfView.c( 0 );
      }
	}

	@Override
	public void b(boolean fromOtherThread) {
		// When called off the UI thread, postInvalidate is used, as invalidate is for the UI
		// thread only.
		if (fromOtherThread) postInvalidate();
		else invalidate();
	}

	public boolean isEditable() {
		return document == null ? false : document.e();
	}

	/**
	 * Single-tap handling. It notifies onClose and then, when idle or already selecting, looks up
	 * the annotation under the tap. A miss clears the selection. A hit of a supported type becomes
	 * the selection, and it may open the combo list or run processAnnot. Taps in the other modes
	 * return false.
	 */
	@Override
	public boolean b(float x, float y) {
	    boolean handled = false;
	    callback.onClose();
		if (status == 0 || status == 100) {
			  hitSpot = pdfView.b( (int)x, (int)y ); 
			  hitView  = pdfView.a(hitSpot.a);
			  Page page = hitView.k();
			  if( page == null ) 
			    annot = null;
			  else
			    annot = page.a( hitSpot.b, hitSpot.c );
			  if( annot == null ) {
				Logger.logDebugWithTag("BizProductivityTools", "OnPDFSingleTapped::Nothing onSpot");
			    hitView = null;
			    hitSpot = null;
			    selectRect = null;
			        pdfView.c( 0 );
			        // hitView was set to null just above, so a selection cleared by a miss is
			        // reported with two nulls.
			        if (callback != null && status == 100) callback.onAnnotationChanged(hitView, null);
			    status = 0;
				prevStatus = 0;			    
			  } else {
				Logger.logDebugWithTag("BizProductivityTools", "OnPDFSingleTapped::Tapped");
				int type = annot.a();
				// Only annotation types 1, 3, 15 and 20 (form fields) are selected. Other types
				// return false and leave the earlier selection state unchanged.
				if (type != 1 && type != 3 && type != 15 && type != 20) return handled;
			    // Page-space rectangle is turned into view pixels. The page's y2 becomes the
			    // screen top, and the page view's offsets are added.
			    selectRect = annot.b();
			    int ofst_left = hitView.c(pdfView.k());
			    int ofst_top = hitView.d(pdfView.l());
			    float t = selectRect[1];
			    selectRect[0] = hitView.a( selectRect[0] ) + ofst_left;
			    selectRect[1] = hitView.b( selectRect[3] ) + ofst_top;
			    selectRect[2] = hitView.a( selectRect[2] ) + ofst_left;
			    selectRect[3] = hitView.b( t ) + ofst_top;
			    
			    pdfView.c( 3 );
			    status = 100;
				prevStatus = 100;

			    // When the document is editable and o() is zero or more, its options fill the
			    // combo list. The list is shown under the selection and as wide as it. Rows are
			    // the selection height less 4 pixels, capped at 250 in total: 30-pixel rows give
			    // 150 for 5 options and 250 for 10.
			    if( this.document.e() && annot.o() >= 0 ) {
			    	int[] location = new int[2];
			    	getLocationOnScreen(location);
			    	String[] opts = new String[annot.o()];
			    	for (int ii = 0; ii < opts.length; ii++) opts[ii] = annot.a(ii);
			    	comboPopup.setWidth((int)(selectRect[2] - selectRect[0]));
			    	if ((selectRect[3] - selectRect[1] - 4f) * opts.length > 250f) comboPopup.setHeight(250);
			    	else comboPopup.setHeight((int)(selectRect[3] - selectRect[1] - 4f) * opts.length);
			    	ComboList combo = (ComboList) comboPopup.getContentView().findViewById(R.id.annot_combo);
			    	combo.set_opts(opts);
			    	combo.setOnItemClickListener(this);
			    	// popupAction 2 makes onDismiss apply the chosen row once the list closes.
			    	popupAction = 2;
			    	selectedIndex = -1;
			    	comboPopup.showAtLocation(this, Gravity.NO_GRAVITY,
			    			(int) selectRect[0] + location[0], (int) (location[1] + selectRect[3]));
			    }
			    if (callback != null) callback.onAnnotationChanged(hitView, annot);
			    invalidate();
			    if (annot.a() == 1) callback.onRefresh();
			    if (annot.k() == -1 && annot.o() == -1 && annot.a() == 20) processAnnot();
			  }
			  handled = true;
		}
		return handled;
	}

	/**
	 * Shifts the box in place onto the screen and keeps its size; the top edge is not checked.
	 * Example on a 1080 by 1920 screen: [1000,100,1200,150] becomes [880,100,1080,150]. A box past
	 * the bottom is moved up to end 75*scale pixels above the screen's bottom edge.
	 */
	public float[] clampToScreen(float[] pageBox, float scale) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenW = metrics.widthPixels, screenH = metrics.heightPixels;
		int bW = (int) (pageBox[2]-pageBox[0]);
		int bH = (int) (pageBox[3]-pageBox[1]);
		
		if (pageBox[0] < 0) {
			pageBox[0] = 0; pageBox[2] = bW;
		}
		if (pageBox[2] > screenW) {
			pageBox[2] = screenW; pageBox[0] = screenW - bW;
		}
		if (pageBox[3] > screenH) {
			pageBox[3] = screenH - 75f * scale;
			pageBox[1] = screenH - 75f * scale - bH;
		}
		return pageBox;
	}

	@Override
	public void c() {
		if (callback != null) callback.onNoteChanged(pdfView.g());
	}

	/**
	 * Works like the single-tap override for selection, but takes any annotation type, opens no
	 * combo list and sends no callback. It opens the edit dialog when the document is editable and
	 * the annotation's k() is positive.
	 */
	@Override
	public void c(float x, float y) {
		if (status == 0 || status == 100) {
			  hitSpot = pdfView.b( (int)x, (int)y ); 
			  hitView  = pdfView.a(hitSpot.a);
			  Page page = hitView.k();
			  if( page == null ) 
			    annot = null;
			  else
			    annot = page.a( hitSpot.b, hitSpot.c );
			  if( annot == null ) {
			    hitView = null;
			    hitSpot = null;
			    selectRect = null;
			        pdfView.c( 0 );
			        if (callback != null && status == 100) callback.onAnnotationChanged(hitView, null);
			    status = 0;
				prevStatus = 0;			    
			  } else {
			    selectRect = annot.b();
			    int ofst_left = hitView.c(pdfView.k());
			    int ofst_top = hitView.d(pdfView.l());
			    float t = selectRect[1];
			    selectRect[0] = hitView.a( selectRect[0] ) + ofst_left;
			    selectRect[1] = hitView.b( selectRect[3] ) + ofst_top;
			    selectRect[2] = hitView.a( selectRect[2] ) + ofst_left;
			    selectRect[3] = hitView.b( t ) + ofst_top;
			    
			    status = 100;
				prevStatus = 100;

			    if( this.document.e() && annot.k() > 0 ) {
			          showEditDialog(x, y);
			      }
			  }
			}
	}

	/**
	 * Same ack flow as finishBox, for status 6. Both ends of each line go through the matrix of
	 * the page under its start point before the line is added.
	 */
	public void finishLine( int ack ) {
		if (ack == 0) {
			status = 6;
			pdfView.c(3);
		} else if (ack == 1) {
			if( touchPoints != null ) {				
			    int ss = touchPoints.length;
				float[] p1 = new float[2];
				float[] p2 = new float[2];
				AnnotationCollector ac = new AnnotationCollector(this, ss);
				for (int ii = 0; ii < ss; ii+=4) {
					com.radaee.a.m spot = pdfView.b((int)touchPoints[ii], (int)touchPoints[ii+1]);
					com.radaee.a.c hitPage = pdfView.a(spot.a);
					p1[0] = touchPoints[ii];
					p1[1] = touchPoints[ii+1];
					p2[0] = touchPoints[ii+2];
					p2[1] = touchPoints[ii+3];
					Page page = hitPage.k(); if( page == null) continue;
					Matrix mat = hitPage.c(pdfView.k(), pdfView.l());				
					mat.b(p1); mat.b(p2);
					page.a(p1, p2, 1, 0, hitPage.e(3f), 0x80FF0000, 0x800000FF); mat.a();
					ac.add(hitPage);
				}
				for( int ii = 0; ii < ac.count; ii++ ) {
					com.radaee.a.c hitPage = ac.annotations[ii];
					pdfView.a(hitPage);
					if(callback!=null) callback.onPageRemoved(hitPage.l());					
				}
			}
			status = 0; touchPoints = null;
			invalidate(); pdfView.c(0);
		} else {
			status = 0; touchPoints = null;
			invalidate(); pdfView.c(0);
		}		
	}

	@Override
	public void computeScroll() {
		// Called by the framework during drawing, this lets the page view update any scrolling it
		// has in progress.
		if (pdfView != null) pdfView.a();
	}

	/**
	 * Switches between status 1 and idle and passes the new state to pdfView.a.
	 */
	public void toggleMarkMode() {
		if (status == 1) {
			status = 0;
			pdfView.a(false);
		} else {
			status = 1;
			pdfView.a(true);
		}
	}

	@Override
	public void d(float x, float y) {
	}

	public void setViewOption(int value) {
		pdfView.e(value);
	}

	public void toggleNoteMode() {
		if (status == 5) {
			status = 0;
			pdfView.c(0);
		} else {
			status = 5;
			pdfView.c(3);
		}
	}

	/**
	 * Ignores moves under 3 pixels on both axes. Otherwise it adds a quadratic curve ending
	 * halfway to the new point, with the last point as control, which smooths the path. Example:
	 * from (100,100), a move to (110,104) curves to (105,102) and becomes the new last point. A
	 * move to (101,102) is dropped.
	 */
	public void addInkPoint(float x, float y) {
	    float dx = Math.abs(x - lastX);
	    float dy = Math.abs(y - lastY);
	    if (dx >= 3 || dy >= 3) {
	      inkPath.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
	      lastX = x;
	      lastY = y;
	    }
	}

	/**
	 * The change counter is reported before the jump, whether or not the page view accepts the
	 * page number.
	 */
	public boolean goToPage(int pagenum) { 
		changeCount++;
		callback.onPageIndexUpdated(changeCount);
		return pdfView.d(pagenum); 
	    }

	public void toggleTextMode() {
		if (status == 7) {
			status = 0;
			pdfView.c(0);
		} else {
			status = 7;
			pdfView.c(3);
		}
	}

	/**
	 * Opens the text dialog for the selected annotation. Its k() value picks the input: 1 is
	 * single-line text and 2 a single-line password. Length is limited by l() when positive, else
	 * 1020. The annotation's placeholder text is shown as empty. The cursor is placed at the end,
	 * and popupAction 1 makes onDismiss store the edit popup's text into the annotation.
	 */
	public void showEditDialog(float x, float y){
		editShowing = true;
		Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
		dialog.setContentView(R.layout.custom_dialog_edit_box);			

		final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0; lp.y = 0; lp.alpha = 1f;
		Display d = ((WindowManager) this.getContext()
				       .getSystemService(Context.WINDOW_SERVICE))
			           .getDefaultDisplay(); int screenW = d.getWidth();
        lp.width = (int)(screenW - (screenW * .07)); lp.height = WindowManager.LayoutParams.WRAP_CONTENT;			
		dialog.show();
		
		EditText e_title = (EditText)dialog.findViewById(R.id.edit_txt_content);
		Button btnOK = (Button)dialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
		
		EditText textPopupText = (EditText) editPopup.getContentView().findViewById(
		    	R.id.annot_text); textPopupText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		
		btnOK.setOnClickListener(new TextEditClickListener(this, e_title, textPopupText, dialog, x, y));
		btnCancel.setOnClickListener(new ViewportClickListener(this, dialog, x, y));
		dialog.setCanceledOnTouchOutside(false);

		switch (annot.k()) {
		case 1: e_title.setSingleLine();
		        e_title.setInputType(InputType.TYPE_CLASS_TEXT); break;
		case 2: e_title.setSingleLine(); 
		        e_title.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); break;
		}
		int maxLen = annot.l();
        if (maxLen > 0) e_title.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
        else e_title.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1020) });
		  
		  String str = annot.n();
		  if (str.equals(getResources().getString(R.string.s_text_box))) {
			  e_title.setText("");
			  maxLen = 0;			  
	      } else {
	    	  e_title.setText(str); maxLen = str.length();
	      }
		  if(callback!=null) {
			  changeCount++;
			  callback.onPageIndexUpdated(changeCount);
			 }
		  e_title.setSelection(maxLen);
		  popupAction = 1;
	}

	/**
	 * ack 0 enters ink mode with a fresh path. ack 1 maps the ink through inkView's matrix, adds
	 * it to that page, re-renders and reports the page, then frees the ink and clears the stroke
	 * lists. Any other ack frees the ink and lists without writing anything.
	 */
	public void finishInk( int ack ) {
		if (ack == 0) {
			status = 2;
		    pdfView.c(3);
		    inkPath = new Path();
		} else if (ack == 1) {
			status = 0;
			if (inkView != null) {
				inkPage = inkView.k();
				
				if( inkPage != null ) {
					Matrix mat = inkView.c(pdfView.k(), pdfView.l());
					mat.a(ink);
					inkPage.a(ink);
					mat.a();
					pdfView.a(inkView);
					if( callback != null ) callback.onPageRemoved( inkView.l() );
				}
			}
			if (ink != null) ink.a();
			ink = null;
			inkColors.clear();
			inkWidths.clear();
			inkPaths.clear();
			pdfView.c( 0 );
		} else {
			status = 0;
			if( ink != null ) ink.a();
			ink = null;
			inkColors.clear();
			inkWidths.clear();
			inkPaths.clear();
			this.inkView = null;
			invalidate();
			pdfView.c( 0 );
		}
	}

	/**
	 * Closes whichever mode is active and throws away what it collected. Each finish or toggle
	 * sets status 0, so at most one branch runs. Statuses 1 and 7 are left as they are.
	 */
	public void endCurrentMode() {
	    if( status == 5 ) toggleNoteMode();
	    if( status == 3 ) finishBox( 2 );
	    if( status == 2 ) finishInk( 2 );
	    if( status == 6 ) finishLine( 2 );
	    if( status == 4 ) finishOval( 2 );
	    if( status == 100 ) clearSelection();
	    invalidate();
	}

	/**
	 * Jumps at once when the page view's n() and m() are both positive; otherwise it stores the
	 * page for onSizeChanged.
	 */
	public void scrollToPage(int num) {
		if (pdfView.n() > 0 && pdfView.m() > 0) {
			pdfView.b(num);
			invalidate();
		} else pendingPage = num;	
	}

	public com.radaee.pdf.g getAnnot() {
		return this.annot;
	}

	/**
	 * Also points hitSpot and hitView at the current page as a side effect; a page view with no
	 * loaded page gives 0.
	 */
	public int getAnnotCount() {
		hitSpot = pdfView.b(0, 0);
		hitView = pdfView.a(this.pageIndex);
		Page page = hitView.k();
		int count = 0;
		if (page != null) count = page.e();		
		return count;
	}

	public com.radaee.a.c getAnnotPage() {
		this.hitView = this.pdfView.a(this.pageIndex);
		return this.hitView;
	}

	public int getCurrentStatus() {
		return status;
	}

	public boolean getEditIsShow() {
		return editShowing;
	}

	/**
	 * Takes the current page's last annotation. Types 9, 10 and 12 get the highlight, underline or
	 * strike colour, any other type except 1 gets the global ink colour, and the page is
	 * re-rendered. A type 1 annotation is returned unchanged.
	 */
	public com.radaee.pdf.g getNoteAnnot() {
		
	    hitView = pdfView.a(pageIndex);
	    Page page = hitView.k(); if( page == null) {
	      annot = null;
	    } 
	    
	    else {
	    	page.d();
	    	annot = page.b( page.e()-1 );
	    	int col = Global.c;
	    	
	    	if (annot != null && annot.a() != 1) {
	    	if (annot.a() == 9)
  			col = Color.parseColor("#"+Integer.toHexString(highlightColor));
  		else if (annot.a() == 10)
  			col = Color.parseColor("#"+Integer.toHexString(underlineColor));
  		else if (annot.a() == 12)
  			col = Color.parseColor("#"+Integer.toHexString(strikeColor));
  		  annot.c(col);
  		  annot.d(col);	    	
  		  this.pdfView.a( hitView );  		  
	    	} return annot;	
	    }
		
		return annot;
	}

	public int getPageCurrent() {
		return this.pageIndex+1;
	}
	
	public int getPageNumber() {
		return this.document.c();
	}

	/**
	 * Works only with a selection and an editable document: it removes the annotation, re-renders
	 * and reports its page, and ends the selection.
	 */
	public void deleteAnnot() {
		if (this.status != 100 || !document.e()) return;
		annot.w(); annot = null;
		pdfView.a(hitView);
		if (callback != null) callback.onPageRemoved( hitView.l() );
			this.clearSelection();
	}

	/**
	 * Like setScaleValue, returns true only when the global ink colour actually changed.
	 */
	public boolean setInkColor( int col ) {
		if (Global.c == col) return false;
		else { Global.c = col; return true; }	
	}

	/**
	 * Status is reset before the popups are dismissed, so a clearSelection reached again from
	 * onDismiss sees a status other than 100 and returns at once. With prevStatus other than 100,
	 * the mode the selection came from resumes.
	 */
	public void clearSelection() {		
		if( this.status != 100 ) return;
		    
		hitView = null;
		hitSpot = null;
		annot = null;

		if( prevStatus == 100) {
			pdfView.c( 0 );
			status = 0;
		} else {
			status = prevStatus;
		}
		
		invalidate();
		
		if( editPopup != null && editPopup.isShowing() ) editPopup.dismiss();
		if( comboPopup != null && comboPopup.isShowing() ) comboPopup.dismiss();	    
		if( callback != null ) callback.onAnnotationChanged( (com.radaee.a.c)null, (com.radaee.pdf.g)null );
	}

	  /**
	   * Applies the selected annotation's actions in order: page jump, path notice, and four
	   * references relocated under Global.o. It then handles the q() attribute, the s()/t() pair
	   * when editable, and the u() notice. Each step runs only when its value is present, and the
	   * selection is cleared at the end.
	   */
	  public void processAnnot() {
		if( this.status != 100 ) return; 
	    if( this.hitView.k() == null || annot == null) return;
	    int pg = annot.e();
	    if( pg >= 0 ) pdfView.b( pg );
	    
	    String dest = annot.f();
	    if( callback != null ) callback.onPathChanged(dest);
	    
	    dest = annot.h();
	    if( dest != null ) {
	      // Only the file name after the last backslash or slash, else colon, is kept and
	      // placed under Global.o. For example, "C:\media\clip.mp4" becomes "clip.mp4", and a name
	      // with no separator is kept whole.
	      int pos = Math.max( dest.lastIndexOf( '\\' ), dest.lastIndexOf( '/' ) );
	      // Without a slash or backslash, the part after the last colon is kept; with none of the
	      // three, pos stays -1 and the whole string is kept.
	      if( pos < 0 ) pos = dest.lastIndexOf( ':' );
	      dest = Global.o + "/" + dest.substring( pos + 1 );
	      annot.d( dest );
	          if( callback != null ) callback.onItemRemoved( dest );
	    }
	    dest = annot.i();
	    if( dest != null ) {
	    	// A four-int array is passed with the relocated path to annot.a and then on to the
	    	// callback.
	    	int[] pages = new int[4];
	        int pos = Math.max( dest.lastIndexOf( '\\' ), dest.lastIndexOf( '/' ) );
	      if( pos < 0 ) pos = dest.lastIndexOf( ':' );
	      dest = Global.o + "/" + dest.substring( pos + 1 );
	          annot.a(pages, dest); 
	          if( callback != null ) callback.onSelectionChanged(pages, dest);
	    }	        

	    dest = annot.j();
	    if( dest != null ) {
	      int pos = Math.max( dest.lastIndexOf( '\\' ), dest.lastIndexOf( '/' ) );
	      if( pos < 0 ) pos = dest.lastIndexOf( ':' );
	      dest = Global.o + "/" + dest.substring( pos + 1 );
	      annot.e( dest );
	          if( callback != null ) callback.onValueChanged(dest);
	    }
	    dest = annot.g();
	    if( dest != null ) {
	      int pos = Math.max( dest.lastIndexOf( '\\' ), dest.lastIndexOf( '/' ) );
	      if( pos < 0 ) pos = dest.lastIndexOf( ':' );
	      dest = Global.o + "/" + dest.substring( pos + 1 );
	      annot.c( dest );
	          if( callback != null ) callback.onNameChanged(dest);
	    }
	    
	    // Attribute 0 passes true to b, 1 passes false, and 2 or 3 call r(); any value of 0 or
	    // more re-renders the page when the document is editable.
	    int attr = annot.q();
	    if( this.document.e() && attr >= 0 ) {
	    	switch(attr) {
	    	case 0: annot.b(true); break;
	    	case 1: annot.b(false); break;
	    	case 2:
	    	case 3: annot.r(); break;
	    	}
	        this.pdfView.a( hitView );
	          if( callback != null ) callback.onPageRemoved( hitView.l() );
	    	}
	    if( annot.s() && this.document.e() ) {
	      annot.t();
	          this.pdfView.a( hitView );
	      if( callback != null ) callback.onPageRemoved( hitView.l() );
	    }
	        
	    dest = annot.u();
	    if( dest != null ) {
	        if( callback != null ) callback.onPathChanged(dest + "?" + annot.u());
	    }
	    
	    clearSelection();
	 }

	public void refreshView() {
		pdfView.j(); pdfView.h();
	}

	/**
	 * Ink mode is committed when a stroke exists and discarded otherwise. Other statuses not
	 * listed only get status set to 0, without their finish method running.
	 */
	public void cancelMode() {
		switch(status) {
		case 1:
			toggleMarkMode(); break;
		case 7:
			toggleTextMode(); break;
		case 2:
			finishInk(ink != null ? 1 : 2);
			break;
		case 5:
			toggleNoteMode();
			break;
		}
		status = 0;
	}

	/**
	 * Selects the current page's last annotation and deletes it through deleteAnnot, with status
	 * forced to 100. prevStatus lets the earlier mode resume afterwards. Example: with 5
	 * annotations, index 4 is removed and changeCount becomes 4.
	 */
	public void selectLastAnnot() {
		prevStatus = status;
		  hitSpot = this.pdfView.b( 0, 0 );
		  hitView = this.pdfView.a(pageIndex);
		  Page page = hitView.k();
		  if( page == null) {
			  annot = null;
		  } else {
			  int lastNum = page.e()-1;
			  annot = page.b( lastNum );
			  if( annot == null ) return;
			    status = 100;
			    deleteAnnot();
			    changeCount = lastNum;
				callback.onPageIndexUpdated(changeCount);
		  }
	  }

	public void redrawView() {
		pdfView.h();
	}

	/**
	 * Runs whenever either popup closes. Action 1 stores the edit popup's text into the
	 * annotation. Action 2 applies the combo row if one was chosen. Both re-render and report the
	 * page, and both end the selection.
	 */
	@Override
	public void onDismiss() {
		if (popupAction == 1) {
			EditText text = (EditText) editPopup.getContentView().findViewById(R.id.annot_text);
			annot.f(text.getText().toString());
			pdfView.a(hitView);
			if (callback != null) callback.onPageRemoved( hitView.l());
			this.clearSelection();
		}
		if (popupAction == 2) {
			if (selectedIndex >= 0) {
				annot.b(selectedIndex);
				pdfView.a(hitView);
				if(callback!=null) callback.onPageRemoved(hitView.l());				
			}
			selectedIndex = -1;
			this.clearSelection();
		}
		popupAction = 0;
	}

    /**
     * Layers from bottom to top: page content, then shape previews (each method checks its own
     * status), the selection outline, the live ink stroke, and last the archived ink segments with
     * their own colour and width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	drawn = false;
        if( pdfView != null ) {     
            pdfView.a(canvas);            
            drawBoxes(canvas);
            drawOvals(canvas);
            drawSelectionRect(canvas);
            drawLines(canvas);
             if (status == 2 && ink != null) ink.a(canvas, 0f, 0f);
              this.drawn = true;
				if (inkPaths.size() > 0) {
					for (int ii = 0; ii < inkPaths.size(); ii++) {
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor((Integer) inkColors.get(ii));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeWidth((Float) inkWidths.get(ii));
						canvas.drawPath((Path) inkPaths.get(ii), paint);
					}
				}
		}
	}

	/**
	 * The row is stored before the list is dismissed, because onDismiss reads selectedIndex during
	 * the dismiss.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    selectedIndex = position;
		comboPopup.dismiss();	
	}	

	/**
	 * Notes the position at the top-left corner before resizing and restores it afterwards. A page
	 * stored by scrollToPage takes its place, and any pending scale is applied after that.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if( this.pdfView != null ) {
		    com.radaee.a.m lt = pdfView.b( 0, 0 );
		    pdfView.a( w, h );
		    if (pendingPage >= 0) {
		    	pdfView.b(pendingPage); pendingPage = -1;
		    } else {
		    	if( lt != null ) pdfView.a(lt, 0, 0);
		    }

		    if (pendingScale >= 0) {
		    	pdfView.a(pendingScale, 0, 0);
		    	pendingScale = -1f;
		    }
		}
	}

	/**
	 * When the page view's f() returns 3, the handlers are tried in order. Each returns false
	 * unless status matches its mode, so only the active mode takes the event. Events no handler
	 * claims, and all events otherwise, go to the page view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean ret = true;
		if( this.pdfView == null ) return false;
		if (pdfView.f() == 3) {
			callback.onClose();
			if (!(handleInkTouch(e)||handleBoxTouch(e)||
				handleOvalTouch(e)||handleAnnotationTap(e)||
				handlePolylineTouch(e)||handleSelectTouch(e)||
				handleEditTouch(e)) )
				return this.pdfView.b(e);
		} else {
			return this.pdfView.b(e);
		}
		return ret;
	}

	public void setAnnotationHide(boolean hide) {
		if (hide) annotsVisible = false;
		else annotsVisible = true;
		
		// Pages are processed by PageProcessTask, which receives the hide flag.
		new PageProcessTask(this).execute(hide);
	}

	public void setEditIsShow(boolean show) {
		editShowing = show;
	}

	public void  setHightlightColor(int color) {
		if (highlightColor != color) highlightColor = color;
	}

	public void setStrikeColor(int color) {
		if (strikeColor != color) strikeColor = color;
	}

	public void setTextboxColor(int color) {
		if (textboxColor != color) textboxColor = color;
	}

	/**
	 * Maps the size to a divisor: 14 gives index 4, divisor 39, so a 1080-pixel screen gives zoom
	 * 27.69. Sizes below 6 or above 23 fall outside sizeDivisors and throw.
	 */
	public void setTextiSize(int size) {
		textSize = size;		
		float zoomFactor = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth() / sizeDivisors[(int)size/2-3];
		setEditContent(zoomFactor);		
	}

	public void setUnderlineColor(int color) {
		if (underlineColor != color) underlineColor = color;
	}
	
}
