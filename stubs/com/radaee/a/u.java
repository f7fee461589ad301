// Stand-in for the commercial RadaeePDF library (com.radaee.a.u): the default (curl) page view, shown on the one
// layout of j; the PDF work is handed on to Apache PDFBox.
package com.radaee.a;

import android.content.Context;

public class u extends j {
    public u(Context ctx) { super(ctx); }
}
