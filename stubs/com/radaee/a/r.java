// Stand-in for the commercial RadaeePDF library (com.radaee.a.r): the vertical page view, on the one layout of j;
// the PDF work is handed on to Apache PDFBox.
package com.radaee.a;

import android.content.Context;

public class r extends j {
    public r(Context ctx) { super(ctx); }

    /** Continuous scrolling, or a fling turns one page. */
    public void b(boolean continuous) { paged = !continuous; }
}
