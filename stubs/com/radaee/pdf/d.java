// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.d, ImportContext): copies pages of a source
// document into a target one with Apache PDFBox's PDFCloneUtility, sharing what was copied already.
package com.radaee.pdf;

import org.apache.pdfbox.multipdf.PDFCloneUtility;

public class d {
    final Document src;
    PDFCloneUtility cloner;

    d(Document dst, Document src) {
        this.src = src;
        this.cloner = new PDFCloneUtility(dst.pd) {};
    }

    /** Destroy. */
    public void a() { cloner = null; }
}
