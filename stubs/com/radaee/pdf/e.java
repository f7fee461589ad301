// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.e): an outline (bookmark) item, handing on
// to Apache PDFBox's PDOutlineItem.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

public class e {
    final Document doc;
    final PDOutlineItem item;

    e(Document doc, PDOutlineItem item) { this.doc = doc; this.item = item; }

    /** A new item going to the top of page pageno. */
    static PDOutlineItem item(Document doc, String label, int pageno, float top) {
        PDOutlineItem it = new PDOutlineItem();
        it.setTitle(label);
        PDPageXYZDestination dest = new PDPageXYZDestination();
        dest.setPage(doc.pd.getPage(pageno));
        dest.setTop((int) top);
        it.setDestination(dest);
        return it;
    }

    /** AddChild (last). */
    public boolean b(String label, int pageno, float top) { item.addLast(item(doc, label, pageno, top)); return true; }

    /** First child, or null. */
    public e a() { PDOutlineItem c = item.getFirstChild(); return c == null ? null : new e(doc, c); }

    /** AddNext: a sibling right after this item. */
    public boolean a(String label, int pageno, float top) { item.insertSiblingAfter(item(doc, label, pageno, top)); return true; }
}
