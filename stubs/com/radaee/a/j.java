// Stand-in for the commercial RadaeePDF library (com.radaee.a.j, PDFView): lays the pages out one under the other,
// draws them (rendered by Apache PDFBox through Page), scrolls, flings and zooms, finds and selects text, and
// reports taps, page changes and repaints to its owner (n). Not an Android View: its owner draws and feeds it.
package com.radaee.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;

import java.util.ArrayList;
import java.util.List;

public class j extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private static final int[] MARKUP_COLORS = { 0xFFFFFF00, 0xFF0000FF, 0xFFFF0000, 0xFF00C000 };

    Document doc;
    n lis;
    c[] pages;
    float scale, minScale;            // pixels per point; the least fits the widest page to the width
    boolean paged;                    // a fling turns one page
    private int gap = 2, bg, w, h, lock, sx, sy, docW, docH;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private boolean selecting;
    private c selPage, findPage;
    private int selA = -1, selB = -1, findAt = -1;
    private String findText;
    private boolean findCase, findWhole;
    private final Paint selPaint = new Paint(), findPaint = new Paint();

    public j(Context ctx) {
        scroller = new OverScroller(ctx);
        gestures = new GestureDetector(ctx, this);
        pinch = new ScaleGestureDetector(ctx, this);
        selPaint.setColor(0x400000FF);
        findPaint.setColor(0x60FF8000);
    }

    private void layout() {
        if (pages == null || w <= 0 || h <= 0) return;
        float maxW = 1;
        for (c p : pages) maxW = Math.max(maxW, p.pw);
        minScale = (w - 2f * gap) / maxW;
        scale = Math.max(minScale, Math.min(scale, minScale * 8));
        docW = Math.max(w, Math.round(maxW * scale) + 2 * gap);
        int top = gap;
        for (c p : pages) {
            p.w = Math.round(p.pw * scale);
            p.h = Math.round(p.ph * scale);
            p.x = (docW - p.w) / 2;
            p.y = top;
            top += p.h + gap;
        }
        docH = top;
        moved();
    }

    private void moved() {
        sx = Math.max(0, Math.min(sx, docW - w));
        sy = Math.max(0, Math.min(sy, docH - h));
        m pos = b(w / 2, h / 2);
        if (pos != null && lis != null) lis.a(pos);
    }

    private void repaint() { if (lis != null) lis.b(Looper.myLooper() != Looper.getMainLooper()); }

    /** vOpen. */
    public void a(Document doc, int pageGap, int bgColor, n listener) {
        b();
        this.doc = doc;
        gap = pageGap;
        bg = bgColor;
        lis = listener;
        pages = new c[doc.c()];
        for (int k = 0; k < pages.length; k++) pages[k] = new c(this, k);
        scale = 0;
        sx = sy = 0;
        layout();
    }

    /** vResize. */
    public void a(int width, int height) { w = width; h = height; layout(); }

    /** vClose. */
    public void b() {
        if (pages != null) for (c p : pages) if (p.bmp != null) p.bmp.recycle();
        pages = null;
        doc = null;
        selPage = findPage = null;
        selA = selB = findAt = -1;
        findText = null;
    }

    /** vDraw: the visible parts of the pages, rendered again when place or zoom changed. */
    public void a(Canvas canvas) {
        if (pages == null) return;
        canvas.drawColor(bg);
        Rect view = new Rect(sx, sy, sx + w, sy + h);
        for (c p : pages) {
            Rect at = new Rect(p.x, p.y, p.x + p.w, p.y + p.h);
            if (!at.intersect(view)) {
                if (p.bmp != null) { p.bmp.recycle(); p.bmp = null; }
                continue;
            }
            if (p.bmp == null || !at.equals(p.bmpAt) || p.bmpScale != scale) {
                if (p.bmp != null) p.bmp.recycle();
                p.bmp = Bitmap.createBitmap(at.width(), at.height(), Bitmap.Config.ARGB_8888);
                p.bmp.eraseColor(Color.WHITE);
                p.page.a(p.bmp, new Matrix(scale, -scale, p.x - at.left, p.y - at.top + p.ph * scale));
                p.bmpAt.set(at);
                p.bmpScale = scale;
            }
            canvas.drawBitmap(p.bmp, at.left - sx, at.top - sy, null);
            if (p == selPage && selA >= 0) mark(canvas, p, Math.min(selA, selB), Math.max(selA, selB), selPaint);
            if (p == findPage && findAt >= 0) mark(canvas, p, findAt, findAt + findText.length() - 1, findPaint);
            lis.a(canvas, p);
        }
    }

    private void mark(Canvas canvas, c p, int from, int to, Paint paint) {
        for (int k = Math.max(from, 0); k <= to && k < p.boxes.size(); k++) {
            float[] b = p.boxes.get(k);
            if (b != null) canvas.drawRect(p.x - sx + b[0] * scale, p.y - sy + (p.ph - b[3]) * scale,
                    p.x - sx + b[2] * scale, p.y - sy + (p.ph - b[1]) * scale, paint);
        }
    }

    /** vTouchEvent: text selection when on, else scroll, fling, pinch and taps. */
    public boolean b(MotionEvent e) {
        if (pages == null) return false;
        if (selecting) {
            m pos = b((int) e.getX(), (int) e.getY());
            int k = pos == null ? -1 : pages[pos.a].charAt(pos.b, pos.c);
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) { selPage = pos == null ? null : pages[pos.a]; selA = selB = k; }
            else if (pos != null && pages[pos.a] == selPage && k >= 0) selB = k;
            repaint();
            if (e.getActionMasked() == MotionEvent.ACTION_UP) lis.c();
            return true;
        }
        pinch.onTouchEvent(e);
        gestures.onTouchEvent(e);
        return true;
    }

    @Override public boolean onDown(MotionEvent e) { scroller.forceFinished(true); return true; }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (lock != 0 || pinch.isInProgress()) return false;
        sx += Math.round(dx);
        sy += Math.round(dy);
        moved();
        repaint();
        return true;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        if (lock != 0) return false;
        m pos = b(w / 2, h / 2);
        if (paged && pos != null && Math.abs(vy) > Math.abs(vx)) b(Math.max(0, Math.min(pages.length - 1, pos.a + (vy < 0 ? 1 : -1))));
        else scroller.fling(sx, sy, (int) -vx, (int) -vy, 0, Math.max(0, docW - w), 0, Math.max(0, docH - h));
        repaint();
        return true;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) { return lis.b(e.getX(), e.getY()); }

    @Override public boolean onDoubleTap(MotionEvent e) { return lis.a(e.getX(), e.getY()); }

    @Override public void onLongPress(MotionEvent e) { lis.c(e.getX(), e.getY()); }

    @Override public void onShowPress(MotionEvent e) { lis.d(e.getX(), e.getY()); }

    @Override public boolean onScale(ScaleGestureDetector d) {
        if (lock != 0) return false;
        a(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        return true;
    }

    @Override public boolean onScaleBegin(ScaleGestureDetector d) { return lock == 0; }

    @Override public void onScaleEnd(ScaleGestureDetector d) {}

    /** vComputeScroll: the next step of a fling. */
    public void a() {
        if (pages != null && scroller.computeScrollOffset()) {
            sx = scroller.getCurrX();
            sy = scroller.getCurrY();
            moved();
            repaint();
        }
    }

    /** vGetPos: the page under a view point and the point in PDF points. */
    public m b(int x, int y) {
        if (pages == null || pages.length == 0) return null;
        c pg = pages[pages.length - 1];
        for (c p : pages) if (y + sy < p.y + p.h + gap) { pg = p; break; }
        return new m(pg.no, pg.a((float) x, sx), pg.b((float) y, sy));
    }

    /** vSetPos: scrolls so that pos is at view point x, y. */
    public void a(m pos, int x, int y) {
        if (pages == null || pos == null || pos.a < 0 || pos.a >= pages.length) return;
        c p = pages[pos.a];
        sx = Math.round(p.x + pos.b * scale - x);
        sy = Math.round(p.y + (p.ph - pos.c) * scale - y);
        moved();
        repaint();
    }

    /** vGetPage. */
    public c a(int pageno) { return pages == null || pageno < 0 || pageno >= pages.length ? null : pages[pageno]; }

    /** vRenderSync: the page is rendered again on the next draw. */
    public void a(c page) {
        if (page == null) return;
        page.bmpScale = -1;
        repaint();
    }

    /** vSetLock: 0 free; otherwise the view does not move (its owner takes the touches). */
    public void c(int lock) { this.lock = lock; }

    /** vGetLock. */
    public int f() { return lock; }

    /** vGetX. */
    public int k() { return sx; }

    /** vGetY. */
    public int l() { return sy; }

    /** View width. */
    public int m() { return w; }

    /** View height. */
    public int n() { return h; }

    /** vGetScale, in pixels per point. */
    public float e() { return scale; }

    /** vSetScale, keeping the point under fx, fy in place. */
    public void a(float newScale, float fx, float fy) {
        if (pages == null || w <= 0) return;
        m pos = b((int) fx, (int) fy);
        scale = newScale;
        layout();
        a(pos, (int) fx, (int) fy);
    }

    /** vGotoPage: the page's top to the view's top. */
    public void b(int pageno) {
        if (a(pageno) == null) return;
        sy = pages[pageno].y - gap;
        moved();
        repaint();
    }

    /** vGotoPage, false when there is no such page. */
    public boolean d(int pageno) {
        if (a(pageno) == null) return false;
        b(pageno);
        return true;
    }

    /** vSetSelStatus: touches select text while on. */
    public void a(boolean on) {
        selecting = on;
        selPage = null;
        selA = selB = -1;
        repaint();
    }

    /** vGetSel: the selected text, or null. */
    public String g() {
        if (selPage == null || selA < 0) return null;
        return selPage.text().substring(Math.min(selA, selB), Math.max(selA, selB) + 1);
    }

    /** vFindStart: the text to find; vFind goes to the hits. */
    public void a(String text, boolean matchCase, boolean wholeWord) {
        findText = text;
        findCase = matchCase;
        findWhole = wholeWord;
        findPage = null;
        findAt = -1;
    }

    private boolean edge(String t, int k) { return k < 0 || k >= t.length() || !Character.isLetterOrDigit(t.charAt(k)); }

    /** vFind: 0 the first hit from the shown page on, 1 the next, -1 the previous (wrapping); 1 found, 0 none, -1 no find started. */
    public int vFind(int dir) {
        if (pages == null || pages.length == 0 || findText == null || findText.isEmpty()) return -1;
        int step = dir < 0 ? -1 : 1, n = findText.length();
        boolean fresh = dir == 0 || findPage == null;
        int pg = fresh ? b(w / 2, h / 2).a : findPage.no;
        int from = fresh ? (step < 0 ? Integer.MAX_VALUE : -1) : findAt;
        for (int turn = 0; turn <= pages.length; turn++) {
            c p = pages[pg];
            String t = p.text();
            for (int k = step < 0 ? Math.min(from - 1, t.length() - n) : from + 1; k >= 0 && k <= t.length() - n; k += step) {
                if (!t.regionMatches(!findCase, k, findText, 0, n)) continue;
                if (findWhole && !(edge(t, k - 1) && edge(t, k + n))) continue;
                findPage = p;
                findAt = k;
                float[] b = null;
                for (int q = k; q < k + n && b == null; q++) b = p.boxes.get(q);
                if (b != null) {
                    sy = Math.round(p.y + (p.ph - b[3]) * scale - h / 3f);
                    if (p.x + b[0] * scale < sx || p.x + b[2] * scale > sx + w) sx = Math.round(p.x + b[0] * scale - w / 3f);
                    moved();
                }
                repaint();
                lis.a(true);
                return 1;
            }
            pg = (pg + step + pages.length) % pages.length;
            from = step < 0 ? Integer.MAX_VALUE : -1;
        }
        findPage = null;
        findAt = -1;
        repaint();
        lis.a(false);
        return 0;
    }

    /** vFindEnd. */
    public void vFindEnd() {
        findText = null;
        findPage = null;
        findAt = -1;
        repaint();
    }

    /** vSetSelMarkup: 0 highlight, 1 underline, 2 strikeout, 3 squiggly over the selected text (one box per line), which is then unselected. */
    public boolean vSetSelMarkup(int type) {
        if (selPage == null || selA < 0 || type < 0 || type >= MARKUP_COLORS.length) return false;
        List<float[]> lines = new ArrayList<float[]>();
        float[] line = null;
        for (int k = Math.min(selA, selB); k <= Math.max(selA, selB); k++) {
            float[] b = selPage.boxes.get(k);
            if (b == null) continue;
            if (line != null && Math.abs(b[1] - line[1]) < (line[3] - line[1]) / 2) {
                line[0] = Math.min(line[0], b[0]); line[2] = Math.max(line[2], b[2]); line[3] = Math.max(line[3], b[3]);
            } else lines.add(line = b.clone());
        }
        float[] all = new float[lines.size() * 4];
        for (int k = 0; k < lines.size(); k++) System.arraycopy(lines.get(k), 0, all, k * 4, 4);
        c page = selPage;
        boolean ok = page.page.markup(all, type, MARKUP_COLORS[type]);
        if (ok) { selPage = null; selA = selB = -1; a(page); } // the markup now shows the text
        return ok;
    }

    /** A view option: the gap between pages in pixels. */
    public void e(int pageGap) { gap = pageGap; layout(); repaint(); }

    /** Redraw: every page is rendered again. */
    public void h() {
        if (pages != null) for (c p : pages) p.bmpScale = -1;
        repaint();
    }

    /** Refresh: the pages are read again from the document (count and sizes). */
    public void j() {
        if (doc == null) return;
        if (pages != null) for (c p : pages) if (p.bmp != null) p.bmp.recycle();
        pages = new c[doc.c()];
        for (int k = 0; k < pages.length; k++) pages[k] = new c(this, k);
        layout();
    }
}
