/*
 * Caps a text field at maxLength through LengthFilter. It also shows the rename_text_maxlength_msg
 * toast whenever an edit arrives while the field already holds exactly 25 characters.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;

/** PDF Length filter.
 * 
 */
class TitleLengthFilter extends InputFilter.LengthFilter
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new title length filter.
     * 
     * @param parent the parent
     * @param maxLength the max length
     */
    TitleLengthFilter(final PDFEditingActivity parent, int maxLength)
    {
        super(maxLength);
        activity = parent;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start,
            final int end, final Spanned dest, final int dstart, final int dend)
    {
        // dest is the text before the edit, so any edit at length 25, a deletion included, shows
        // the toast. The returned text always comes from LengthFilter.
        if (dest.length() > 0)
        {
            if (dest.length() == 25)
            {
                String msg = activity.getResources().getString(
                        R.string.rename_text_maxlength_msg);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
