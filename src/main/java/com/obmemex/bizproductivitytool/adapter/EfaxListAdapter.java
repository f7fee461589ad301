/*
 * Fills efax list rows from EfaxEntry items, one row per entry, for the folder chosen by the mode
 * string given at construction. getView reuses recycled rows through an EfaxViewHolder stored as
 * the view tag. It then sets the date and time, size, sender, an unseen flag, a page total, a
 * thumbnail and, in trash mode, a label naming where the fax came from. The page total and
 * thumbnail come from the comma-separated file names in the entry, each opened from the mode's
 * efax folder. When a listed file is missing, the row falls back to a drawable looked up by key in
 * AppConstants.drawableNames.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.EfaxEntry;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** 
 * 
 * ListView adapter for efax page
 * 
 **/
public class EfaxListAdapter extends ArrayAdapter {

    Context context;
    /**
     * Key into AppConstants.drawableNames for the fallback thumbnail shown when no thumbnail
     * bitmap can be loaded.
     */
    int itemType = 200;
    
    static ColorFilter grayFilter;

    /**
     * Mode string that picks the efax folder; the unseen flag can appear only in "EFAX_SELECT_IN"
     * and the origin label is filled only in "EFAX_SELECT_TRASH".
     */
    private String selectMode;

    /**
     * Positions with a non-null value get the selected background in getView; the int position is
     * boxed to an Integer key on lookup.
     */
    private HashMap checkedItems = new HashMap();

    public int selectedPosition;

    public EfaxListAdapter(Context context, int resource, List data, String mode) {
    
        super(context, resource, data);

        this.context = context;

        grayFilter = new ColorMatrixColorFilter(AppConstants.colorMatrix);

        this.selectMode = mode;

        // Hands the context to StorageUtil here, before getView asks it for folder paths.
        StorageUtil.setAppContext(context);
    }

    /**
     * Returns the drawable name registered under resId, cast to String; a key with no entry yields
     * null.
     */
    public static String getDrawableName(int resId) {
    
        return (String) AppConstants.drawableNames.get(resId);
    }

    /**
     * Resolves the name registered for resId to a drawable identifier in this app's package and
     * decodes that resource into a Bitmap.
     */
    private Bitmap loadDrawable(int resId) {
    
        String mDrawableName = getDrawableName(resId);
        int identifier = context.getResources().getIdentifier(mDrawableName, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), identifier);
    }

    public void setSelectedPosition(int position) {
    
        this.selectedPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    
        EfaxEntry item = (EfaxEntry) getItem(position);
        EfaxViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so one is inflated, its child views
        // are found once and kept in a holder tag; otherwise the tag's holder is reused.
        if (convertView == null) {
        
            convertView = mInflater.inflate(R.layout.efax_list_item, null);

            holder = new EfaxViewHolder(this);

            holder.modiText = (TextView) convertView.findViewById(R.id.modi_time);
            holder.sizeText = (TextView) convertView.findViewById(R.id.fax_size);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.previewImage);
            holder.flagText = (TextView) convertView.findViewById(R.id.fax_flag);
            holder.numberText = (TextView) convertView.findViewById(R.id.fax_number);
            holder.pageText = (TextView) convertView.findViewById(R.id.fax_page);
            holder.originalText = (TextView) convertView.findViewById(R.id.fax_original);

            convertView.setTag(holder);
        } else {
            holder = (EfaxViewHolder) convertView.getTag();
        }

        holder.modiText.setText(item.getEfaxDate() + " " + item.getEfaxTime());

        // Visibility is set on both branches because a recycled row may still carry the previous
        // entry's state.
        if (item.getEfaxUnseen().equals("0") && selectMode.equals("EFAX_SELECT_IN")) {        
            holder.flagText.setVisibility(View.VISIBLE);
        } else {
            holder.flagText.setVisibility(View.GONE);
        }

        holder.sizeText.setText(item.getEfaxSize());
        holder.numberText.setText(item.getEfaxSender());

        String path = StorageUtil.getEfaxFolderPath(selectMode) + File.separator;
        String filename = item.getEfaxFilename();
        int count = 0;

        // Loading Thumbnail picture
        boolean isLoaded = false;
        String thumbFile = null;

        // count the pages of every attached document
        if (filename != null) {
            // For example "a.pdf,b.pdf" with both files present adds both documents' doc.c()
            // values into count and builds the thumbnail name from a.pdf plus ".jpg". If b.pdf is
            // missing, the loop breaks with isLoaded false, so the page text is hidden and the
            // fallback drawable is shown even though a.pdf was read. Empty pieces, such as the one
            // between ",,", are skipped.
            String[] fileArray = filename.split(",");
            if (fileArray != null && fileArray.length > 0) {
                for (int i = 0; i < fileArray.length; i++) {
                    String file = fileArray[i];
                    if (file != null && !file.equals("")) {
                        String currentFilename = path + file;

                        File currentFile = new File(currentFilename);

                        if (currentFile.exists()) {
                            isLoaded = true;

                            Document doc = new Document();
                            doc.a(currentFilename, null);
                            count += doc.c();

                            doc.b();

                            if (i == 0) {        // thumbnail = first file
                                thumbFile = StorageUtil.getFileNameWithoutExtension(file) + ".jpg";
                            }
                        } else {        // stop at the first missing file
                            isLoaded = false;
                            break;
                        }
                    }
                }
            }
        }
        if (isLoaded) {        
            if (count != 0) {            
                holder.pageText.setVisibility(View.VISIBLE);
                // The page string resource is followed directly by the total, so a total of 3
                // yields the resource text then "3".
                holder.pageText.setText(context.getResources().getString(R.string.efax_document_page) + count);
            } else {            
                holder.pageText.setVisibility(View.GONE);
            }
        } else {        
            holder.pageText.setVisibility(View.GONE);
        }
        Bitmap thumbnail = null;

        if (isLoaded) {        
            thumbnail = BitmapUtil.loadFilteredThumbnail(StorageUtil.getEfaxFolderPath(selectMode) + File.separator + thumbFile, context);
        }
        // This also covers a loaded entry whose thumbnail BitmapUtil could not produce; the
        // fallback drawable sits on a transparent background.
        if (thumbnail == null) {
            thumbnail = loadDrawable(itemType);
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        holder.thumbnail.setImageBitmap(thumbnail);

        if (selectMode.equals("EFAX_SELECT_TRASH")) {        
            String efaxType = item.getEfaxType();
            String originalDescrip = "";
            // Any type other than "EFAX_SELECT_IN" or "EFAX_SELECT_OUT" is labelled as failed, and
            // the label is wrapped in parentheses.
            if (efaxType.equals("EFAX_SELECT_IN")) {            
                originalDescrip = context.getResources().getString(R.string.title_activity_efax_received);
            } else if (efaxType.equals("EFAX_SELECT_OUT")) {            
                originalDescrip = context.getResources().getString(R.string.title_activity_efax_sent);
            } else {            
                originalDescrip = context.getResources().getString(R.string.title_activity_efax_failed);
            }
            holder.originalText.setText("(" + originalDescrip + ")");
        } else {        
            holder.originalText.setVisibility(View.GONE);
        }

        // Resetting the background first clears a selected look left on a recycled row before the
        // checked test reapplies it.
        convertView.setBackgroundResource(R.drawable.selector_listview_item);

        if (checkedItems.get(position) != null) {
        
            convertView.setBackgroundResource(R.drawable.background_round_corner_selected);
        }

        return convertView;
    }
}
