// Stand-in for the commercial RadaeePDF library (com.radaee.util.ComboList): the list of a combo-box form field's
// options; the form work is handed on to Apache PDFBox.
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ComboList extends ListView {
    public ComboList(Context context) { super(context); }

    public ComboList(Context context, AttributeSet attrs) { super(context, attrs); }

    public void set_opts(String[] opts) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, opts));
    }
}
