/*
 * Length filter for rename fields. It keeps the parent's max-length truncation and shows a
 * max-length toast whenever an edit is attempted on text that is already exactly 25 characters
 * long.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;

class NameLengthFilter extends InputFilter.LengthFilter {
    final ScanPreviewActivity activity;

    NameLengthFilter(ScanPreviewActivity activity, int max) {
        super(max);
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        if (dest.length() > 0) {
            // The 25 is fixed here and is separate from max, so the toast lines up with the
            // truncation only when the filter is built with max 25.
            if (dest.length() == 25) {
                Toast.makeText(activity, activity.getResources().getString(R.string.rename_text_maxlength_msg), Toast.LENGTH_SHORT).show();
            }
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
