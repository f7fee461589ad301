// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.Ink): collects the strokes of an ink
// annotation and draws them; Page hands them on to Apache PDFBox as an ink annotation.
package com.radaee.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ink {
    float w;
    final int color;
    final List<float[]> strokes = new ArrayList<float[]>(); // x, y, x, y ...

    public Ink(float width) { w = width; color = Global.c; }

    /** OnDown: starts a stroke. */
    public void a(float x, float y) { strokes.add(new float[] { x, y }); }

    /** OnMove: adds a point to the stroke. */
    public void b(float x, float y) {
        if (strokes.isEmpty()) { a(x, y); return; }
        float[] s = strokes.get(strokes.size() - 1);
        s = Arrays.copyOf(s, s.length + 2);
        s[s.length - 2] = x; s[s.length - 1] = y;
        strokes.set(strokes.size() - 1, s);
    }

    /** OnUp: ends the stroke at this point. */
    public void c(float x, float y) { b(x, y); }

    /** OnDraw: the strokes so far, moved by dx, dy. */
    public void a(Canvas canvas, float dx, float dy) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(w);
        p.setStrokeCap(Paint.Cap.ROUND); p.setStrokeJoin(Paint.Join.ROUND);
        for (float[] s : strokes) {
            Path path = new Path();
            path.moveTo(s[0] + dx, s[1] + dy);
            for (int k = 2; k + 1 < s.length; k += 2) path.lineTo(s[k] + dx, s[k + 1] + dy);
            canvas.drawPath(path, p);
        }
    }

    /** Destroy. */
    public void a() { strokes.clear(); }
}
