// Stand-in for the commercial RadaeePDF library (com.radaee.a.c, PDFVPage): one page inside the page view, with
// its place in the view and the maps between view pixels and PDF points; the page is rendered by Apache PDFBox.
package com.radaee.a;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.util.ArrayList;
import java.util.List;

public class c {
    final j v;
    final int no;
    final Page page;
    final float pw, ph;          // page size in points
    int x, y, w, h;              // place in the view's document, in pixels
    Bitmap bmp;                  // rendered part of the page
    final Rect bmpAt = new Rect();
    float bmpScale;
    String text;                 // page text and one box per char, read on the first find or selection
    List<float[]> boxes;

    c(j v, int no) {
        this.v = v;
        this.no = no;
        page = v.doc.a(no);
        pw = v.doc.b(no);
        ph = v.doc.c(no);
    }

    String text() {
        if (text == null) { boxes = new ArrayList<float[]>(); text = page.chars(boxes); }
        return text;
    }

    /** The char under the point in PDF points, else the nearest one; -1 when the page has no text. */
    int charAt(float px, float py) {
        text();
        int best = -1;
        float bd = Float.MAX_VALUE;
        for (int k = 0; k < boxes.size(); k++) {
            float[] b = boxes.get(k);
            if (b == null) continue;
            if (px >= b[0] && px <= b[2] && py >= b[1] && py <= b[3]) return k;
            float dx = (b[0] + b[2]) / 2 - px, dy = (b[1] + b[3]) / 2 - py, d = dx * dx + dy * dy;
            if (d < bd) { bd = d; best = k; }
        }
        return best;
    }

    /** GetPage. */
    public Page k() { return page; }

    /** GetPageNo. */
    public int l() { return no; }

    /** ToPDFX of a view x. */
    public float a(float vx, int scrollX) { return (vx + scrollX - x) / v.scale; }

    /** ToPDFY of a view y. */
    public float b(float vy, int scrollY) { return ph - (vy + scrollY - y) / v.scale; }

    /** ToDIBX: PDF x to pixels from the page's left. */
    public float a(float pdfX) { return pdfX * v.scale; }

    /** ToDIBY: PDF y to pixels from the page's top. */
    public float b(float pdfY) { return (ph - pdfY) * v.scale; }

    /** GetVX: the page's left in the view. */
    public int c(int scrollX) { return x - scrollX; }

    /** GetVY: the page's top in the view. */
    public int d(int scrollY) { return y - scrollY; }

    /** CreateInvertMatrix: view pixels to PDF points. */
    public Matrix c(int scrollX, int scrollY) {
        float s = v.scale;
        return new Matrix(1 / s, -1 / s, -c(scrollX) / s, ph + d(scrollY) / s);
    }

    /** CreateMatrix: PDF points to pixels of the page. */
    public Matrix r() { return new Matrix(v.scale, -v.scale, 0, ph * v.scale); }

    /** ToPDFSize. */
    public float e(float viewLen) { return viewLen / v.scale; }

    /** Page width in view pixels. */
    public int p() { return w; }

    /** Page height in view pixels. */
    public int q() { return h; }
}
