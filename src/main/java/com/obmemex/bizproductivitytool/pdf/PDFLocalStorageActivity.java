/*
 * Shows up to two local storage roots to choose from, and LocalStorageItemClickListener handles
 * the choice. The list is rebuilt on both onCreate and onResume, so a change in mount state
 * appears when the user returns. sdCardPath comes from getExternalStoragePath and drives the first
 * entry; deviceStoragePath comes from getSdCardPath and drives the second.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PDFLocalStorageActivity extends SherlockListActivity {

    String 	sdCardPath;
    String 	deviceStoragePath;
 
    private void initStorageList() {
          //read the first root path only when storage is mounted
          if (StorageUtil.isStorageMounted()) {
          	// sdCardPath is assigned only while storage is mounted. Otherwise it is
          	// cleared.
          	sdCardPath= StorageUtil.getExternalStoragePath();
          	 
          } else {
          	sdCardPath = null;
          }
        // Unlike sdCardPath, this is read whether or not storage is mounted.
        deviceStoragePath=StorageUtil.getSdCardPath();
  
        ListView lv = (ListView) findViewById(R.id.choose_sdcard_or_devStorage_listview);
        
        ArrayList storeItems = buildStorageItems();
        
        SimpleAdapter adapter;
        if ( storeItems.size() > 0) {
            adapter = new SimpleAdapter(this, storeItems, R.layout.browse_sdcard_or_devstorage_item,
                    new String[]{ "item_icon", "txt_null", "txt_content" },
                    new int[]{ R.id.item_icon, R.id.txt_null, R.id.txt_content });

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new LocalStorageItemClickListener(this));
        } else {
            // With no entries, the adapter is removed so that an older list from a previous resume
            // does not stay on screen.
            lv.setAdapter(null);
        }
    }

    private ArrayList buildStorageItems() {
        ArrayList storeItems = new ArrayList();
        HashMap map;
        // The first entry, with the device icon and label, depends only on sdCardPath being set.
        if ( null!=sdCardPath ) {
	           map = new HashMap();
	           map.put("item_icon", R.drawable.ic_browse_device);
	           map.put("txt_null", "meta");
	           map.put("txt_content", this.getResources().getString(R.string.Browse_local_dev));
	           storeItems.add(map);
        }
        
        //second entry only when it is a different path
        if (null!=deviceStoragePath && (null==sdCardPath || !sdCardPath.equals(deviceStoragePath))  ) {
	           map = new HashMap();
	           map.put("item_icon", R.drawable.ic_browse_sd);
	           map.put("txt_null", "meta");
	           map.put("txt_content", this.getResources().getString(R.string.Browse_local_sd));
	           storeItems.add(map);
        }
        
        return storeItems;
    }

    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        setContentView(R.layout.activity_pdfchoose_sdcard_or_dev_storage);

        initStorageList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_cancel:
            finish();
            break;
        }
        // Returns true for every item; only cancel does anything.
        return true;
    }
  
 
    @Override
    protected void onResume() {
         super.onResume();
         initStorageList();
    }
}
