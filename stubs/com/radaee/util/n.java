// Stand-in for the commercial RadaeePDF library (com.radaee.util.n): an expandable list of files or outline
// entries whose children are paths; the PDF work is handed on to Apache PDFBox.
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class n extends ExpandableListView {
    public n(Context context) { super(context); }

    public n(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The path at that group and child, or null. */
    public String a(int group, int child) {
        ExpandableListAdapter ad = getExpandableListAdapter();
        Object o = ad == null ? null : ad.getChild(group, child);
        return o == null ? null : o.toString();
    }

    /** Release: drops the entries. */
    public void b() { setAdapter((ExpandableListAdapter) null); }
}
