// Stand-in for the commercial RadaeePDF library (com.radaee.a.o): the horizontal page view, shown on the one
// layout of j; the PDF work is handed on to Apache PDFBox.
package com.radaee.a;

import android.content.Context;

public class o extends j {
    public o(Context ctx) { super(ctx); }
}
