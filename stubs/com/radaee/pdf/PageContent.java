// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.PageContent): builds a content stream (graphics
// state, images, text) that Page hands on to Apache PDFBox. An unmatched restore is dropped and unmatched
// saves are closed at the end.
package com.radaee.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PageContent {
    private ByteArrayOutputStream os = new ByteArrayOutputStream();
    private int depth;
    private i font;

    public PageContent() {}

    private void w(String s) { byte[] b = (s + "\n").getBytes(StandardCharsets.US_ASCII); os.write(b, 0, b.length); }

    byte[] bytes() {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < depth; n++) sb.append("Q\n");
        byte[] b = os.toByteArray(), tail = sb.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[b.length + tail.length];
        System.arraycopy(b, 0, all, 0, b.length);
        System.arraycopy(tail, 0, all, b.length, tail.length);
        return all;
    }

    /** Create. */
    public void a() { os = new ByteArrayOutputStream(); depth = 0; font = null; }

    /** Destroy. */
    public void b() { os.reset(); depth = 0; }

    /** GSSave. */
    public void c() { w("q"); depth++; }

    /** GSRestore. */
    public void d() { if (depth > 0) { w("Q"); depth--; } }

    /** GSSetMatrix. */
    public void a(Matrix m) { w(Page.num(m.a) + " 0 0 " + Page.num(m.d) + " " + Page.num(m.e) + " " + Page.num(m.f) + " cm"); }

    /** DrawImage into the unit square. */
    public void a(k img) { if (img != null && img.name != null) w("/" + img.name.getName() + " Do"); }

    /** TextBegin. */
    public void e() { w("BT"); }

    /** TextEnd. */
    public void f() { w("ET"); }

    /** TextSetFont. */
    public void a(i f, float size) { font = f; w("/" + f.name.getName() + " " + Page.num(size) + " Tf"); }

    /** DrawText, one line per "\n" (next line by the leading). */
    public void a(String text) {
        String[] lines = text.split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            if (n > 0) w("T*");
            if (font == null) continue;
            StringBuilder hex = new StringBuilder("<");
            try {
                for (byte b : font.font.encode(lines[n])) hex.append(String.format("%02X", b & 255));
            } catch (IOException | IllegalArgumentException ex) {
                continue; // a char the font has no glyph for: the line is left out
            }
            w(hex.append("> Tj").toString());
        }
    }

    /** SetFillColor (RGB). */
    public void a(int color) { w(Page.rgb(color) + " rg"); }

    /** SetStrokeColor (RGB). */
    public void b(int color) { w(Page.rgb(color) + " RG"); }

    /** TextSetCharSpace. */
    public void b(float v) { w(Page.num(v) + " Tc"); }

    /** TextSetWordSpace. */
    public void c(float v) { w(Page.num(v) + " Tw"); }

    /** TextSetLeading. */
    public void d(float v) { w(Page.num(v) + " TL"); }

    /** TextSetRenderMode. */
    public void d(int mode) { w(mode + " Tr"); }

    /** TextSetHScale (percent). */
    public void c(int scale) { w(scale + " Tz"); }
}
