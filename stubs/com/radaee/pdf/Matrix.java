// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.Matrix): the affine map [a 0 0 d e f]
// between PDF points and pixels, handing on to Apache PDFBox where pages are drawn.
package com.radaee.pdf;

public class Matrix {
    final float a, d, e, f;

    public Matrix(float a, float d, float e, float f) { this.a = a; this.d = d; this.e = e; this.f = f; }

    /** Destroy: holds nothing. */
    public void a() {}

    /** TransformRect: two corners in place, sorted again to [left, low, right, high]. */
    public void a(float[] r) {
        float x0 = a * r[0] + e, y0 = d * r[1] + f, x1 = a * r[2] + e, y1 = d * r[3] + f;
        r[0] = Math.min(x0, x1); r[1] = Math.min(y0, y1); r[2] = Math.max(x0, x1); r[3] = Math.max(y0, y1);
    }

    /** TransformPoint in place. */
    public void b(float[] p) { p[0] = a * p[0] + e; p[1] = d * p[1] + f; }

    /** TransformInk: every point and the width. */
    public void a(Ink ink) {
        for (float[] s : ink.strokes)
            for (int k = 0; k + 1 < s.length; k += 2) { s[k] = a * s[k] + e; s[k + 1] = d * s[k + 1] + f; }
        ink.w *= Math.abs(a);
    }
}
