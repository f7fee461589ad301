/*
 * Fills file list rows from PhotoRowItem2 items, picking fallback thumbnails and type icons by the
 * numeric mode fixed at construction. getView reuses recycled rows through a FileViewHolder tag
 * and writes the subtitle and title. It shows the item's own thumbnail or a drawable looked up by
 * key in AppConstants.drawableNames. Items in state 3 show a loading overlay whose cancel button,
 * through ItemClickListener, passes the item to the CancelListener supplied here.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.ColorIcon;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

import java.util.HashMap;
import java.util.List;

/** 
 * 
 * ListView adapter for file page
 * 
 **/
public class FileListAdapter extends ArrayAdapter {

    Context context;
    /**
     * Mode 100 or 200 uses its own value as the fallback drawable key; 300 chooses between keys
     * 300 and 400 by file extension; any other value keeps the item's thumbnail as is.
     */
    int mode;

    static ColorFilter grayFilter;
    /**
     * Set through setDisplayType; the value 10001 adds a page line under the title.
     */
    public int displayType;

    private HashMap checkedItems = new HashMap();

    /**
     * Receives onCancelClick from ItemClickListener, which reads this field when a cancel button
     * is pressed.
     */
    CancelListener listener;

    public FileListAdapter(Context cxt, int resource, List data, int mode, CancelListener listener) {
    
        super(cxt, resource, data);

        this.context = cxt;
        this.mode = mode;
        grayFilter = new ColorMatrixColorFilter(AppConstants.colorMatrix);

        this.listener = listener;
    }

    public static String getDrawableName(int resId) {
    
        return (String) AppConstants.drawableNames.get(resId);
    }

    /**
     * Resolves the name registered for resId to a drawable identifier in this app's package and
     * decodes it into a Bitmap.
     */
    private Bitmap loadDrawable(int resId) {    
        String mDrawableName = getDrawableName(resId);
        int identifier = context.getResources().getIdentifier(mDrawableName, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), identifier);
    }

    
    public void setDisplayType(int type) {
        this.displayType = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    
        PhotoRowItem2 item = (PhotoRowItem2) getItem(position);
        FileViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without a recycled row, the layout is inflated and its child views are cached in a
        // holder tag; a recycled row reuses that tag.
        if (convertView == null) {
        
            convertView = mInflater.inflate(R.layout.list_item, null);

            holder = new FileViewHolder(this);

            holder.modiText = (TextView) convertView.findViewById(R.id.modi_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.filename);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.previewImage);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.typeImage);
            holder.cloudIcon = (ColorIcon) convertView.findViewById(R.id.btn_cloud);
            holder.loadingOverlay = (LinearLayout) convertView.findViewById(R.id.loading_overlay);
            holder.cancelButton = (Button) convertView.findViewById(R.id.cancel_button);

            convertView.setTag(holder);
        } else {        
            holder = (FileViewHolder) convertView.getTag();
        }

        holder.modiText.setText(item.getSubtitle());
        
        // With displayType 10001, a title "scan.pdf" and index 3 render as two lines, "scan.pdf"
        // and "Pages:3".
        if (displayType == 10001) {
        
            holder.nameText.setText(item.getTitle() + "\n" + "Pages:" + item.getIndex());
        } else {        
            holder.nameText.setText(item.getTitle());
        }

        Bitmap thumbnail = item.getThumbnail();

        switch (mode) {        
        case 100:
        case 200:            
            if (thumbnail == null) {            
                thumbnail = loadDrawable(mode);
                holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            break;
        case 300:            
            // In mode 300 a title ending in ".jpg" gets the photo icon and fallback key 300, and
            // any other title gets the video icon and fallback key 400. The test is case
            // sensitive, so ".JPG" takes the video branch.
            if (item.getTitle().endsWith(".jpg")) {            
                if (thumbnail == null) {                
                    thumbnail = loadDrawable(mode);
                    holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }

                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo));
            } else {            
                if (thumbnail == null) {                
                    thumbnail = loadDrawable(400);
                    holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video));
            }
            break;
        default:
            break;
        }

        // In the default branch a null item thumbnail is passed through unchanged.
        holder.thumbnail.setImageBitmap(thumbnail);

        // Hide Cloud Icon
        holder.cloudIcon.setVisibility(View.GONE);

        // Resetting the background first clears a selected look left on a recycled row before the
        // checked test reapplies it.
        convertView.setBackgroundResource(R.drawable.selector_listview_item);

        if (checkedItems.get(position) != null) {
        
            convertView.setBackgroundResource(R.drawable.background_round_corner_selected);
        }

        // State 3 shows the overlay and binds a fresh listener carrying this row's item, so a
        // recycled row's button reports the current item rather than the one it showed before.
        if (item.getState() == 3) {        
            holder.loadingOverlay.setVisibility(View.VISIBLE);

            holder.cancelButton.setOnClickListener(new ItemClickListener(this, item));
        } else {        
            holder.loadingOverlay.setVisibility(View.GONE);
        }

        return convertView;
    }
}
