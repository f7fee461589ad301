/*
 * Hosts a PDF annotation editor. onCreate works out which file to open from the launching intent:
 * an Edit, a Create, or a file handed in by another app, which is first copied into a temp folder.
 * It then opens the file through the Radaee Document and swaps the loading layout for the editor
 * once the document is set up. Toolbar taps and long presses go through onClick and onLongClick to
 * toggle methods that switch the CustomPDFReader between ink, note, text-box and text-markup
 * modes, kept in the shared fields currentTool, previousTool, pendingTool and inAnnotMode. The
 * reader reports back through PdfReaderCallback to apply markups, copy text, edit notes and flag
 * changes. Save and share run from the action bar. They copy locally, update the database or
 * upload to the cloud depending on account and network, and use a static progress dialog that the
 * alert dialogs dismiss.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TnCActivity;
import com.obmemex.bizproductivitytool.beans.ColorIcon;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click, long-click, outline child-click and reader callback listener, so
 * every button press and reader event lands on this one object and its shared fields.
 */
public class PDFEditingActivity extends SherlockActivity implements View.OnClickListener, View.OnLongClickListener, ExpandableListView.OnChildClickListener, PdfReaderCallback{

	private ActionBar actionBar;
	
	RelativeLayout rootLayout;
	
	/**
	 * Both are created in onCreate, and release() and onDestroy set them back to null, so no
	 * method may touch them after the activity is destroyed.
	 */
	CustomPDFReader pdfReader = null;
	Document pdfDocument = null;
	/**
	 * Directory prefix that filePath is built from in onCreate. Edit uses the type or default
	 * folder; every other call adds AppConstants.TEMP_FOLDER to the type folder.
	 */
	String tempDir = "";
	private com.radaee.util.c pdfResources = new com.radaee.util.c(); 
	
	/**
	 * Read only by onChildClick, which needs it to be non-null before any outline entry is tapped.
	 */
	com.radaee.util.n outlineList = null;

	/**
	 * True while a mode entered through one of the toggle methods is active. The exit branches of
	 * those toggles run only while it is true.
	 */
	boolean inAnnotMode = false;
	/**
	 * Code of the tool chosen by the last button: 0 for ink or image import, 5 note, 11 highlight,
	 * 12 underline, 13 strike, 14 copy, 15 text box. Colour routing, icon tinting and
	 * onNoteChanged all branch on it.
	 */
	private int currentTool = 0;	
	/**
	 * Copied from currentTool at the end of toggleTool and toggleTextboxMode. When it equals
	 * currentTool on the next call, that call treats the tap as a second tap on the same button
	 * and leaves the mode.
	 */
	private int previousTool = 0;
	
	/**
	 * Colour keys for the AppConstants maps, one per tool, so updateToolPressed can restore each
	 * tool's own tint when that tool is picked again.
	 */
	private String inkColor = AppConstants.COLOR_BLUE;
	private String highlightColor = AppConstants.COLOR_YELLOW;
	private String underlineColor = AppConstants.COLOR_BLUE;
	private String strikeColor = AppConstants.COLOR_RED;
	private String textboxColor = AppConstants.COLOR_BLUE;
	
	/**
	 * Starts at the medium width and is replaced by the three stroke buttons before
	 * applyStrokeWidth hands it to the reader.
	 */
	private float strokeWidth = PDFEditingActivity.strokeMediumWidth;
	/**
	 * Request flags set by the panel buttons in onClick and consumed by onClose, which opens the
	 * flagged panel and clears its flag.
	 */
	private boolean showColorPanel = false;
	private boolean showStrokePanel = false;
	private boolean showTextsizePanel = false;
	
	boolean searching = false;	
	/**
	 * Gates both menu callbacks. Until a document is set up the menu stays empty and all menu item
	 * fields stay null.
	 */
	private boolean menuReady = false;
	
    StorageUtil fileHelper = new StorageUtil();
	
	MenuItem saveMenuItem;
	MenuItem findTextMenuItem;
	MenuItem findTextViewMenuItem;
	
    private MenuItem findPrevMenuItem;
	private MenuItem findNextMenuItem;
	private MenuItem shareMenuItem;
	private MenuItem emptyMenuItem;
	SearchView searchView;	
	private MenuItem textMenuItem;	
	String filePath;	
	/**
	 * 0 means the document has no database row. Back, home and share then treat the document as
	 * unsaved.
	 */
	long fileId;
	String accountDir;
	RelativeLayout editorContainer;
	LinearLayout noFoundLayout;
	
	/**
	 * Trimmed keyword of the last search that was started. A query equal to it steps through hits
	 * instead of starting a new search.
	 */
	String lastQuery;
	
	/**
	 * Assigned by onAnnotationChanged, onRefresh and onEditEnded. showNoteEditDialog reads both
	 * fields to decide whether it can open and what to prefill.
	 */
	private com.radaee.a.c annotPage = null;
	com.radaee.pdf.g noteAnnot = null;
	
	/**
	 * Static, so the reference is shared across instances and reached by class name in
	 * showNoNetworkDialog. Each showProgressDialog call replaces it, and the alert dialogs dismiss
	 * it before they appear.
	 */
	static ProgressDialog progressDialog;
	static ProgressDialog processingDialog = null;
	
	/**
	 * Created only when the document opens with code 0. setupDocument dismisses its progress once
	 * the reader has the document.
	 */
	PdfSaveProgress pdfSession;
	
	Context context = this;
	
	/**
	 * Taken from the CALL extra: Create, Edit, or Browse, which is set for files opened from
	 * another app. In saveDocument a null value or Browse selects the copy-from-temp branch.
	 */
	private String callAction = "";
	/**
	 * Set from the pdfFileUpdate extra and by onPageIndexUpdated. While it is true, back and home
	 * ask whether to save.
	 */
	boolean pdfFileUpdated = false;
	String fileName = null;
	
	private DisplayMetrics displayMetrics;
	
	PdfRowItemListService fileDatabase;
	
	/**
	 * Set true when onResume registers the rename receiver, and set false by the back, home and
	 * save paths before leaving. onPause and onDestroy both check it before unregistering.
	 */
	boolean receiverRegistered = false;
	
	/**
	 * A value of 1 in the IS_DEFAULT_APTH extra makes Edit load from StorageUtil.buildDefaultPath;
	 * any other value, including the default 0, loads from buildTypePath.
	 */
	int defaultPathFlag = 0;
	
	ColorIcon inkButton;	
	ColorIcon selectButton;
	private ColorIcon underlineButton;
	private ColorIcon strikeButton;
	private ColorIcon textboxButton;
	ImageButton noteButton;
	
	private ImageButton undoButton;
	private ImageButton copyButton;
	private ImageButton importImageButton;
	private ImageButton textboxColorButton;
	private ImageButton textboxSizeButton;
	private ImageButton selColorButton;
	private ImageButton selStrokeButton;
	
	private ImageButton colorRedButton;
	private ImageButton colorBlueButton;
	private ImageButton colorGreenButton;
	private ImageButton colorYellowButton;
	private ImageButton colorBlackButton;
	private ImageButton strokeSmallButton;
	private ImageButton strokeMediumButton;
	private ImageButton strokeLargeButton;
	
	private ImageButton size6Button;
	private ImageButton size8Button;
	private ImageButton size10Button;
	private ImageButton size12Button;
	private ImageButton size14Button;
	private ImageButton size16Button;
	private ImageButton size18Button;
	private ImageButton size20Button;
	private ImageButton size22Button;
	
	private LinearLayout buttonContainer;
	private LinearLayout selectionContainer;
	private LinearLayout colorContainer;
	private LinearLayout strokeContainer;	
	private LinearLayout textboxSelectionContainer;
	private LinearLayout textsizeContainer;
	
	EditText gotoText;	
	/**
	 * Filled in onCreate with the eight tool buttons in toolbar order.
	 */
	private ArrayList toolButtons = new ArrayList<>();
	
	/**
	 * Registered for the PDF_RENAME_STATUS_UPDATED action through LocalBroadcastManager in
	 * onResume.
	 */
	private BroadcastReceiver renameReceiver  = new FileRenamedReceiver(this);

	private boolean searchMode = false;
	/**
	 * Code of the tool left active, or 0 for none. It uses 11 to 15 like currentTool, with 16 for
	 * note and 17 for ink. restorePendingTool replays the matching button's click before search
	 * and undo.
	 */
	private int pendingTool = 0;
	/**
	 * The three widths that the stroke buttons in onClick assign to strokeWidth.
	 */
	static float strokeSmallWidth = AppConstants.STROKE_WIDTH_SMALL;
	static float strokeMediumWidth = AppConstants.STROKE_WIDTH_MEDIUM;
	static float strokeLargeWidth =  AppConstants.STROKE_WIDTH_LARGE;
	
    Handler uiHandler = new EditingStatusHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (DeviceInfo.isSdkUnrestricted(this)){
		Global.a = false;
		}
		// Runs before the Document is constructed and before StorageUtil builds any storage path
		// further down.
		Global.a(this);
		StorageUtil.setAppContext(context);
		
		// The terms screen is started with request code 0, but onCreate carries on without
		// waiting. onActivityResult lets that code fall to its default branch.
		if (isFirstLaunch()) {
			Intent myIntent = new Intent(getApplicationContext(), TnCActivity.class);
			startActivityForResult(myIntent, 0);
		}
		fileDatabase = new PdfRowItemListService(this);			
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// The loading layout stays on screen until setupDocument or onChildClick swaps in
		// rootLayout. The editor layout is inflated next with no parent, so all its views can be
		// looked up and wired before it is shown.
		setContentView(R.layout.layout_loading);
		
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		pdfDocument = new Document();
	
		rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_edit_pdf, null);		
		pdfReader = (CustomPDFReader) rootLayout.findViewById(R.id.mainView);	
		buttonContainer = (LinearLayout) rootLayout.findViewById(R.id.btn_container);	
		
		// The panel containers get this listener too. Their ids match no case in onClick, so a tap
		// on a container only runs onClose, which hides whichever panels are open.
		buttonContainer.setOnClickListener(this);
		
		selectionContainer = (LinearLayout) rootLayout.findViewById(R.id.selection_container);
		selectionContainer.setOnClickListener(this);		
		
		colorContainer = (LinearLayout) rootLayout.findViewById(R.id.color_container);
		colorContainer.setOnClickListener(this);
		
		strokeContainer = (LinearLayout) rootLayout.findViewById(R.id.stroke_container);
		strokeContainer.setOnClickListener(this);
		
		textboxSelectionContainer = (LinearLayout) rootLayout.findViewById(R.id.textbox_selection_container);
		textboxSelectionContainer.setOnClickListener(this);
		
		textsizeContainer = (LinearLayout) rootLayout.findViewById(R.id.textsize_container);
		textsizeContainer.setOnClickListener(this);
		
		noFoundLayout = (LinearLayout) rootLayout.findViewById(R.id.no_found);
		editorContainer = (RelativeLayout) rootLayout.findViewById(R.id.container_editor);
		
		gotoText = (EditText) rootLayout.findViewById(R.id.text_goto);
		gotoText.addTextChangedListener(new GotoPageWatcher(this));
		
		// Ink and the four colourable tools also take long clicks, which open their option panels
		// in onLongClick.
		inkButton = (ColorIcon) rootLayout.findViewById(R.id.btn_ink);
		inkButton.setOnClickListener(this);
		inkButton.setOnLongClickListener(this); 
		
		noteButton = (ImageButton) rootLayout.findViewById(R.id.btn_note);
		noteButton.setOnClickListener(this);
		
		undoButton = (ImageButton) rootLayout.findViewById(R.id.btn_undo);
		undoButton.setOnClickListener(this);
		
		selectButton = (ColorIcon) rootLayout.findViewById(R.id.btn_sel);
		selectButton.setOnClickListener(this);
		selectButton.setOnLongClickListener(this);
		
		underlineButton = (ColorIcon) rootLayout.findViewById(R.id.btn_underline);
		underlineButton.setOnClickListener(this);
		underlineButton.setOnLongClickListener(this);
		
		strikeButton = (ColorIcon) rootLayout.findViewById(R.id.btn_strike);
		strikeButton.setOnClickListener(this);
		strikeButton.setOnLongClickListener(this);
		
		copyButton = (ImageButton) rootLayout.findViewById(R.id.btn_copy);
		copyButton.setOnClickListener(this);
		
		importImageButton = (ImageButton) rootLayout.findViewById(R.id.btn_import_img);
		importImageButton.setOnClickListener(this);
		
		textboxButton = (ColorIcon) rootLayout.findViewById(R.id.btn_textbox);
		textboxButton.setOnClickListener(this);
		textboxButton.setOnLongClickListener(this);		
		
		selColorButton = (ImageButton) rootLayout.findViewById(R.id.btn_sel_color);
		selColorButton.setOnClickListener(this);
		
		selStrokeButton = (ImageButton) rootLayout.findViewById(R.id.btn_sel_stroke);
		selStrokeButton.setOnClickListener(this);
		
		colorRedButton = (ImageButton) rootLayout.findViewById(R.id.btn_color_red);
		colorRedButton.setOnClickListener(this);
		
		colorBlueButton = (ImageButton) rootLayout.findViewById(R.id.btn_color_blue);
		colorBlueButton.setOnClickListener(this);
		
		colorGreenButton = (ImageButton) rootLayout.findViewById(R.id.btn_color_green);
		colorGreenButton.setOnClickListener(this);
		
		
		colorYellowButton = (ImageButton) rootLayout.findViewById(R.id.btn_color_yellow);
		colorYellowButton.setOnClickListener(this);
		
		colorBlackButton = (ImageButton) rootLayout.findViewById(R.id.btn_color_black);
		colorBlackButton.setOnClickListener(this);
		
		strokeSmallButton = (ImageButton) rootLayout.findViewById(R.id.btn_stroke_small);
		strokeSmallButton.setOnClickListener(this);
		
		strokeMediumButton= (ImageButton) rootLayout.findViewById(R.id.btn_stroke_medium);
		strokeMediumButton .setOnClickListener(this);
		
		strokeLargeButton = (ImageButton) rootLayout.findViewById(R.id.btn_stroke_large);
		strokeLargeButton.setOnClickListener(this);
		
		textboxColorButton = (ImageButton) rootLayout.findViewById(R.id.btn_textbox_color);
		textboxColorButton.setOnClickListener(this);
		
		textboxSizeButton = (ImageButton) rootLayout.findViewById(R.id.btn_textbox_size);
		textboxSizeButton.setOnClickListener(this);
		
		size6Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_6pt);
		size6Button.setOnClickListener(this);
		size8Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_8pt);
		size8Button.setOnClickListener(this);
		size10Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_10pt);
		size10Button.setOnClickListener(this);
		size12Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_12pt);
		size12Button.setOnClickListener(this);
		size14Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_14pt);
		size14Button.setOnClickListener(this);
		size16Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_16pt);
		size16Button.setOnClickListener(this);
		size18Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_18pt);
		size18Button.setOnClickListener(this);
		size20Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_20pt);
		size20Button.setOnClickListener(this);
		size22Button = (ImageButton) rootLayout.findViewById(R.id.btn_size_22pt);
		size22Button.setOnClickListener(this);
	
		toolButtons.add(inkButton);		
		toolButtons.add(noteButton);
		toolButtons.add(selectButton);
		toolButtons.add(underlineButton);
		toolButtons.add(strikeButton);
		toolButtons.add(textboxButton);		
		toolButtons.add(copyButton);
		toolButtons.add(undoButton);
		
		Intent intent = this.getIntent();
		
		// fileId defaults to 0 when the extra is missing, and that value later marks the document
		// as unsaved.
		pdfFileUpdated = intent.getBooleanExtra("pdfFileUpdate", false);
		defaultPathFlag = intent.getIntExtra("IS_DEFAULT_APTH", 0);
		fileId = getIntent().getLongExtra("fileId", 0);  
		fileName = getIntent().getStringExtra("fileName");		
		// Used only as the upload folder in saveDocument.
		accountDir = CloudUtil.getAccountName(this);
		if(intent != null)
		{
			// callAction must be non-null by the time equals is called below. A VIEW intent with
			// data sets it to Browse; any other intent has to carry a CALL extra.
			callAction = intent.getStringExtra("CALL");
		
			// A file handed in by another app (VIEW with no CALL extra) is copied into the temp
			// folder under a name the database does not already use. It is then opened like a
			// Browse call.
			if ((callAction == null) && Intent.ACTION_VIEW.equals(intent.getAction()))
	        {
				Uri data = intent.getData();			
	    		if (data != null)
	    		{    			
	    			String fpath = data.getPath();
	    			// Keeps the part after the last slash, so a path ending in /docs/a.pdf gives
	    			// a.pdf.
	    			String filename = fpath.substring(fpath.lastIndexOf("/") + 1);
	    			PdfRowItemListService db = new PdfRowItemListService(this);
	    			// When a database row already has that name, renameFileIfExistence supplies
	    			// another name. The copy is written under the new name; the source file keeps
	    			// its own.
	    			if(db.findPdfFileInfoByNameAndDefaultAccountId(filename) != null)
	    			{
	    				//file name duplicate in database, need to rename
	    				filename = db.renameFileIfExistence(filename);
	    			
	    			}    			
	    			// fileId 0 marks the copy as having no database row, so back or home asks
	    			// whether to save it.
	    			fileId = 0;
	    			String viewDir = StorageUtil.buildTypePath(222) + AppConstants.TEMP_FOLDER;
	    			// The temp folder is cleared and, when storage is mounted, recreated before
	    			// the copy is written into it.
	    			StorageUtil.clearDirectory(new File(viewDir));
	    	        if(StorageUtil.isStorageMounted())
	    	    	{
	    				StorageUtil.createDirectories(viewDir);
	    	    	}
	    			
	    			File destination = new File(viewDir + filename);
	    			File source = new File(fpath);    			
	    			StorageUtil.copyRecursively(source, destination);
	    			fileName = filename;
	    			callAction = "Browse";
	    		}	    			            
	        }	
			
			if (callAction.equals("Create")) 
    		{
				handleCreateCall();
			} 
    		else if (callAction.equals("Edit")) 
			{
				// Edit opens the file in place, from the default folder when defaultPathFlag is 1
				// and from the type folder otherwise.
				if(defaultPathFlag != 1)
				{
					tempDir = StorageUtil.buildTypePath(222);					
				}
				else
				{					
					tempDir = StorageUtil.buildDefaultPath(222);
				}	
				filePath = tempDir + fileName;				
    			openDocument();
			}
    		else 
			{			
    			// Any other action, including Browse, opens from the temp folder. With no file
    			// name the fixed name _temp.pdf is used, giving the type folder plus TEMP_FOLDER
    			// plus _temp.pdf.
    			tempDir = StorageUtil.buildTypePath(222) + AppConstants.TEMP_FOLDER;
				
    			if(fileName != null)
				{
					filePath = tempDir + fileName;						
				}
				else
				{
					fileName = "_temp.pdf";
					filePath = tempDir + "_temp.pdf";					
				}	
				
    			openDocument();
    			
				
			}
		}
		// Shown after setup is started, so the toast appears over whichever layout is current at
		// that moment.
		if (pdfFileUpdated) {
			Toast.makeText(PDFEditingActivity.this,	getResources().getString(R.string.action_export_pdf_success), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * The Create call only logs a path under external storage. No document is opened on this
	 * route.
	 */
	private void handleCreateCall()
	{
		logPaths();
	}
	
	private void logPaths()
	{
		String img_path = Environment.getExternalStorageDirectory().toString() +"/s1.jpg";
		Logger.logDebugWithTag("BizProductivityTools", "img_path:: " + img_path);
	}

	/**
	 * Reads firstLaunch from the TnCCheck preferences and returns true when the key was never
	 * written. This method never writes the key.
	 */
	private boolean isFirstLaunch() {
		SharedPreferences settings = getSharedPreferences("TnCCheck", 0);
		return settings.getBoolean("firstLaunch", true);
	}
	
	/**
	 * Returns null for a key that COLOR_FILTERS does not contain.
	 */
	public static ColorFilter getColorFilter(String colorKey){
		return (ColorFilter) AppConstants.COLOR_FILTERS.get(colorKey); 
	}
	
	/**
	 * The result is unboxed from the mapped Integer, so a key missing from COLOR_RESOURCES throws
	 * a NullPointerException.
	 */
	public static int getColorResource(String colorKey){
		return (Integer) AppConstants.COLOR_RESOURCES.get(colorKey); 
	}
	
	/**
	 * Not cancelable, so the user must press OK, which hands the typed password and the file name
	 * to PasswordInputListener, or Cancel, which goes to ExitConfirmListener.
	 */
	final void showPasswordDialog(final String docFileName) 
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_password, null);
		final EditText pswText = (EditText) layout.findViewById(R.id.txt_password);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new PasswordInputListener(this,pswText,docFileName));
		builder.setNegativeButton(context.getResources().getString(R.string.dialog_note_Cancel), new ExitConfirmListener(this));
		builder.setTitle(context.getResources().getString(R.string.dialog_title_input_password));
		builder.setCancelable(false);
		builder.setView(layout);
		builder.create().show();
	}
	
	/**
	 * Only Save and Share set a message; any other type shows the dialog with no text. The new
	 * dialog replaces the static reference without dismissing an earlier one.
	 */
	final void showProgressDialog(String progressType) 
	{
		progressDialog = new ProgressDialog(this);
		if(progressType.equals("Save"))
			progressDialog.setMessage(getResources().getString(R.string.save_content));
		else if(progressType.equals("Share"))
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_preparing));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Builds the static processingDialog without showing it; callers must call show on it
	 * themselves.
	 */
	final void initProcessingDialog() 
	{
		processingDialog = new ProgressDialog(this);
		processingDialog.setMessage(getResources().getString(R.string.progress_dialog_processing));
		processingDialog.setIndeterminate(false);
		processingDialog.setCancelable(false);
	}
	
	/**
	 * The input is 1-based, while goToPage takes a 0-based index. Typing 5 gives index 4, and the
	 * jump is skipped when the reader is already on page 5. Text that is not a number makes
	 * parseInt throw.
	 */
	final void gotoPage(String pageNumberToGo) 
	{
		int pageIndex = Integer.parseInt(pageNumberToGo) - 1;
		if (pageIndex != pdfReader.getPageCurrent() - 1)
	         pdfReader.goToPage(pageIndex);
	}
	    
	/**
	 * Used by the save menu path when the device is on mobile data with roaming not allowed. It
	 * dismisses the save progress, then offers cloud save, local save or cancel through the three
	 * listener classes.
	 */
	final void showRoamingSaveDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);	
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_save_to_cloud), new SaveAndExportListener(this));
		builder.setNeutralButton(getResources().getString(R.string.dialog_note_save_to_local), new DisableButtonSaveListener(this));
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new EnableButtonListener(this));
		builder.show();		
	}
	
	/**
	 * Share-path version of the roaming warning, with OK and Cancel only.
	 */
	private void showRoamingOkDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);		
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK) , new SaveAndExitListener(this));
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogDismissListener(this));		
		builder.show();		
	}
	
	/**
	 * Shows the roaming warning before a rename. OK hands the name and FileInfo to
	 * RenameTaskListener.
	 */
	void showRoamingConfirmDialog(String name, FileInfo info)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new RenameTaskListener(this, name, info));
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DismissOnClickListener(this));
		builder.show();
	}
	
	/**
	 * Same title and message as showCloudFullDialog; the two differ only in the listeners wired to
	 * OK and Cancel.
	 */
	final void showCloudFullSaveDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new SaveWithoutDismissListener(this));
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new EnableButtonDismissListener(this));
		builder.show();
	}
	    
	final void showCloudFullDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		android.app.AlertDialog.Builder cloudFullDialog = new android.app.AlertDialog.Builder(this);
		cloudFullDialog.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title));
		cloudFullDialog.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg));
		cloudFullDialog.setCancelable(true);
		cloudFullDialog.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new SaveAndFinishListener(this));
		cloudFullDialog.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DismissDialogListener(this));
		cloudFullDialog.show();
	}
	    
    /**
     * Runs only after the document has been opened with return code 0. The reader is given the
     * document first, then the ink tool is enabled according to isEditable(). menuReady is set before
     * invalidateOptionsMenu so the rebuilt menu is actually inflated. The editor layout replaces
     * the loading layout only at the end.
     */
    final void setupDocument()
    {
         pdfDocument.b(Global.o+ "/temp.dat");
         if( pdfReader != null ) 
         {     	 
        	pdfReader.open(pdfDocument,false,this);
        	inkButton.setEnabled(pdfReader.isEditable());
        	
        	// Non-null when called from openCreatedDoc3, which creates pdfSession just before this
        	// call.
        	if( pdfSession != null )
        		pdfSession.dismissProgress();        	
        	menuReady  = true;
        	invalidateOptionsMenu();        
		}  
         
         setContentView(rootLayout);
    }
    
    /**
     * filePath must be set first; onCreate assigns it on the Edit route and the temp-folder route
     * before calling this.
     */
    final void openDocument()
    {
    	openCreatedDoc3(filePath);
    }
    
    /**
     * Branches on the int code that pdfDocument.a returns for the path. 0 shows the progress
     * indicator and sets up the editor, -1 asks for a password, and any other code, including -2,
     * -3 and -10, finishes the activity.
     */
    private void openCreatedDoc3(String docFileName)
    {
        int ret = pdfDocument.a(docFileName, null);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, ret: " + ret);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, docFileName: " + docFileName);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, doc.isOpened: " + pdfDocument.a());
        switch( ret )
        {
        case 0:
     	   pdfSession = new PdfSaveProgress(this);
	   	   if( !pdfSession.isProgressShowing() )
	   		   pdfSession.showProgress(false); 
		   setupDocument();
		   break;
        case -1:
        	showPasswordDialog(docFileName);
        	break;
        case -3:   	
        case -2:
        case -10:
        default:       	
        	finish();
        	break;
        }
        Logger.logDebugWithTag("PDF", "openCreatedDoc()");
    }
	
	/**
	 * Prefills the current name and limits input through TitleLengthFilter with 25.
	 * RenameClickListener acts on OK. The message may be null, as it is for the title menu item.
	 * Always returns true.
	 */
	boolean showRenameDialog(String currentName, String message) {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title_rename));
		final EditText edit = new EditText(this);
		edit.setSingleLine(true);				
		edit.setFilters(new InputFilter[] { new TitleLengthFilter(this, 25) });
		edit.setPadding(10, 20, 10, 20);
		edit.setText(currentName);
		dialog.setView(edit);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new RenameClickListener(this,edit));
		dialog.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new CloseDialogListener(this));
		dialog.show();
		return true;
	}
	
	/**
	 * Swaps the action bar between the search items and the normal items. Every menu item field
	 * must already be set by onCreateOptionsMenu, so this works only after menuReady has become
	 * true.
	 */
	void updateMenuVisibility(boolean showSearchOptions)
	{
		// Stored first because the spacer test further down reads searchMode.
		this.searchMode = showSearchOptions;
		findTextViewMenuItem.setVisible(showSearchOptions);
		findPrevMenuItem.setVisible(showSearchOptions);
		findNextMenuItem.setVisible(showSearchOptions);		
		findTextMenuItem.setVisible(!showSearchOptions);
		textMenuItem.setVisible(!showSearchOptions);
		shareMenuItem.setVisible(!showSearchOptions);		
		saveMenuItem.setVisible(!showSearchOptions);	
		// In search mode the spacer item is hidden. Otherwise its visibility follows the same
		// width test as onPrepareOptionsMenu.
		if(showSearchOptions){
			emptyMenuItem.setVisible(!showSearchOptions);
		}else{
			
		String name = fileName;
		 int length = BitmapUtil.measureTextWidth(name.trim().toLowerCase());
		 
		 // shorten long names to their first 9 characters before measuring again
		 if(length >= 105){
			 // fileName is expected to contain a dot, or substring(0, -1) throws. For example,
			 // quarterly_report.pdf is measured again as quarterly....pdf.
			 String file_name = name.substring(0, name.lastIndexOf(".")) ;
			 if(file_name.length()>= 9){
				 file_name = file_name.substring(0,9);
			 }
			 
			 length =BitmapUtil.measureTextWidth((file_name + "..." + ".pdf").trim().toLowerCase());
		 }
		 
		 	// The spacer shows only when the measured width is from 15 to 60 inclusive and search
		 	// mode is off.
		 	if(length >= 15 && length <= 60 && !searchMode){
		 		emptyMenuItem.setVisible(true);
		 	}else{
		 		emptyMenuItem.setVisible(false);
		 	}
		}
			}
	
	/**
	 * When the reader accepts the new width, the activity switches into ink mode unless the reader
	 * is already in status 2, so choosing a stroke size starts drawing with it.
	 */
	private void applyStrokeWidth() {
		if( pdfReader.setScaleValue(strokeWidth) )
		{
			if( pdfReader.getCurrentStatus() != 2 )
			{
				currentTool = 0;
				toggleInkMode();
			}
		}
	}
	
	/**
	 * getColor returns an ARGB int, which is formatted as hex and parsed back. For opaque blue,
	 * 0xFF0000FF becomes #ff0000ff and parses to the same value.
	 */
	private void applyInkColor() {
			int colorResId = getColorResource(inkColor); 
			pdfReader.setInkColor(Color.parseColor("#" + Integer.toHexString(getResources().getColor(colorResId))));
		}	
	
	/**
	 * Replays the click of the remembered tool's button. With that tool still active, the toggle
	 * method reached through onClick takes its exit branch and turns the tool off. Because the
	 * click also runs onClose, any open panel is hidden too.
	 */
	private void restorePendingTool() {
			if (pendingTool != 0) 
			{
				switch (pendingTool) {
				case 11:
					selectButton.performClick();
					break;
				case 12:
					underlineButton.performClick();
					break;
				case 13:
					strikeButton.performClick();
					break;
				case 14:
					copyButton.performClick();
					break;
				case 15:
					textboxButton.performClick();
					break;
				case 16:
					noteButton.performClick();
					break;
				case 17:
					inkButton.performClick();
					break;
				default:
					break;
				}
			}
		}
	
	/**
	 * Waits 50 ms on the calling thread, then asks the reader to select the last annotation if any
	 * remain. This method does not remove an annotation itself.
	 */
	private void undoAnnotation() 
	{
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		if(pdfReader.getAnnotCount()>0)
			pdfReader.selectLastAnnot();
		else
		Logger.logDebugWithTag("BizProductivityTools", "all annotation removed!");			
	}			
	
	/**
	 * Handles the four text-markup tools, which share reader status 1. Tapping highlight twice:
	 * the first tap has previousTool 0 and current 11, so mark mode is entered and previousTool
	 * becomes 11; the second tap finds status 1 with equal codes and leaves the mode. Going from
	 * highlight to underline has previousTool 11 and current 12, so mark mode is entered again
	 * without an exit in between.
	 */
	private void toggleTool(int tool)
	{
		if( pdfReader.getCurrentStatus() == 1 && previousTool == currentTool)
		{
			if(inAnnotMode && pdfReader.getCurrentStatus() == 1 && previousTool == currentTool)
			{
				pendingTool = 0;				
				inAnnotMode  = false;
				pdfReader.cancelMode();		
				updateToolPressed(inAnnotMode);			
				refreshToolIcons();				
				this.pdfReader.refreshAt(0, 0);	
			}
		}
		else
		{
			// Any other mode is cancelled first, then the shared mark mode is turned on. The tool
			// code itself only decides what onNoteChanged does with the selected text.
			pendingTool = tool;
			inAnnotMode = true;	
			pdfReader.cancelMode();						
			updateToolPressed(inAnnotMode);					
			pdfReader.toggleMarkMode();			
			inkButton.setPressed(!inAnnotMode);	
			refreshToolIcons();			
		}		
		// Stored for the next call, so a second tap on the same tool reaches the exit branch
		// above.
		previousTool = currentTool;
	}
	
	/**
	 * The request flag is cleared as the panel opens, so the next onClose does not open it again.
	 */
	private void showColorContainer()
	{			
		showColorPanel = false;
		colorContainer.setVisibility(View.VISIBLE);
	}
	
	private void showStrokeContainer()
	{
		showStrokePanel = false;
		strokeContainer.setVisibility(View.VISIBLE);
	}
	
	private void showTextsizeContainer()
	{
		showTextsizePanel = false;
		textsizeContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the unselected images before the chosen stroke button gets its selected image.
	 */
	private void resetStrokeButtons() 
	{
		strokeSmallButton.setImageResource(R.drawable.button_stroke_small);
		strokeMediumButton.setImageResource(R.drawable.button_stroke_medium);
		strokeLargeButton.setImageResource(R.drawable.button_stroke_large);
	}	
	
	/**
	 * Opens only when annotPage is set and its k() result is non-null. The dialog is 93% of the
	 * screen width (1080 px gives 1004 px), OK and Cancel go to ApplyEditsListener and
	 * CancelEditListener, and the two fields are filled from noteAnnot.
	 */
	private void showNoteEditDialog()
	{		
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.custom_dialog_note_edit);	
		
        if( (annotPage != null ? annotPage.k() : null) != null )
        {
        	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    		params.x = 0;
    		params.y = 0;
    		params.alpha = 1.0f;
    		int width = this.getWindowManager().getDefaultDisplay().getWidth(); 
    		params.width = (int) (width - width * 0.07);
    		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    		EditText et1 = (EditText) dialog.findViewById(R.id.txt_subj);
    		EditText et2 = (EditText) dialog.findViewById(R.id.txt_content);
    		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
    		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
    		btnOk.setOnClickListener(new ApplyEditsListener(this, et1,et2, dialog));
    		btnCancel.setOnClickListener(new CancelEditListener(this,dialog));
    		et1.setText(this.noteAnnot.d());
    		et2.setText(this.noteAnnot.c());
    		dialog.show();
        }
	}
	
	/**
	 * Each document object is released once and then nulled, so a second call skips them.
	 * pdfReader.release and Global.b run without a null check. menuReady is cleared first so menu
	 * callbacks stop touching the reader.
	 */
	public void release()
	{
		menuReady = false;
		pdfReader.release(); 
	    if( pdfDocument != null )
	    {
	        pdfDocument.b();
	        pdfDocument = null;
	    }
	    if( pdfResources != null )
	    {
	        pdfResources.a();
	        pdfResources = null;
	    }

	    Global.b(); 
	}
	
	/**
	 * Status 2 is the ink state. Outside it, the method cancels any mode, sets pendingTool 17,
	 * tints the ink icon with inkColor and presses the ink button. Inside it, and only while
	 * inAnnotMode is true, the method leaves ink mode and clears pendingTool.
	 */
	private void toggleInkMode() 
	{
		if( pdfReader.getCurrentStatus() != 2 )
		{
			pendingTool = 17;			
			inAnnotMode = true;	
			pdfReader.cancelMode();
			pdfReader.finishInk(0);
			applyToolColor(inkColor);			
			inkButton.setPressed( inAnnotMode);			
			selectButton.setPressed(!inAnnotMode);
			refreshToolIcons();			
		}
		else
		{
			if( inAnnotMode && pdfReader.getCurrentStatus() == 2 )
			{
				pendingTool = 0;				
				exitInkMode();				
			}
		}
	}
	
	/**
	 * Shared by toggleInkMode and saveDocument. It releases the ink button and redraws, and leaves
	 * pendingTool to the caller.
	 */
	private void exitInkMode() {
		inAnnotMode = false;
		pdfReader.cancelMode();
		inkButton.setPressed(false);
		refreshToolIcons();		
		pdfReader.refreshAt(0, 0);
	}
	
	/**
	 * Status 5 is the note state. The method enters it with pendingTool 16 and the note-on icon,
	 * or leaves it when inAnnotMode is set. onRefresh also calls it after the reader reports a tap
	 * in note mode.
	 */
	private void toggleNoteMode() 
	{
		if( pdfReader.getCurrentStatus() != 5 )
		{
			pendingTool = 16;			
			inAnnotMode = true;	
			pdfReader.cancelMode();		
			noteButton.setImageResource(R.drawable.ic_action_note_on);
			pdfReader.toggleNoteMode();			
			noteButton.setPressed(inAnnotMode);		
			inkButton.setPressed(!inAnnotMode);
			selectButton.setPressed(!inAnnotMode);
			refreshToolIcons();
		}
		else
		{
			if( inAnnotMode && pdfReader.getCurrentStatus() == 5 )
			{
				pendingTool = 0;				
				inAnnotMode  = false;	
				pdfReader.cancelMode();
				noteButton.setPressed(false);
				refreshToolIcons();				
			}
		}
	}
	
	/**
	 * Same two-tap pattern as toggleTool, for the text-box state, status 7: a repeat with
	 * previousTool equal to currentTool leaves the mode, any other call enters it with pendingTool
	 * 15. onEditEnded also calls it to leave the mode once editing ends.
	 */
	private void toggleTextboxMode() 
	{
		if( pdfReader.getCurrentStatus() == 7 && previousTool == currentTool)
		{
			if(inAnnotMode && pdfReader.getCurrentStatus() == 7 && previousTool == currentTool)
			{
				pendingTool = 0;
				inAnnotMode  = false;
				pdfReader.cancelMode();		
				updateToolPressed(inAnnotMode);		
				
				// Pauses 50 ms on the calling thread between cancelling the mode and redrawing the
				// icons.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 

				refreshToolIcons();				
				
			}
		}
		else
		{
			pendingTool = 15;								
			inAnnotMode = true;	
			pdfReader.cancelMode();	
			updateToolPressed(inAnnotMode);			
			pdfReader.toggleTextMode();
			noteButton.setPressed(!inAnnotMode);		
			inkButton.setPressed(!inAnnotMode);
			selectButton.setPressed(!inAnnotMode);

			refreshToolIcons();			
		}
		previousTool = currentTool;
	}
	
	/**
	 * Each tool icon whose mode the reader is not in is reset to its normal image. The alpha of
	 * every button follows its enabled state.
	 */
	private void refreshToolIcons() 
	{
		//set icons
		if (pdfReader.getCurrentStatus() != 2) 
		{
			inkButton.setImageResource(R.drawable.ic_action_edit);
		}
		if (pdfReader.getCurrentStatus() != 1)
		{
			selectButton.setImageResource(R.drawable.ic_action_highlight);
			underlineButton.setImageResource(R.drawable.ic_action_underline);
			strikeButton.setImageResource(R.drawable.ic_action_strike);
			copyButton.setImageResource(R.drawable.ic_action_copy);
		}else
		{
						
			// While mark mode is on, the active markup tool keeps its on-state image and the other
			// three are reset.
			if(currentTool!= 11)
			selectButton.setImageResource(R.drawable.ic_action_highlight);
			if(currentTool!= 12)
			underlineButton.setImageResource(R.drawable.ic_action_underline);
			if(currentTool!= 13)
			strikeButton.setImageResource(R.drawable.ic_action_strike);
			if(currentTool!= 14)
			copyButton.setImageResource(R.drawable.ic_action_copy);
			
		}
		
		if (pdfReader.getCurrentStatus() != 5) {
			noteButton.setImageResource(R.drawable.ic_action_note);
		}
		if (pdfReader.getCurrentStatus() != 7) {
			textboxButton.setImageResource(R.drawable.ic_action_textbox);
		}
		// Disabled buttons are drawn at half opacity; onAnnotationChanged disables them while an
		// annotation is selected.
		if(inkButton.isEnabled()) {
			inkButton.setAlpha(1.0f);
		}
		else {
			inkButton.setAlpha(0.5f);
		}
		if(selectButton.isEnabled()) {
			selectButton.setAlpha(1.0f);
		}
		else {
			selectButton.setAlpha(0.5f);
		}
		if(underlineButton.isEnabled()) {
			underlineButton.setAlpha(1.0f);
		}
		else {
			underlineButton.setAlpha(0.5f);
		}
		if(strikeButton.isEnabled()) {
			strikeButton.setAlpha(1.0f);
		}
		else {
			strikeButton.setAlpha(0.5f);
		}
		if(copyButton.isEnabled()) {
			copyButton.setAlpha(1.0f);
		}
		else {
			copyButton.setAlpha(0.5f);
		}
		if(noteButton.isEnabled()) {
			noteButton.setAlpha(1.0f);
		}
		else {
			noteButton.setAlpha(0.5f);
		}
		if(textboxButton.isEnabled()) {
			textboxButton.setAlpha(1.0f);
		}
		else {
			textboxButton.setAlpha(0.5f);
		}
		if(undoButton.isEnabled()) {
			undoButton.setAlpha(1.0f);
		}
		else {
			undoButton.setAlpha(0.5f);
		}
	}	
	
	/**
	 * A query equal to lastQuery steps back with find(-1). A new non-blank query starts a fresh
	 * search, jumps with find(0), remembers the trimmed text and toggles the keyboard. Searching
	 * invoice and pressing this twice therefore searches first and steps back second. A blank
	 * query does nothing.
	 */
	private void findPrevious()
	{
		String keyword = searchView.getQuery().toString();
		if( lastQuery != null && keyword != null && keyword.trim().compareTo(lastQuery ) == 0 )
			pdfReader.find(-1);
		else if( keyword != null && keyword.trim().length() > 0 )
		{
			pdfReader.search(keyword.trim(), false, false);
			pdfReader.find(0);
			lastQuery = keyword.trim();
			InputMethodManager imm = (InputMethodManager)searchView.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Mirror of findPrevious that steps forward with find(1) once the query matches lastQuery.
	 */
	private void findNext()
	{
		String keyword = searchView.getQuery().toString();
		if( lastQuery != null && keyword != null && keyword.trim().compareTo(lastQuery ) == 0 )
			pdfReader.find(1);
		else if( keyword != null && keyword.trim().length() > 0 )
		{
			pdfReader.search(keyword.trim(), false, false);
			pdfReader.find(0);
			lastQuery = keyword.trim();
			InputMethodManager imm = (InputMethodManager)searchView.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Inflates the menu only after setupDocument has set menuReady. Before that the menu stays
	 * empty and every menu item field stays null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if(menuReady){
			MenuInflater inflater = getSupportMenuInflater();	
			inflater.inflate(R.menu.activity_edit_pdf_menu, menu);
			textMenuItem = menu.findItem(R.id.item_text);
			// Save and share are taken by position as the last and second-to-last items, so the
			// menu resource must keep them in that order.
			saveMenuItem = menu.getItem(menu.size() - 1);		
						
			shareMenuItem =  menu.getItem(menu.size()-2);
			emptyMenuItem=  menu.findItem(R.id.empty_item_01);
						
			findTextMenuItem = menu.findItem(R.id.action_find_text);
			findTextViewMenuItem= menu.findItem(R.id.action_find_text_view);
			
			findPrevMenuItem =  menu.findItem(R.id.action_find_pre_item);
			findNextMenuItem =  menu.findItem(R.id.action_find_next_item);
			
			
			searchView = (SearchView)findTextViewMenuItem.getActionView();
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			// On a 1080 px wide screen the search field is capped at 648 px.
			searchView.setMaxWidth((int) (display.widthPixels * 0.6));// 60% of the screen width
			searchView.setQueryHint(getString(R.string.title_find_hint));
			 ImageView closeButtonImageView = (ImageView)searchView.findViewById(R.id.abs__search_close_btn);
			 closeButtonImageView.setImageResource(R.drawable.ic_close);
			 searchView.setOnQueryTextListener(new SearchQueryListener(this));
			 searchView.setOnCloseListener(new SearchCloseListener(this));
		}		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Sets the title item to the (possibly shortened) file name and the page counter on two lines,
	 * for example report.pdf, then Page 3/12. The spacer uses the same width rule as
	 * updateMenuVisibility.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{		
		if(menuReady){
			
			String page_num = "Page "+pdfReader.getPageCurrent()+ "/" + pdfReader.getPageNumber();
			String name = fileName;
			 int length = BitmapUtil.measureTextWidth(name.trim().toLowerCase());
			 
			 // shorten long names to their first 9 characters
			 if(length >= 105){
				 String file_name = name.substring(0, name.lastIndexOf(".")) ;
				 if(file_name.length()>= 9){
					 file_name = file_name.substring(0,9);
				 }
				 name = file_name + "..." + ".pdf";
				 
				 length =BitmapUtil.measureTextWidth(name.trim().toLowerCase());
			 }
			
			menu.findItem(R.id.item_text).setTitle(name + "\n" + page_num);
			
			 if(length >= 15 && length <= 60 && !searchMode){
			 		emptyMenuItem.setVisible(true);
			 	}else{
			 		emptyMenuItem.setVisible(false);
			 	}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * release() must run while pdfReader is still set, because it calls pdfReader.release().
	 */
	@Override
	public void onDestroy() 
	{
		// Skipped when the flag is false, the case in which onPause has already unregistered the
		// receiver.
		if (receiverRegistered)
		{
			receiverRegistered = false;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(renameReceiver);
		}
		release();
		pdfReader = null;
		buttonContainer = null;
		selectionContainer = null;
		textboxSelectionContainer = null;
		textsizeContainer = null;
		colorContainer = null;
		strokeContainer = null;
		noFoundLayout = null;
		editorContainer = null;
		gotoText = null;
		inkButton = null;
		noteButton = null;
		undoButton  = null;
		selectButton = null;
		underlineButton = null;
		strikeButton = null;
		importImageButton = null;
		textboxButton = null;
		selColorButton = null;
		selStrokeButton = null;
		colorRedButton = null;
		colorBlueButton = null;
		colorYellowButton = null;
		colorBlackButton = null;
		strokeSmallButton = null;
		strokeMediumButton = null;
		strokeLargeButton = null;
		
		// The field is static, so it is dismissed and cleared here rather than left holding a
		// dialog of this destroyed activity.
		if( progressDialog != null )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:			
			// The document counts as unsaved when pdfFileUpdated is set or it has no database id.
			// Otherwise the activity finishes and opens PDFMainActivity directly.
			if(pdfFileUpdated|| fileId ==0)
			{
				confirmSaveDialog();
			}
			else
			{
				receiverRegistered = false;
				finish();
				startActivity(new Intent(this, PDFMainActivity.class));
			}			
			break;
			
	    case R.id.item_text:
	    	showRenameDialog(fileName,null);	    	
	        break;
	        
	    case R.id.action_find_text:
	    	// Any active tool is turned off first by replaying its button click. Then the bar
	    	// switches to search items, the search field expands and takes focus, and the soft
	    	// keyboard is toggled.
	    	restorePendingTool(); 
	    	searching = true;
	    	updateMenuVisibility(true);
			searchView.setIconified(false);		
			searchView.requestFocus();			
			InputMethodManager imm = (InputMethodManager)searchView.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);			
	        break;	    	
	        
	    case R.id.action_find_pre_item:
	    	findPrevious();
	    	break;
	    	
	    case R.id.action_find_next_item:	        
	    	findNext();	    	
	      break;
	      
	    case R.id.action_share:	   
	    	// The Share progress dialog is shown first. Each branch below either dismisses it or
	    	// leaves that to saveDocument or a dialog.
	    	showProgressDialog("Share");
	    	if(CloudUtil.getCurrentAccountId(this) > 0)
			{
	    		// An account whose ACCOUNT_DIR is / shares like a guest: save if needed, then
	    		// share. Other account folders need a network. Roaming on mobile data without
	    		// permission shows the roaming prompt; otherwise StorageCheckTask reports to
	    		// SaveResultHandler.
	    		if(AppConstants.ACCOUNT_DIR.equals("/"))
	    		{
	    			if(pdfFileUpdated|| fileId ==0)
					{
	    				saveDocument(true);
					}
					else
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}
						NavUtils.navigateUpFromSameTask(this);
					}				
					// shareFile reads filePath, which it rewrites itself to drop the temp folder.
					shareFile();
	    		}
	    		else
	    		{
					if(NetworkUtils.isNetworkAvailable(this)){
						if(NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
							showRoamingOkDialog();
						}
						else
						{
							SaveResultHandler handler = new SaveResultHandler(this);
							StorageCheckTask storageCheckTask= new StorageCheckTask(this, handler);
		    				storageCheckTask.execute();
						}						
					}
					else
					{
						if (progressDialog != null)
							progressDialog.dismiss();
						
						NetworkUtils.showNoConnectionDialog(this, null);
				    }
	    		}					
			}
			else
			{
				if(pdfFileUpdated|| fileId ==0)
				{
					saveDocument(true);					
				}
				else
				{
					if (progressDialog != null)
						progressDialog.dismiss();
					
					NavUtils.navigateUpFromSameTask(this);
				}				
				shareFile();
			}		
	    	
			break; 
			
	    case R.id.action_save:	    	
	    	// Falls back to the tapped item when the menu fields were never filled. The item is
	    	// disabled at once so it cannot be tapped again while the save dialog is up.
	    	if (saveMenuItem == null) 
	    	{
				saveMenuItem = item;
			}
	    	saveMenuItem.setEnabled(false);
	    	showProgressDialog("Save");
	    	Logger.logDebug("ACCOUNT_DIR = " + AppConstants.ACCOUNT_DIR);	 
	        // Same account and network routing as share, with ResultStatusHandler receiving the
	        // storage check and showNoNetworkDialog covering a missing network.
	        if(CloudUtil.getCurrentAccountId(this) > 0)
			{
	        	if(AppConstants.ACCOUNT_DIR.equals("/"))
	        	{
	        		saveDocument(true);	                   
	        		receiverRegistered = false;
	        	}
 				else
 				{
 					if(NetworkUtils.isNetworkAvailable(this)){
						if(NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
							showRoamingSaveDialog();
						}
						else
						{
							ResultStatusHandler handler = new ResultStatusHandler(this);

							StorageCheckTask storageCheckTask= new StorageCheckTask(this, handler);
		    				storageCheckTask.execute();
						}
					}else{
						showNoNetworkDialog(this,null);
					}					   		
		    	}
			}
	    	
	    	else
	    	{
	    		saveDocument(true);	            	
	    		receiverRegistered = false;
			}	
			break;
	    }
	    return true;
	}
	
	/**
	 * dialogToClose may be null, as it is on the save path. The builder uses the passed context,
	 * while both listeners receive this activity together with dialogToClose.
	 */
	public void showNoNetworkDialog(Context context,final Dialog dialogToClose)
    {

    	if (PDFEditingActivity.progressDialog != null)
    		PDFEditingActivity.progressDialog.dismiss();
    	
    	android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
    	
    	dialog.setTitle(context.getResources().getString(R.string.no_connection_network_dialog_title));
    	dialog.setMessage(context.getResources().getString(R.string.no_connection_network_dialog_continue_msg));    				
    	dialog.setCancelable(true);
    	dialog.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new SaveAndCloseListener(this,dialogToClose));
    	dialog.setNegativeButton(context.getResources().getString(R.string.dialog_note_Cancel), new EnableAndDismissListener(this,dialogToClose));
    	dialog.show();
    }	
	
	final void shareFile()
	{
		// A temp copy is shared from the folder saveDocument copies it into. For example, type
		// folder plus TEMP_FOLDER plus a.pdf becomes type folder plus a.pdf. The rewrite stays in
		// filePath afterwards.
		if (filePath.contains(AppConstants.TEMP_FOLDER)) 
			filePath = filePath.replace(AppConstants.TEMP_FOLDER, "");  
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);				
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		startActivity(Intent.createChooser(shareIntent, this.getResources().getString(R.string.share_file)));
	}

	@Override
	public boolean onLongClick(View v) 
	{				
		// Panels are closed before the switch, so each long press leaves only the panel opened
		// below visible.
		onClose();
		switch(v.getId())
		{						
		case R.id.btn_ink:
			if(!selectionContainer.isShown())
			{
				selectionContainer.setVisibility(View.VISIBLE);	
			}
			// A long press on ink opens the selection panel and also enters ink mode when the
			// reader is not already in it.
			if(pdfReader.getCurrentStatus() != 2 )
			{
				currentTool = 0;
				toggleInkMode();
			}			
			break;			
		case R.id.btn_sel:
			if(!colorContainer.isShown())
			{
				colorContainer.setVisibility(View.VISIBLE);	
				// The guard skips toggleTool when this tool is already active in mark mode,
				// because a repeated toggle would take its exit branch and turn the tool off.
				if(!(pdfReader.getCurrentStatus() == 1 && currentTool == 11)){
					currentTool = 11;
					toggleTool(11);		
				}
			}
			break;
		case R.id.btn_underline:
			if(!colorContainer.isShown())
			{
				colorContainer.setVisibility(View.VISIBLE);	
				if(!(pdfReader.getCurrentStatus() == 1 && currentTool == 12)){
					currentTool = 12;
					toggleTool(12);	
				}
			}
			break;
		case R.id.btn_strike:
			if(!colorContainer.isShown())
			{
				colorContainer.setVisibility(View.VISIBLE);	
				if(!(pdfReader.getCurrentStatus() == 1 && currentTool == 13)){
					currentTool = 13;
					toggleTool(13);
				}
			}
			break;
		case R.id.btn_textbox:
			if(!textboxSelectionContainer.isShown()){
				textboxSelectionContainer.setVisibility(View.VISIBLE);					
				// Same guard for the text box: toggleTextboxMode runs only when status 7 with tool
				// 15 is not already active.
				if(!(pdfReader.getCurrentStatus() == 7 && currentTool == 15)){
					currentTool = 15;
					toggleTextboxMode();	
				}		
			}
			break;						
		
		}			
		return true;
	}
	
	@Override
	public void onClick(View v) 
	{			
		switch(v.getId())
		{
		// A colour tap is stored for the current markup or text-box tool and sent to the reader.
		// Any other tool code, 0, 5 or 14, changes the ink colour instead.
		case R.id.btn_color_red:
			if(currentTool==11)
			{
				highlightColor = AppConstants.COLOR_RED;
				pdfReader.setHightlightColor(getResources().getColor(R.color.brush_red));
				
			}
			else if(currentTool==12)
			{
				underlineColor = AppConstants.COLOR_RED;
				pdfReader.setUnderlineColor(getResources().getColor(R.color.brush_red));
			}			
			else if(currentTool==13)
			{
				strikeColor = AppConstants.COLOR_RED;
				pdfReader.setStrikeColor(getResources().getColor(R.color.brush_red));
			}
			else if(currentTool==15)
			{
				textboxColor = AppConstants.COLOR_RED;
				pdfReader.setTextboxColor(getResources().getColor(R.color.brush_red));
			}
			else
			{				
				inkColor = AppConstants.COLOR_RED;
				applyInkColor();
			}
			// Tints the icon of the current tool; for any code outside 11, 12, 13 and 15 the ink
			// icon is tinted.
			applyToolColor(AppConstants.COLOR_RED);			
			break;
		case R.id.btn_color_blue:			
			if(currentTool==11)
			{
				highlightColor = AppConstants.COLOR_BLUE;
				pdfReader.setHightlightColor(getResources().getColor(R.color.brush_blue));				
			}
			else if(currentTool==12)
			{
				underlineColor = AppConstants.COLOR_BLUE;
				pdfReader.setUnderlineColor(getResources().getColor(R.color.brush_blue));
			}			
			else if(currentTool==13)
			{
				strikeColor = AppConstants.COLOR_BLUE;
				pdfReader.setStrikeColor(getResources().getColor(R.color.brush_blue));
			}
			else if(currentTool==15)
			{
				textboxColor = AppConstants.COLOR_BLUE;
				pdfReader.setTextboxColor(getResources().getColor(R.color.brush_blue));
			}
			else
			{				
				inkColor = AppConstants.COLOR_BLUE;
				applyInkColor();
			}
			applyToolColor(AppConstants.COLOR_BLUE);			
			break;
		case R.id.btn_color_green:			
			if(currentTool==11)
			{
				highlightColor = AppConstants.COLOR_GREEN;
				pdfReader.setHightlightColor(getResources().getColor(R.color.brush_green));
			}
			else if(currentTool==12)
			{
				underlineColor = AppConstants.COLOR_GREEN;
				pdfReader.setUnderlineColor(getResources().getColor(R.color.brush_green));
			}			
			else if(currentTool==13)
			{
				strikeColor = AppConstants.COLOR_GREEN;
				pdfReader.setStrikeColor(getResources().getColor(R.color.brush_green));
			}
			else if(currentTool==15)
			{
				textboxColor = AppConstants.COLOR_GREEN;
				pdfReader.setTextboxColor(getResources().getColor(R.color.brush_green));
			}
			else
			{				
				inkColor = AppConstants.COLOR_GREEN;
				applyInkColor();
			}
			applyToolColor(AppConstants.COLOR_GREEN);			
			break;
		case R.id.btn_color_yellow:			
			if(currentTool==11)
			{
				highlightColor = AppConstants.COLOR_YELLOW;
				pdfReader.setHightlightColor(getResources().getColor(R.color.brush_yellow));
			}
			else if(currentTool==12)
			{
				underlineColor = AppConstants.COLOR_YELLOW;
				pdfReader.setUnderlineColor(getResources().getColor(R.color.brush_yellow));
			}			
			else if(currentTool==13)
			{
				strikeColor = AppConstants.COLOR_YELLOW;
				pdfReader.setStrikeColor(getResources().getColor(R.color.brush_yellow));
			}
			else if(currentTool==15)
			{
				textboxColor = AppConstants.COLOR_YELLOW;
				pdfReader.setTextboxColor(getResources().getColor(R.color.brush_yellow));
			}
			
			else
			{				
				inkColor = AppConstants.COLOR_YELLOW;
				applyInkColor();
			}
			applyToolColor(AppConstants.COLOR_YELLOW);			
			break;
		case R.id.btn_color_black:		
			if(currentTool==11)
			{
				highlightColor = AppConstants.COLOR_BLACK;
				pdfReader.setHightlightColor(getResources().getColor(R.color.brush_black));
			}
			else if(currentTool==12)
			{
				underlineColor = AppConstants.COLOR_BLACK;
				pdfReader.setUnderlineColor(getResources().getColor(R.color.brush_black));
			}			
			else if(currentTool==13)
			{
				strikeColor = AppConstants.COLOR_BLACK;
				pdfReader.setStrikeColor(getResources().getColor(R.color.brush_black));
			}
			else if(currentTool==15)
			{
				textboxColor = AppConstants.COLOR_BLACK;
				pdfReader.setTextboxColor(getResources().getColor(R.color.brush_black));
			}
			else 
			{				
				inkColor = AppConstants.COLOR_BLACK;
				applyInkColor();
			}
			applyToolColor(AppConstants.COLOR_BLACK);
			
			
			break;
			
		// Only raises a flag; the onClose call at the end of this method opens the colour panel.
		case R.id.btn_sel_color:			
			showColorPanel = true;					
			
			break;			
		case R.id.btn_sel_stroke:			
			showStrokePanel = true;					
			break;		
			
		case R.id.btn_textbox_color:
			
			showColorPanel = true;
			break;
			
		case R.id.btn_textbox_size:			
			showTextsizePanel = true;
			break;	

		// Each stroke button resets all three images, marks itself selected, stores its width and
		// applies it, which may enter ink mode.
		case R.id.btn_stroke_small:
			resetStrokeButtons();
			strokeWidth = strokeSmallWidth;
			strokeSmallButton.setImageResource(R.drawable.button_stroke_small_selected);
			applyStrokeWidth();
			break;
			
		case R.id.btn_stroke_medium:
			resetStrokeButtons();
			strokeWidth = strokeMediumWidth;
			strokeMediumButton.setImageResource(R.drawable.button_stroke_medium_selected);
			applyStrokeWidth();
			break;
			
		case R.id.btn_stroke_large:	
			resetStrokeButtons();
			strokeWidth = strokeLargeWidth;
			strokeLargeButton.setImageResource(R.drawable.button_stroke_large_selected);
			applyStrokeWidth();
			break;
			
		// Text box sizes in points, matching the size-button ids.
		case R.id.btn_size_6pt:
			pdfReader.setTextiSize(6);
			break;
			
		case R.id.btn_size_8pt:
			pdfReader.setTextiSize(8);
			break;
			
		case R.id.btn_size_10pt:
			pdfReader.setTextiSize(10);
			break;
			
		case R.id.btn_size_12pt:
			pdfReader.setTextiSize(12);
			break;
			
		case R.id.btn_size_14pt:
			pdfReader.setTextiSize(14);
			break;
			
		case R.id.btn_size_16pt:
			pdfReader.setTextiSize(16);
			break;
			
		case R.id.btn_size_18pt:
			pdfReader.setTextiSize(18);
			break;
			
		case R.id.btn_size_20pt:
			pdfReader.setTextiSize(20);
			break;
			
		case R.id.btn_size_22pt:
			pdfReader.setTextiSize(22);
			break;
			
		// Each tool button sets currentTool before toggling, so the toggle methods compare the new
		// code against previousTool.
		case R.id.btn_ink:			
			currentTool = 0;
			toggleInkMode();			
			break;
			
		case R.id.btn_note:
			currentTool = 5;
			toggleNoteMode();
			break;
						
		case R.id.btn_sel:
			currentTool = 11;
			toggleTool(11);			
			break;			
		case R.id.btn_underline:
			currentTool = 12;
			toggleTool(12);			
			break;
		case R.id.btn_strike:
			currentTool = 13;
			toggleTool(13);			
			break;
		case R.id.btn_copy:
			currentTool = 14;
			toggleTool(14);			
			break;				
		case R.id.btn_textbox:
			currentTool = 15;
			toggleTextboxMode();	
			break;	
			
		// Any active tool is switched off through its button before the last annotation is
		// selected.
		case R.id.btn_undo:			
			restorePendingTool();
			undoAnnotation();
			break;
		case R.id.btn_import_img:
			// Resetting to 0 routes later colour taps to ink.
			currentTool = 0;
			pickImage();
			break;			
		}

		// Runs after every click. Each tap closes all panels and then opens the one whose flag the
		// case above set: btn_sel_color sets showColorPanel, and this call shows colorContainer
		// and clears the flag.
		onClose();
	}
	
	/**
	 * Request code 777 ties the picker result to the case handled in onActivityResult.
	 */
	public void pickImage() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, 777);
	}
	
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
        
		switch (requestCode) {
		case 777:
			if (resultCode == RESULT_OK) {
				
				  // Resolves the picked image to a file path through the MediaStore DATA column.
				  // On RESULT_OK the returned intent must not be null.
				  Uri selectedImageUri = data.getData();
				   String[] filePathColumn = {MediaStore.Images.Media.DATA};
				 
				   Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				   
				   // Exactly one row is expected for a single picked image; any other count is
				   // logged, the cursor is closed and nothing is inserted.
				   if (cursor.getCount() != 1)
					{
						Logger.logDebugWithTag("BizProductivityTools", "cursor.getCount() != 1");
						cursor.close();
					} 
				   else
				   {
					   cursor.moveToFirst();
					   
					   String imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					   cursor.close();
					   // A second query reads the image's stored orientation, which the reader
					   // receives with the path so it can place the image.
					   Cursor orientationCursor = context.getContentResolver().query(selectedImageUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
					   
					   orientationCursor.moveToFirst();
					   int orientation = orientationCursor.getInt(0);  
					   pdfReader.insertImage(imgDecodableString, orientation);
					   orientationCursor.close();
				   }
				   
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageChanged(int pageNo) 
	{	
		Logger.logWarningWithTag("BizProductivityTools", "OnPageChanged()");
		// Rebuilding the menu makes onPrepareOptionsMenu rewrite the page counter in the title
		// item.
		invalidateOptionsMenu();
	}

	@Override
	public void onPathChanged(String path) 
	{
		
	}

	/**
	 * Same rule as the home button: unsaved documents get the save prompt, saved ones return to
	 * PDFMainActivity.
	 */
	@Override
	public void onBackPressed() {
		if(pdfFileUpdated|| fileId ==0)
		{
			confirmSaveDialog();
		}
		else
		{
			receiverRegistered = false;
			finish();
			startActivity(new Intent(this, PDFMainActivity.class));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag keeps the receiver from being registered twice across repeated resumes.
		if (!receiverRegistered) 
		{
			receiverRegistered = true;
			IntentFilter renameFilter = new IntentFilter();
			renameFilter.addAction("PDF_RENAME_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(renameReceiver,renameFilter);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters only once receiverRegistered is already false, which the back, home and save
		// paths set before leaving. After that, onDestroy skips its own unregister.
		if (!receiverRegistered)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(renameReceiver);
		
	}

	public void confirmSaveDialog(){
	
		// OK goes to SaveClickListener, the neutral Cancel button just dismisses, and No goes to
		// ExitClickListener.
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title_save_document));
		dialog.setMessage(getResources().getString(R.string.dialog_msg_save_document));
		dialog.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new SaveClickListener(this));
		dialog.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new DismissListener(this));
		dialog.setNegativeButton(getResources().getString(R.string.dialog_note_No), new ExitClickListener(this));
		dialog.show();	
		
	}	
	
	void saveDocument(boolean openPDFAfterSaved) 
	{
		
		//close the drawing mode
		if(this.inAnnotMode && pdfReader.getCurrentStatus() == 2 )
			exitInkMode();	
		
		// Drops the last four characters, so report.pdf gives report; fileName must be at least
		// four characters long.
		String docName = fileName.substring(0, fileName.length() - 4);
				
		// When checkAccess returns false, the save steps are skipped and a failed toast is shown.
		boolean ret = pdfReader.checkAccess(true, docName);		
		if(ret)
		{
			boolean needTemp = false;
			
			// Files opened from the temp folder, through Browse or with no CALL extra, are saved
			// by copying; Create and Edit take the in-place branch.
			if(callAction == null)
				needTemp = true;
			else if(callAction.equals("Browse"))
				needTemp = true;
			else
				needTemp = false;
			
			if(needTemp)
			{			
				File source = new File(this.filePath);				
				String fileName = this.fileName;								
				// The thumbnail is keyed by the full file name here but by the name without
				// extension in the other branch.
				pdfReader.generateThumb(fileName);				
				File target = new File(StorageUtil.buildTypePath(222) + fileName );								
				// The copy target is the type folder without TEMP_FOLDER, the same location
				// shareFile later points filePath at.
				new SavePdfTask(this, context, source,target, fileName).execute();								
			}
			else
			{
				pdfReader.generateThumb(docName);
				String fileName = this.fileName;
				
				// Database and cloud steps run only for a document with a row; a new document just
				// navigates up.
				if(fileId>0)
				{					
					if(NetworkUtils.isNetworkAvailable(this))
						new SendMessageTask(this).execute("MobileOffice","PDF","Modify","NORMAL","","","","");
					
					// true when the cloud storage preferences hold no account string.
					boolean guest_account_id = (this.getSharedPreferences("com.alrarex.cloudstorage", 0).getString(
							"account", null) == null);
					FileInfo info = this.fileDatabase.findPdfFileInfoByFileId(this.fileId);
					// For a row owned by user 0 while CloudUtil reports a non-zero account, the
					// PDF is moved from filePath into the type folder. Its .jpg thumbnail is moved
					// from the default folder, and each source is deleted only after its copy
					// succeeds. filePath then follows the PDF.
					if ((guest_account_id) && (info.getUserId().equals("0")) && (!CloudUtil.getAccountId(this).equals("0"))) 
					{
						if (guest_account_id)
						{
							File source = new File(this.filePath);
							String pdf_name = fileName;
							String target_path = StorageUtil.buildTypePath(222) + pdf_name;
							File target = new File(target_path);
							if (source.exists())
							{
								if (StorageUtil.copyRecursively(source, target))
									source.delete();
							}
							this.filePath = target_path;
							source = new File(StorageUtil.buildDefaultPath(222) +  pdf_name.substring(0, pdf_name.lastIndexOf(".")) + ".jpg");
							target = new File(StorageUtil.buildTypePath(222) + pdf_name.substring(0, pdf_name.lastIndexOf(".")) + ".jpg");
							if (source.exists())
							{
								if (StorageUtil.copyRecursively(source, target))
									source.delete();
							}
						}

					}

					// Status 3 is written only when an account is active, a network is present and
					// openPDFAfterSaved is false; otherwise status 0. The upload below uses the
					// same test.
					if (CloudUtil.getCurrentAccountId(context) > 0 && NetworkUtils.isNetworkAvailable(this) && !openPDFAfterSaved)
					{
						fileDatabase.updateStatusAndModifyTime(fileId, 3, new Date());
					}
					else
					{
						fileDatabase.updateStatusAndModifyTime(fileId, 0, new Date());
					}
						
					Logger.logDebugWithTag("BizProductivityTools", "Existing pdf is updated, uploading pdf to cloud:  " + docName);
					if(CloudUtil.getCurrentAccountId(context) > 0 && NetworkUtils.isNetworkAvailable(this) && !openPDFAfterSaved)
					{
						new UploadTask(this).start(10002, fileName, this.accountDir);						
					}					
									
				}	
				
				// Only this branch navigates up to the parent activity directly.
				NavUtils.navigateUpFromSameTask(this);
			}	
		}
		else
		{
				Toast.makeText(context, "failed",
	    			Toast.LENGTH_SHORT).show();				
		}
		
		// Dismissed on both the success and the failure path so the save dialog never stays up.
		if(progressDialog != null)
			progressDialog.dismiss();
		
	}
	
	/**
	 * While an annotation is selected, or when the reader is not editable, all seven tool buttons
	 * are disabled. refreshToolIcons then dims them to half opacity.
	 */
	@Override
	public void onAnnotationChanged(com.radaee.a.c page,com.radaee.pdf.g annot) {
		this.annotPage = page;
		this.noteAnnot = annot;
		inkButton.setEnabled((annot == null) && pdfReader.isEditable());
		selectButton.setEnabled((annot == null) && pdfReader.isEditable());
		underlineButton.setEnabled((annot == null) && pdfReader.isEditable());
		strikeButton.setEnabled((annot == null) && pdfReader.isEditable());
		copyButton.setEnabled((annot == null) && pdfReader.isEditable());
		noteButton.setEnabled((annot == null) && pdfReader.isEditable());
		textboxButton.setEnabled((annot == null) && pdfReader.isEditable());
		refreshToolIcons();
	}
	
	@Override
	public void onItemRemoved(String path) {
		
	}

	@Override
	public void onMarkingFinished() {
		// The title item may still be null if the menu was never inflated, hence the check.
		if(textMenuItem != null)
			textMenuItem.setEnabled(true);
	}

	@Override
	public void onNameChanged(String name) {
		
	}

	@Override
	public void onPageIndexUpdated(int index) {
		// Any page change marks the document as modified, so leaving will prompt to save.
		pdfFileUpdated = true;
		refreshToolIcons();
	}

	@Override
	public void onPageRemoved(int index) {
		
	}

	@Override
	public void onRefresh() {
		// When a note tap ends in note mode, the mode is switched off and the reader's page and
		// note annotation are stored. Then the edit dialog opens if there is a note.
		if( pdfReader.getCurrentStatus() == 5 )
		{
			toggleNoteMode();
			annotPage = pdfReader.getAnnotPage();
			noteAnnot = pdfReader.getNoteAnnot();
		}
		if( noteAnnot != null )
		{
			showNoteEditDialog();
		}
	}

	@Override
	public void onSelectionChanged(int[] pageWordRangeArr, String selectedWords) {
		
	}

	@Override
	public void onEditEnded() 
	{
		// Leaves text-box mode once an edit ends, since previousTool still equals currentTool, and
		// stores the annotation page.
		if( pdfReader.getCurrentStatus() == 7 )
		{
			toggleTextboxMode();
			annotPage = pdfReader.getAnnotPage();
		}
	}

	@Override
	public void onValueChanged(String value) {
		
	}
	
	@Override
	public void onNoteChanged(String selectedText) 
	{
		// Handles the text the reader selected according to the current tool. Copy (14) puts it on
		// the clipboard, even when it is empty, and clears the selection. Highlight, underline and
		// strike (11, 12, 13) ask applyMarkup for types 0, 1 and 2 and show a toast when it fails.
		if(pdfReader.isEditable())
		{
			if(currentTool == 14)
			{
				Toast toast = null;
				if(selectedText != null && !selectedText.equals(""))
					toast = Toast.makeText(this, getResources().getString(R.string.edit_pdf_text_copy_process_msg) + selectedText, Toast.LENGTH_SHORT);
				else
					toast = Toast.makeText(this, getResources().getString(R.string.edit_pdf_no_text_copy_process_msg), Toast.LENGTH_SHORT);
				toast.show();
				
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("copied", selectedText);
				clipboard.setPrimaryClip(clip);
				pdfReader.clearSelection();
			}
			else if(currentTool == 11)
			{
				if(!pdfReader.applyMarkup(0))
					Toast.makeText(this,getResources().getString(R.string.edit_pdf_no_text_process_msg), Toast.LENGTH_SHORT).show();
				else
					pdfReader.getNoteAnnot();
			}
			else if(currentTool == 12)
			{
				if(!pdfReader.applyMarkup(1))
					Toast.makeText(this,getResources().getString(R.string.edit_pdf_no_text_process_msg), Toast.LENGTH_SHORT).show();
				else
					pdfReader.getNoteAnnot();
			}	
			else if(currentTool == 13)
			{
				if(!pdfReader.applyMarkup(2))
					Toast.makeText(this,getResources().getString(R.string.edit_pdf_no_text_process_msg), Toast.LENGTH_SHORT).show();
				else
					pdfReader.getNoteAnnot();
			}				
			else
				Toast.makeText(this,getResources().getString(R.string.edit_pdf_no_text_process_msg), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(this, "can't write or encrypted!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClose() 
	{
		colorContainer.isShown();
		textsizeContainer.isShown();
		textboxSelectionContainer.isShown();
		if(selectionContainer.isShown())
		{
			selectionContainer.setVisibility(View.GONE);
		}
		if(colorContainer.isShown())
		{
			colorContainer.setVisibility(View.GONE);
		}	
		if(strokeContainer.isShown())
		{
			strokeContainer.setVisibility(View.GONE);
		}
		if(textboxSelectionContainer.isShown())
		{
			textboxSelectionContainer.setVisibility(View.GONE);
		}
		if(textsizeContainer.isShown())
		{
			textsizeContainer.setVisibility(View.GONE);
		}
		
		if(showColorPanel)
		{
			showColorContainer();
		}
		
		if(showStrokePanel)
		{
			showStrokeContainer();					
		}
		
		if(showTextsizePanel)
		{
			showTextsizeContainer();					
		}					
	}
	
	/**
	 * Loads the current tool's drawable with the colour filter for the given key. A key missing
	 * from COLOR_FILTERS passes a null filter.
	 */
	public void applyToolColor(String toolColor)
	{
		ColorFilter colorFilter = getColorFilter(toolColor);
		if(currentTool==12)
		{
			underlineButton.loadResource(R.drawable.ic_action_underline, colorFilter);			
		}		
		else if(currentTool == 11)
		{
			selectButton.loadResource(R.drawable.ic_action_highlight, colorFilter);			
		}
		else if(currentTool==13)
		{
			strikeButton.loadResource(R.drawable.ic_action_strike, colorFilter);			
		}		
		else if(currentTool==15)
		{
			textboxButton.loadResource(R.drawable.ic_action_textbox, colorFilter);			
		}
		else
		{
			inkButton.loadResource(R.drawable.ic_action_edit, colorFilter);			
		}
	}
	
	/**
	 * Re-applies the stored colour of the current tool and sets its pressed state. Copy has no
	 * colour, so it always gets its on-state image. Only one of these checks can match a given
	 * code.
	 */
	private void updateToolPressed(Boolean b){
		if(currentTool==11)
		{
			applyToolColor(highlightColor);
			selectButton.setPressed(b);
		}		
		if(currentTool==12)
		{
			applyToolColor(underlineColor);
			underlineButton.setPressed(b);
		}
		if(currentTool==13)
		{
			applyToolColor(strikeColor);
			strikeButton.setPressed(b);
		}
		if(currentTool==15)
		{
			applyToolColor(textboxColor);
			textboxButton.setPressed(b);
		}
		if(currentTool==14)
		{	
			copyButton.setImageResource(R.drawable.ic_action_copy_on);
			copyButton.setPressed(b);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// Switches the reader to the file named by the outline entry. It calls b() on the current
		// document, then passes the new name to a(). With code 0 the reader reopens as in
		// setupDocument; any other code finishes the activity and nulls pdfDocument. rootLayout
		// becomes the content view even when the entry yields no name.
		String filename = outlineList.a(groupPosition, childPosition);
	    if(filename != null)
	    {
	        int ret;
	        pdfDocument.b();
	        ret = pdfDocument.a(filename, null);
	        switch( ret )
	        {
	        case 0:
	        	pdfDocument.b(Global.o + "/temp.dat");	                                 
	            break;
	        case -1:
	            finish();
	            break;
	        case -3:        
	        case -2:
	        case -10:
	        default:       
	        	finish();
	            break;
	        }
	        if(ret != 0 )
	        {
	            pdfDocument.b();
	            pdfDocument = null;
	        }
	           
	        
	        if( pdfReader != null )
				pdfReader.open(pdfDocument,false,this);
			inkButton.setEnabled(pdfReader.isEditable());
	      
			menuReady = true;
			invalidateOptionsMenu();
					
	    }       
	    
	    setContentView(rootLayout);
		return true;
	}
}
