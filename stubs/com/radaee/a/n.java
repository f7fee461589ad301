// Stand-in for the commercial RadaeePDF library (com.radaee.a.n): what the page view reports to its owner; the
// PDF work is handed on to Apache PDFBox.
package com.radaee.a;

import android.graphics.Canvas;

public interface n {
    /** A page was drawn. */
    void a(Canvas canvas, c page);

    /** The shown position (page) changed. */
    void a(m pos);

    /** Result of a find. */
    void a(boolean found);

    /** Double tap. */
    boolean a(float x, float y);

    /** Repaint wanted (post: from another thread). */
    void b(boolean post);

    /** Single tap. */
    boolean b(float x, float y);

    /** A text selection ended. */
    void c();

    /** Long press. */
    void c(float x, float y);

    /** Show press. */
    void d(float x, float y);
}
