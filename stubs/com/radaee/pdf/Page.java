// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.Page): renders a page into a Bitmap, adds and
// finds annotations, appends content and reads the page text, handing on to Apache PDFBox. Coordinates are
// "PDF" points of the page as shown: origin bottom-left of the crop box, y up, after the page's rotation.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Page {
    final Document doc;
    final PDPage pg;
    private boolean rendered;

    Page(Document doc, PDPage pg) { this.doc = doc; this.pg = pg; }

    // ---- geometry: shown page points <-> PDF user space
    private int rot() { return (pg.getRotation() % 360 + 360) % 360; }

    float w() { return rot() % 180 == 0 ? pg.getCropBox().getWidth() : pg.getCropBox().getHeight(); }

    float h() { return rot() % 180 == 0 ? pg.getCropBox().getHeight() : pg.getCropBox().getWidth(); }

    private AffineTransform user() {
        PDRectangle c = pg.getCropBox();
        AffineTransform t = AffineTransform.getTranslateInstance(c.getLowerLeftX(), c.getLowerLeftY());
        if (rot() == 90) t.translate(c.getWidth(), 0);
        else if (rot() == 180) t.translate(c.getWidth(), c.getHeight());
        else if (rot() == 270) t.translate(0, c.getHeight());
        t.quadrantRotate(rot() / 90);
        return t;
    }

    float[] toUser(float[] pts) {
        float[] o = new float[pts.length];
        user().transform(pts, 0, o, 0, pts.length / 2);
        return o;
    }

    PDRectangle rect(float[] r) {
        float[] q = toUser(new float[] { r[0], r[1], r[2], r[3] });
        return new PDRectangle(Math.min(q[0], q[2]), Math.min(q[1], q[3]), Math.abs(q[2] - q[0]), Math.abs(q[3] - q[1]));
    }

    float[] rect(PDRectangle r) {
        float[] q = { r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY() };
        try { user().createInverse().transform(q, 0, q, 0, 2); } catch (NoninvertibleTransformException ignored) {}
        return new float[] { Math.min(q[0], q[2]), Math.min(q[1], q[3]), Math.max(q[0], q[2]), Math.max(q[1], q[3]) };
    }

    static PDColor col(int c) {
        return new PDColor(new float[] { (c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f }, PDDeviceRGB.INSTANCE);
    }

    static String num(float v) { return String.format(Locale.US, "%.4f", v); }

    static String rgb(int c) { return num((c >> 16 & 255) / 255f) + " " + num((c >> 8 & 255) / 255f) + " " + num((c & 255) / 255f); }

    private PDResources res() {
        PDResources r = pg.getResources();
        if (r == null) pg.setResources(r = new PDResources());
        return r;
    }

    List<PDAnnotation> annots() {
        try { return pg.getAnnotations(); } catch (IOException ex) { return new ArrayList<PDAnnotation>(); }
    }

    // ---- rendering
    private static BufferedImage image(Bitmap bmp, boolean alpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }

    private static void put(BufferedImage img, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** RenderThumb: draws the page's embedded thumbnail, false when it has none. */
    public boolean a(Bitmap bmp) {
        COSBase t = pg.getCOSObject().getDictionaryObject(COSName.THUMB);
        if (!(t instanceof COSStream)) return false;
        try {
            BufferedImage img = image(bmp, true);
            Graphics2D g = img.createGraphics();
            g.drawImage(new PDImageXObject(new PDStream((COSStream) t), null).getImage(), 0, 0, img.getWidth(), img.getHeight(), null);
            g.dispose();
            put(img, bmp);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** RenderToBmp through the points-to-pixels matrix (a, d, e, f; d < 0 flips y). */
    public boolean a(Bitmap bmp, Matrix m) {
        rendered = false;
        if (doc.pd == null) return false;
        BufferedImage img = image(bmp, true);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE);
        g.translate(m.e, m.f + m.d * h());
        g.scale(m.a, -m.d);
        try {
            synchronized (doc.pd) {
                if (doc.renderer == null) doc.renderer = new PDFRenderer(doc.pd);
                doc.renderer.renderPageToGraphics(doc.pd.getPages().indexOf(pg), g);
            }
            rendered = true;
        } catch (IOException | RuntimeException ignored) {
        } finally {
            g.dispose();
        }
        put(img, bmp);
        return rendered;
    }

    /** RenderIsFinished. */
    public boolean c() { return rendered; }

    /** Close: a page holds nothing of its own. */
    public void a() {}

    // ---- content
    /** AddContent: appends the content built in pc. */
    public boolean a(PageContent pc) {
        try {
            PDStream s = new PDStream(doc.pd);
            try (OutputStream os = s.createOutputStream(COSName.FLATE_DECODE)) { os.write(pc.bytes()); }
            COSBase old = pg.getCOSObject().getDictionaryObject(COSName.CONTENTS);
            COSArray arr = old instanceof COSArray ? (COSArray) old : new COSArray();
            if (old instanceof COSStream) arr.add(old);
            arr.add(s.getCOSObject());
            pg.getCOSObject().setItem(COSName.CONTENTS, arr);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** AddResImage. */
    public k a(k img) { return img == null ? null : new k(img.img, res().add(img.img)); }

    /** AddResFont. */
    public i a(i font) { return new i(font.font, res().add(font.font)); }

    // ---- annotations
    /** ObjsStart: PDFBox reads the annotations when asked, so there is nothing to load first. */
    public void d() {}

    /** GetAnnotCount. */
    public int e() { return annots().size(); }

    /** GetAnnot, or null out of range. */
    public g b(int index) {
        List<PDAnnotation> l = annots();
        return index < 0 || index >= l.size() ? null : new g(this, l.get(index));
    }

    /** GetAnnotFromPoint: the topmost shown annotation under the point, or null. */
    public g a(float x, float y) {
        List<PDAnnotation> l = annots();
        for (int n = l.size() - 1; n >= 0; n--) {
            PDAnnotation an = l.get(n);
            if (an instanceof PDAnnotationPopup || an.isHidden() || an.getRectangle() == null) continue;
            float[] r = rect(an.getRectangle());
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return new g(this, an);
        }
        return null;
    }

    boolean add(PDAnnotation an, int color) {
        an.setPage(pg);
        an.setColor(col(color));
        if (an instanceof PDAnnotationMarkup && color >>> 24 < 255) ((PDAnnotationMarkup) an).setConstantOpacity((color >>> 24) / 255f);
        List<PDAnnotation> l = annots();
        l.add(an);
        pg.setAnnotations(l);
        an.constructAppearances(doc.pd);
        return true;
    }

    private static void width(PDAnnotation an, float w) {
        PDBorderStyleDictionary bs = new PDBorderStyleDictionary();
        bs.setWidth(w);
        an.getCOSObject().setItem(COSName.BS, bs);
    }

    /** AddAnnotText: a note icon centred on the point. */
    public boolean b(float[] pt) {
        PDAnnotationText t = new PDAnnotationText();
        t.setRectangle(rect(new float[] { pt[0] - 10, pt[1] - 10, pt[0] + 10, pt[1] + 10 }));
        t.setName(PDAnnotationText.NAME_NOTE);
        return add(t, 0xFFFFFF00);
    }

    private boolean ink(List<float[]> strokes, float w, int color) {
        if (strokes.isEmpty()) return false;
        PDAnnotationInk an = new PDAnnotationInk();
        float[][] l = new float[strokes.size()][];
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int n = 0; n < l.length; n++) {
            l[n] = toUser(strokes.get(n));
            for (int k = 0; k + 1 < l[n].length; k += 2) {
                x0 = Math.min(x0, l[n][k]); x1 = Math.max(x1, l[n][k]);
                y0 = Math.min(y0, l[n][k + 1]); y1 = Math.max(y1, l[n][k + 1]);
            }
        }
        an.setInkList(l);
        an.setRectangle(new PDRectangle(x0 - w, y0 - w, x1 - x0 + 2 * w, y1 - y0 + 2 * w));
        width(an, w);
        return add(an, color);
    }

    /** AddAnnotInk: the ink is in page points already. */
    public boolean a(Ink ink) { return ink(ink.strokes, ink.w, ink.color); }

    /** AddAnnotInk from view pixels: moved by orgX, orgY into page pixels, then back through the points-to-pixels matrix. */
    public boolean a(Matrix m, Ink ink, float orgX, float orgY) {
        List<float[]> st = new ArrayList<float[]>();
        for (float[] s : ink.strokes) {
            float[] p = new float[s.length];
            for (int k = 0; k + 1 < s.length; k += 2) { p[k] = (s[k] + orgX - m.e) / m.a; p[k + 1] = (s[k + 1] + orgY - m.f) / m.d; }
            st.add(p);
        }
        return ink(st, ink.w / Math.abs(m.a), ink.color);
    }

    private boolean shape(PDAnnotation an, float[] rect, float w, int color, int fill) {
        an.setRectangle(rect(rect));
        width(an, w);
        if (fill >>> 24 != 0) an.getCOSObject().setItem(COSName.IC, col(fill).toCOSArray());
        return add(an, color);
    }

    /** AddAnnotRect. */
    public boolean a(float[] rect, float width, int color, int fill) { return shape(new PDAnnotationSquare(), rect, width, color, fill); }

    /** AddAnnotEllipse. */
    public boolean b(float[] rect, float width, int color, int fill) { return shape(new PDAnnotationCircle(), rect, width, color, fill); }

    private static final String[] ENDS = { PDAnnotationLine.LE_NONE, PDAnnotationLine.LE_SQUARE, PDAnnotationLine.LE_CIRCLE,
            PDAnnotationLine.LE_DIAMOND, PDAnnotationLine.LE_OPEN_ARROW, PDAnnotationLine.LE_CLOSED_ARROW, PDAnnotationLine.LE_BUTT,
            PDAnnotationLine.LE_R_OPEN_ARROW, PDAnnotationLine.LE_R_CLOSED_ARROW, PDAnnotationLine.LE_SLASH };

    /** AddAnnotLine from p1 to p2 with the two ending styles. */
    public boolean a(float[] p1, float[] p2, int style1, int style2, float width, int color, int fill) {
        PDAnnotationLine an = new PDAnnotationLine();
        an.setLine(toUser(new float[] { p1[0], p1[1], p2[0], p2[1] }));
        an.setStartPointEndingStyle(ENDS[Math.max(0, Math.min(style1, ENDS.length - 1))]);
        an.setEndPointEndingStyle(ENDS[Math.max(0, Math.min(style2, ENDS.length - 1))]);
        float pad = width + 10;
        return shape(an, new float[] { Math.min(p1[0], p2[0]) - pad, Math.min(p1[1], p2[1]) - pad,
                Math.max(p1[0], p2[0]) + pad, Math.max(p1[1], p2[1]) + pad }, width, color, fill);
    }

    /** AddAnnotBitmap: a stamp showing the bitmap in the rectangle. */
    public boolean a(Bitmap bmp, boolean hasAlpha, float[] rect) {
        try {
            PDAnnotationRubberStamp an = new PDAnnotationRubberStamp();
            PDRectangle r = rect(rect);
            an.setRectangle(r);
            PDImageXObject img = LosslessFactory.createFromImage(doc.pd, image(bmp, hasAlpha));
            PDAppearanceStream ap = new PDAppearanceStream(doc.pd);
            float w = Math.abs(rect[2] - rect[0]), h = Math.abs(rect[3] - rect[1]);
            ap.setBBox(new PDRectangle(w, h));
            ap.setMatrix(AffineTransform.getQuadrantRotateInstance(rot() / 90)); // upright on a rotated page
            ap.setResources(new PDResources());
            try (PDPageContentStream cs = new PDPageContentStream(doc.pd, ap)) { cs.drawImage(img, 0, 0, w, h); }
            PDAppearanceDictionary apd = new PDAppearanceDictionary();
            apd.setNormalAppearance(ap);
            an.setAppearance(apd);
            an.setPage(pg);
            List<PDAnnotation> l = annots();
            l.add(an);
            pg.setAnnotations(l);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    static String da(float size, int color) { return "/Helv " + num(size) + " Tf " + rgb(color) + " rg"; }

    /** AddAnnotEditbox: an empty free-text box with that text size and colour. */
    public boolean a(float[] rect, int textSize, int textColor) {
        PDAnnotationFreeText an = new PDAnnotationFreeText();
        an.setRectangle(rect(rect));
        an.setDefaultAppearance(da(textSize, textColor));
        an.setContents("");
        return add(an, 0xFFFFFFFF);
    }

    // ---- text, for the view's find and selection
    /** The page text; boxes gets one [l, b, r, t] per char (null for added separators). */
    public String chars(final List<float[]> boxes) {
        final float ph = h();
        final StringBuilder sb = new StringBuilder();
        try {
            PDFTextStripper ts = new PDFTextStripper() {
                @Override protected void writeString(String s, List<TextPosition> tp) {
                    for (TextPosition t : tp) {
                        float fs = t.getFontSizeInPt(), base = ph - t.getYDirAdj(); // box from descender to ascender
                        float[] b = { t.getXDirAdj(), base - fs * 0.2f, t.getXDirAdj() + t.getWidthDirAdj(), base + Math.max(t.getHeightDir(), fs * 0.8f) };
                        for (char ch : t.getUnicode().toCharArray()) { sb.append(ch); boxes.add(b); }
                    }
                }
                @Override protected void writeWordSeparator() { sb.append(' '); boxes.add(null); }
                @Override protected void writeLineSeparator() { sb.append('\n'); boxes.add(null); }
            };
            ts.setSortByPosition(true);
            int n = doc.pd.getPages().indexOf(pg) + 1;
            ts.setStartPage(n);
            ts.setEndPage(n);
            synchronized (doc.pd) { ts.getText(doc.pd); }
        } catch (IOException ignored) {
        }
        return sb.toString();
    }

    /** A text markup over the line boxes [l, b, r, t, ...]: 0 highlight, 1 underline, 2 strikeout, 3 squiggly. */
    public boolean markup(float[] lines, int type, int color) {
        PDAnnotationTextMarkup an = type == 0 ? new PDAnnotationHighlight() : type == 1 ? new PDAnnotationUnderline()
                : type == 2 ? new PDAnnotationStrikeout() : new PDAnnotationSquiggly();
        float[] q = new float[lines.length * 2];
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int n = 0; n + 3 < lines.length; n += 4) {
            float[] u = toUser(new float[] { lines[n], lines[n + 3], lines[n + 2], lines[n + 3], lines[n], lines[n + 1], lines[n + 2], lines[n + 1] });
            System.arraycopy(u, 0, q, n * 2, 8);
            for (int k = 0; k < 8; k += 2) { x0 = Math.min(x0, u[k]); x1 = Math.max(x1, u[k]); y0 = Math.min(y0, u[k + 1]); y1 = Math.max(y1, u[k + 1]); }
        }
        if (q.length == 0) return false;
        an.setQuadPoints(q);
        an.setRectangle(new PDRectangle(x0, y0, x1 - x0, y1 - y0));
        return add(an, color);
    }
}
