// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.Document): opens, creates, edits and saves a
// PDF file, handing on to Apache PDFBox (the whole file is read into memory, so saving in place is safe).
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Document {
    PDDocument pd;
    PDFRenderer renderer;
    private String path;

    public Document() {}

    /** Open: 0 ok, -1 password needed or wrong, -3 damaged, -10 no such or unreadable file. */
    public int a(String path, String pwd) {
        b();
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) return -10;
        try {
            pd = Loader.loadPDF(Files.readAllBytes(f.toPath()), pwd == null ? "" : pwd);
        } catch (InvalidPasswordException ex) {
            return -1;
        } catch (IOException ex) {
            return -3;
        }
        this.path = path;
        return 0;
    }

    public int open(String path, String pwd) { return a(path, pwd); }

    /** IsOpened. */
    public boolean a() { return pd != null; }

    /** Close. */
    public void b() {
        try { if (pd != null) pd.close(); } catch (IOException ignored) {}
        pd = null;
        renderer = null;
        path = null;
    }

    public void close() { b(); }

    /** Create: a new empty document, written to path on save. */
    public int a(String path) {
        b();
        pd = new PDDocument();
        this.path = path;
        return 0;
    }

    /** SetCache: PDFBox keeps its own buffers, so no cache file is needed. */
    public boolean b(String cachePath) { return pd != null; }

    /** GetPageCount. */
    public int c() { return pd == null ? 0 : pd.getNumberOfPages(); }

    public int getPageCount() { return c(); }

    /** GetPage, or null out of range. */
    public Page a(int index) { return index < 0 || index >= c() ? null : new Page(this, pd.getPage(index)); }

    /** GetPageWidth, as shown (crop box, rotation); 0 out of range. */
    public float b(int index) { Page p = a(index); return p == null ? 0 : p.w(); }

    /** GetPageHeight, as shown; 0 out of range. */
    public float c(int index) { Page p = a(index); return p == null ? 0 : p.h(); }

    /** NewPage of w x h points, inserted at index. */
    public Page a(int index, float w, float h) {
        PDPage p = new PDPage(new PDRectangle(w, h));
        p.setResources(new PDResources());
        if (index >= c()) pd.addPage(p);
        else pd.getPages().insertBefore(p, pd.getPage(index));
        return new Page(this, p);
    }

    /** NewImageJPEG, or null when the file cannot be read. */
    public k e(String jpegPath) {
        try {
            return new k(JPEGFactory.createFromByteArray(pd, Files.readAllBytes(new File(jpegPath).toPath())), null);
        } catch (IOException ex) {
            return null;
        }
    }

    /** NewFontCID: the system font of that name when there is one, else Helvetica. */
    public i a(String fontName, int style) {
        File f = new File("/system/fonts/" + fontName + ".ttf");
        PDFont font = null;
        try { if (f.isFile()) font = PDType0Font.load(pd, f); } catch (IOException ignored) {}
        return new i(font != null ? font : new PDType1Font(Standard14Fonts.FontName.HELVETICA), null);
    }

    /** NewRootOutline: a top-level outline item. */
    public boolean a(String label, int pageno, float top) {
        if (pageno < 0 || pageno >= c()) return false;
        PDDocumentOutline ol = pd.getDocumentCatalog().getDocumentOutline();
        if (ol == null) { ol = new PDDocumentOutline(); pd.getDocumentCatalog().setDocumentOutline(ol); }
        ol.addLast(e.item(this, label, pageno, top));
        return true;
    }

    /** GetOutlines: the first top-level item, or null. */
    public e d() {
        PDDocumentOutline ol = pd.getDocumentCatalog().getDocumentOutline();
        return ol == null || ol.getFirstChild() == null ? null : new e(this, ol.getFirstChild());
    }

    /** Save in place. */
    public boolean f() { return path != null && d(path); }

    /** SaveAs: writes a temp file next to the target, then puts it in place. */
    public boolean d(String dst) {
        if (pd == null) return false;
        File out = new File(dst), tmp = new File(dst + ".tmp");
        try {
            pd.save(tmp);
            Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            tmp.delete();
            return false;
        }
    }

    /** CanSave: the file may be written and annotations may be changed. */
    public boolean e() {
        if (pd == null || path == null) return false;
        File f = new File(path);
        return (f.exists() ? f.canWrite() : f.getAbsoluteFile().getParentFile().canWrite())
                && pd.getCurrentAccessPermission().canModifyAnnotations();
    }

    /** GetMeta: "ver" gives "PDF-1.x", other tags the document information entry. */
    public String c(String tag) {
        if (pd == null) return null;
        if ("ver".equals(tag)) return "PDF-" + pd.getVersion();
        return pd.getDocumentInformation().getCOSObject().getString(tag);
    }

    public String getInfo(String tag) { return c(tag); }

    /** NewImportContext for pages of src. */
    public d a(Document src) { return pd == null || src.pd == null ? null : new d(this, src); }

    /** ImportPage: copies page srcPage of the context's source in before dstPage (at the end past the last). */
    public boolean a(d ctx, int srcPage, int dstPage) {
        try {
            PDPage sp = ctx.src.pd.getPage(srcPage);
            COSDictionary dict = new COSDictionary(sp.getCOSObject());
            dict.removeItem(COSName.PARENT);
            dict.removeItem(COSName.ANNOTS);
            dict.removeItem(COSName.B);
            dict.removeItem(COSName.STRUCT_PARENTS);
            dict.setItem(COSName.RESOURCES, sp.getResources());
            dict.setItem(COSName.MEDIA_BOX, sp.getMediaBox());
            dict.setItem(COSName.CROP_BOX, sp.getCropBox());
            dict.setInt(COSName.ROTATE, sp.getRotation());
            PDPage np = new PDPage(ctx.cloner.cloneForNewDocument(dict));
            COSArray annots = new COSArray();
            for (PDAnnotation an : sp.getAnnotations()) {
                COSDictionary ad = new COSDictionary(an.getCOSObject());
                ad.removeItem(COSName.P);
                ad.removeItem(COSName.PARENT);
                ad.removeItem(COSName.POPUP);
                ad = ctx.cloner.cloneForNewDocument(ad);
                ad.setItem(COSName.P, np);
                annots.add(ad);
            }
            np.getCOSObject().setItem(COSName.ANNOTS, annots);
            if (dstPage >= c()) pd.addPage(np);
            else pd.getPages().insertBefore(np, pd.getPage(Math.max(dstPage, 0)));
            return true;
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }
}
