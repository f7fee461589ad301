// Stand-in for the commercial RadaeePDF library (com.radaee.a.m, PDFPos): a page number and a point on that page
// in PDF points; the PDF work is handed on to Apache PDFBox.
package com.radaee.a;

public class m {
    public int a;
    public float b, c;

    public m(int page, float x, float y) { a = page; b = x; c = y; }
}
