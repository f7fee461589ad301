// Stand-in for the commercial RadaeePDF library (com.radaee.a.p): the single/dual page view, shown on the one
// layout of j (every page single, as the callers' flags ask); the PDF work is handed on to Apache PDFBox.
package com.radaee.a;

import android.content.Context;

public class p extends j {
    public p(Context ctx) { super(ctx); }

    /** Layout options: the per-page dual flags (one page per row here) and continuous scrolling. */
    public void a(Object options, boolean[] dual, boolean continuous) { paged = !continuous; }
}
