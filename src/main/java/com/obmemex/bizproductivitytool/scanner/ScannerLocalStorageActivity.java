/*
 * Lists the local storage locations a scan can be browsed from: external storage when it is
 * mounted, and an SD card path when it differs from that. It copies the scan state extras from the
 * intent into fields, builds one list row per location, and hands taps to
 * StorageLocationClickListener. initViews runs from both onCreate and onResume, so the intent is
 * re-read and the list rebuilt each time the screen returns.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ScannerLocalStorageActivity extends SherlockListActivity{

    String selectedPath;
    String devicePath;
    String sdCardPath;
    long groupId;
    boolean isSave;
    boolean editPageChanged;
    boolean hasCopy;
    int editScan;
    int defaultPath;
    ArrayList photoRowItems;

    private void initViews() {
        // When storage is not mounted, devicePath is not assigned: it stays null on the first call
        // and keeps any earlier value on later calls.
        if (StorageUtil.isStorageMounted())
            devicePath = StorageUtil.getExternalStoragePath();
        sdCardPath = StorageUtil.getSdCardPath();
        selectedPath = getIntent().getStringExtra(AppConstants.KEY_SCAN_PATH);
        // KEY_UPLOAD_RESULT carries the group id here, as BrowseItemClickListener puts it.
        groupId = getIntent().getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0);
        editScan = getIntent().getIntExtra("edit_scan", 0); // Edit mode
        defaultPath = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
        photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");
        isSave = getIntent().getBooleanExtra("isSave",false);
        editPageChanged = getIntent().getBooleanExtra("isEditPageChange", false);
        hasCopy = getIntent().getBooleanExtra("havedCopy", false);
        ListView lv = (ListView)findViewById(R.id.choose_sdcard_or_devStorage_listview);
        ArrayList items = buildStorageItems();

        // With no location rows the list gets neither an adapter nor a click listener.
        if (items.size()>0){
            // Each row map's three keys fill the item_icon, txt_null and txt_content views in
            // order, and txt_null is always bound to "meta".
            SimpleAdapter adapter = new SimpleAdapter(ScannerLocalStorageActivity.this, items, R.layout.browse_sdcard_or_devstorage_item, new String[]{"item_icon", "txt_null","txt_content"},new int[]{R.id.item_icon, R.id.txt_null, R.id.txt_content});
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new StorageLocationClickListener(this));
        }
    }

    private ArrayList buildStorageItems(){
        ArrayList items = new ArrayList();
        if (devicePath != null) {
            HashMap item = new HashMap();
            item.put("item_icon", R.drawable.ic_browse_device);
            item.put("txt_null", "meta");
            item.put("txt_content", getResources().getString(R.string.Browse_local_dev));
            items.add(item);
        }
        // The SD row is skipped when its path equals devicePath, so the same mount is not listed
        // twice. When both rows exist, the device row comes first.
        if (sdCardPath != null && !sdCardPath.equals(devicePath)) {
            HashMap sdcard_item = new HashMap();
            sdcard_item.put("item_icon", R.drawable.ic_browse_sd);
            sdcard_item.put("txt_null", "meta");
            sdcard_item.put("txt_content", getResources().getString(R.string.Browse_local_sd));
            items.add(sdcard_item);
        }
        return items;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfchoose_sdcard_or_dev_storage);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only action_cancel finishes the activity; every item, handled or not, returns true.
        switch (item.getItemId()){
            case R.id.action_cancel:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }
}
