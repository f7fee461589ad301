/*
 * Shows one or more stored fax PDF files as a single document in a CustomPDFReader, with a title
 * built from the fax type and a label showing the page number. onCreate reads the faxType,
 * fileDate, comma-separated fileName and pdfFilePath extras and shows a loading layout.
 * openCreatedDocument then builds one Document from the listed files, using appendDocument for
 * every file after the first, and hands the result to showPdfView, which swaps in rootLayout.
 * pdfLoaded is set once the reader has the document, and it gates the page label and the share and
 * send menu; the share item uses createdDocPath.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.pdf.CustomPDFReader;
import com.obmemex.bizproductivitytool.pdf.PdfReaderCallback;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import java.io.File;

public class EFaxReceivedDetailActivity extends SherlockActivity implements View.OnClickListener, View.OnLongClickListener, ExpandableListView.OnChildClickListener, PdfReaderCallback {
    
    private com.radaee.util.n fileListAdapter = null;
    private CustomPDFReader pdfReader = null;
    private TextView fileNameView = null;
    private Document document = null;
    
    private RelativeLayout rootLayout;
    private ActionBar actionBar;
    private MenuItem shareMenuItem;
    private MenuItem sendMenuItem;
    /**
     * Set to true only when showPdfView or onChildClick hands the document to pdfReader, and
     * cleared by closeDocument; updatePageLabel and onCreateOptionsMenu both check it.
     */
    private boolean pdfLoaded = false;
    private String fileDate = null;
    private String faxType = null;
    private String pdfFilePath = null;
    private String fileName = null;
    /**
     * Filled by splitting the fileName extra on commas; it stays null when that extra is null or
     * empty, and then no document is built.
     */
    private String[] fileNames = null;
    /**
     * The path that openCreatedDocument passes to document.d; the share action reads it, so it is
     * null until a document has been built.
     */
    private String createdDocPath = null;
    PdfRowItemListService faxRecordStore;
    
    /**
     * Passes each page index of src to dst with a target number that starts at dstPageCount
     * and rises by one per page. With 3 pages in dst and 2 in src, the targets are 3 and 4. dst is
     * returned in both branches, and no page is passed when cpr is null.
     */
    public static Document appendDocument(Document dst, Document src) {
        com.radaee.pdf.d cpr = dst.a(src);
        int dstPageCount = dst.c();
        int srcPageCount = src.c();
        if (cpr != null) {
            int pno = dstPageCount;
            for (int i = 0; i < srcPageCount; i++) {
                dst.a(cpr, i, pno++);
            }
            cpr.a();
            return dst;
        } else return dst;
    }
    
    /**
     * Maps the faxType extra to a title string. Null, empty, EFAX_SELECT_IN and any unmatched
     * value all give the inbox title. The result also starts the generated file name, so a sent
     * fax with fileDate D is named with the sent title, then D, then ".pdf".
     */
    private String titleForFaxType(String faxType){
        
        String returnTitle = getString(R.string.title_activity_efax_view_inbox);
        
        if (faxType == null || faxType.equals("") ){
            returnTitle = getString(R.string.title_activity_efax_view_inbox);
        }
        else if(faxType.equals("EFAX_SELECT_IN")){
            returnTitle = getString(R.string.title_activity_efax_view_inbox);
        }
        else if(faxType.equals("EFAX_SELECT_OUT")){
            returnTitle = getString(R.string.title_activity_efax_view_sent);
        }
        else if(faxType.equals("EFAX_SELECT_FAIL")){
            returnTitle = getString(R.string.title_activity_efax_view_failed);
        }
        else if(faxType.equals("EFAX_SELECT_TRASH")){
            returnTitle = getString(R.string.title_activity_efax_view_trash);
        }

        return returnTitle;
    }
    
    /**
     * Reached from openCreatedDocument only when its return code is 0. rootLayout replaces the
     * loading layout even when pdfReader is null, but pdfLoaded and the menu refresh happen only
     * when a reader exists. invalidateOptionsMenu makes onCreateOptionsMenu run again so the share
     * and send items appear.
     */
    private void showPdfView() {
        document.b(Global.o + "/temp.dat");
        if( pdfReader != null ) {
            pdfReader.open(document, false, this);
            pdfLoaded = true;
            invalidateOptionsMenu();
        }

        setContentView(rootLayout);
    }
    
    
    private void shareFile(String path) {
        ShareUtils.sharePdf(path, this);
        
    }
    
    /**
     * Builds the displayed document from fileNames, each joined to pdfFilePath. The first file
     * goes straight into document; every later file is loaded into its own Document, appended
     * through appendDocument, then released with newDoc.b(). For fileNames {"a.pdf","b.pdf"} and
     * folder P, P/a.pdf comes first and P/b.pdf's pages follow.
     */
    private void openCreatedDocument() {
        // Stays 0 when fileNames is null or empty, which leads straight to showPdfView.
        int ret = 0;
        String url = Global.o + "/temp.dat";
        String docFileName = titleForFaxType(this.faxType)+this.fileDate+".pdf";
        // Replaces the comma-separated extra with the generated name, which the page label and the
        // send intent later use; fileNames was already split from the extra in onCreate.
        fileName = docFileName;
        String createdFilePath =  StorageUtil.getEfaxRootPath() + File.separator +"temp" + File.separator + docFileName;
        
        if(this.fileNames!=null){
            if(this.fileNames.length>0){
                
                for(int i=0; i <this.fileNames.length; i++){
                    String fileNameEntry = this.fileNames[i];
                    String tempFile = this.pdfFilePath +File.separator+fileNameEntry;
                        
                        if(i==0){
                            document.a(tempFile, null);
                            document.b(url);
                        }else{
                            Document newDoc = new Document();
                            newDoc.a(tempFile, null);
                            appendDocument(document, newDoc);
                            newDoc.b();
                        }
                    }
                document.d(createdFilePath);
                this.createdDocPath = createdFilePath;
                document.b();
                // This return code from the call on createdFilePath is the only thing that decides
                // the outcome below.
                ret = document.a(createdFilePath, null);
                }
        }
        

        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, ret: "+ret);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, docFileName: "+docFileName);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, doc.isOpened: "+document.a());
        
        // A code of 0 shows the reader. A code of -1 leaves the loading layout in place without
        // finishing. Every other value, listed or not, finishes the activity.
        switch( ret ) {
            default:
                finish();
                break;
            case 0:
                showPdfView();
                break;
            case -1:
                break;
            case -2:
                finish();
                break;
            case -3:
                finish();
                break;
            case -10:
                finish();
            break;
        }
        Logger.logDebugWithTag("PDF", "openCreatedDoc()");
    }
    
    
    private void openDocument() {
        openCreatedDocument();

    }
    
    /**
     * Dereferences pdfReader without a null check, so onDestroy must call this before it nulls
     * that field. document is set to null after release, so a second call skips it; Global.b()
     * runs on every call.
     */
    public void closeDocument() {
        pdfLoaded = false;
        pdfReader.release();
        if (document != null) {
            document.b();
            document = null;
        }
        Global.b();
    }

    @Override
    public void onPageChanged(int pageno) {
        Logger.logWarningWithTag("BizProductivityTools", "OnPageChanged()");
        updatePageLabel();
        
    }

    @Override
    public void onAnnotationChanged(com.radaee.a.c annot, com.radaee.pdf.g rect) {
        
    }

    @Override
    public void onItemRemoved(String path) {
        
    }

    @Override
    public void onPathChanged(String path) {
        
    }

    @Override
    public void onPageRemoved(int pageno) {
        
    }

    @Override
    public void onMarkingFinished() {
        
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onSelectionChanged(int[] values, String text) {
        
    }
    
    /**
     * Does nothing until pdfLoaded is true. The label is "Document : ", then the name, then
     * "(current/total)" from pdfReader, for example "Document : x.pdf(2/5)".
     */
    public void updatePageLabel(){
        if(pdfLoaded){
            String pageString  = "(" + pdfReader.getPageCurrent()+"/"+pdfReader.getPageNumber()+")";
            
            String faceName = this.fileName;
            
            // Truncate the name if it is too wide for a single line
            
            if( BitmapUtil.measureTextWidth( faceName.trim().toLowerCase() ) >= 205 ){
                // Runs when the measured width is 205 or more. The name is cut at its last dot and
                // the stem is kept to at most 18 characters, so a 30-character stem plus ".pdf"
                // ends as its first 18 characters followed by "....pdf". A shorter stem keeps its
                // full length before "....pdf".
                int pos = faceName.lastIndexOf(".");
                faceName = faceName.substring(0, pos);
                if( faceName.length()>= 18 ){
                faceName = faceName.substring(0, 18);
                }
                faceName += "...";
                faceName += ".pdf";
                
                BitmapUtil.measureTextWidth( faceName.trim().toLowerCase() );
              }
            

            
            this.fileNameView.setText("Document : "+ faceName+ pageString );
        }
    }

    @Override
    public void onEditEnded() {
        
    }

    @Override
    public void onNoteChanged(String text) {
        
    }

    @Override
    public void onPageIndexUpdated(int index) {
        
    }

    @Override
    public void onValueChanged(String value) {
        
    }

    @Override
    public void onClose() {
        
    }

    @Override
    public void onNameChanged(String name) {
        
    }
    
 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Loads the path chosen in fileListAdapter into the existing document. A code of 0 runs
     * document.b with the temp path; every nonzero code finishes the activity, then releases
     * document and sets it to null. Whatever the code, pdfReader.open receives the field's current
     * value and pdfLoaded becomes true. rootLayout is set as the content even when path is null.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String path = fileListAdapter.a(groupPosition, childPosition);
        if (path != null) {
            document.b();
            int ret = document.a(path, null);
            switch(ret) {
                default:
                    finish();
                    break;
                case 0:
                    document.b(Global.o + "/temp.dat");
                    break;
                case -1:
                    finish();
                    break;
                case -2:
                    finish();
                    break;
                case -3:
                    finish();
                    break;
                case -10:
                    finish();
                    break;
            }
            if (ret != 0) {
                document.b();
                document = null;
            }
            if( pdfReader != null ) {
                pdfReader.open(document, false, this);
            }
            pdfLoaded = true;
            invalidateOptionsMenu();
        }
        setContentView(rootLayout);
        return true;
    }
    
    @Override
    public void onClick(View v) {
        int bid = v.getId();
        onClose();
    }
    
    /**
     * rootLayout and pdfReader must exist before openDocument runs, because showPdfView opens the
     * reader and sets rootLayout as the content. Until that happens the loading layout stays on
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.a(this);
        faxRecordStore = new PdfRowItemListService(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
 
        setContentView(R.layout.layout_loading);
      
        // setTitle uses the same title and fileDate that name the generated file; a null fileDate
        // appears as "null" in both.
        this.faxType = getIntent().getStringExtra("faxType");
        this.fileDate = getIntent().getStringExtra("fileDate");
        setTitle(titleForFaxType(this.faxType)+this.fileDate);
        document = new Document();
        rootLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_efax_receiver_detail, null );
        pdfReader = (CustomPDFReader)rootLayout.findViewById(R.id.mainView);

        this.fileNameView = (TextView)rootLayout.findViewById(R.id.efax_sent_filename_tv);
    
        Intent intent = getIntent();

        this.fileName = getIntent().getStringExtra("fileName");
        this.pdfFilePath = getIntent().getStringExtra("pdfFilePath");
        // A fileName extra such as "a.pdf,b.pdf" gives two entries. With no extra, fileNames stays
        // null and neither the document nor the label is built.
        if( fileName != null && !fileName.equals("")){
            this.fileNames = fileName.split(",");
        }
            if(this.fileNames!=null){
                if(this.fileNames.length>0){
                    if( intent != null ) {
                         openDocument();
                    }
                    // Runs after openDocument so that pdfLoaded and the generated fileName are
                    // already set. After a nonzero code, pdfLoaded stays false and the label is
                    // left unchanged.
                    updatePageLabel();
                }
            }
        }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only after pdfLoaded is set. The two item references come from the
        // last two positions, so the order of items in the menu resource decides which field gets
        // which item.
        if( pdfLoaded ) {
            getSupportMenuInflater().inflate(R.menu.activity_efax_receiver_detail, menu);
            shareMenuItem = menu.getItem(menu.size()-2);
            sendMenuItem = menu.getItem(menu.size()-1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        closeDocument();
        this.pdfReader = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onLongClick(View v) {
        onClose();
        int bid = v.getId();
        return true;
    }
    
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Share passes createdDocPath to ShareUtils.sharePdf. Send starts EFaxSendActivity with
        // CALL set to "Edit" and with fileName, which by then holds the generated name rather than
        // the original list. Every item returns true, whether it was handled or not.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case R.id.action_share:
            shareFile(this.createdDocPath);
            break;
        case R.id.action_efax_sent:
            Logger.logDebug("send fax action");
            Intent intent = new Intent(this, EFaxSendActivity.class);
            intent.putExtra("CALL", "Edit");
            intent.putExtra("fileName", fileName);
            this.startActivity(intent);
            
            break;
        }
        return true;
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

    }
}
