// Stand-in for the commercial RadaeePDF library (com.radaee.util.c): the library's shared resource holder; with the
// work handed on to Apache PDFBox there are no resources to hold, so it is only made and released.
package com.radaee.util;

public class c {
    public c() {}

    /** Release. */
    public void a() {}
}
