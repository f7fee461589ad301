// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.g, Annotation): reads and changes one annotation
// of a page (rect, colours, text, form field value, link target, embedded data), handing on to Apache PDFBox.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionResetForm;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionSubmitForm;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.form.*;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class g {
    private static final List<String> TYPES = Arrays.asList("", "Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D", "RichMedia");
    private static final String[] ICONS = { "Note", "Comment", "Key", "Help", "NewParagraph", "Paragraph", "Insert" };

    final Page p;
    final PDAnnotation an;

    g(Page p, PDAnnotation an) { this.p = p; this.an = an; }

    private boolean rebuild() { an.constructAppearances(p.doc.pd); return true; }

    private PDField field() {
        PDAcroForm form = p.doc.pd.getDocumentCatalog().getAcroForm();
        if (form == null || !(an instanceof PDAnnotationWidget)) return null;
        for (PDField f : form.getFieldTree())
            if (f instanceof PDTerminalField && ((PDTerminalField) f).getWidgets().contains(an)) return f;
        return null;
    }

    private PDAction action() {
        return an instanceof PDAnnotationLink ? ((PDAnnotationLink) an).getAction()
                : an instanceof PDAnnotationWidget ? ((PDAnnotationWidget) an).getAction() : null;
    }

    private COSBase entry(String type, String key) {
        return type.equals(an.getSubtype()) ? an.getCOSObject().getDictionaryObject(COSName.getPDFName(key)) : null;
    }

    private static String fileName(COSBase spec) {
        try { return spec == null ? null : PDFileSpecification.createFS(spec).getFile(); } catch (IOException ex) { return null; }
    }

    private static COSBase embedded(COSBase spec) {
        try {
            PDFileSpecification fs = spec == null ? null : PDFileSpecification.createFS(spec);
            return fs instanceof PDComplexFileSpecification && ((PDComplexFileSpecification) fs).getEmbeddedFile() != null
                    ? ((PDComplexFileSpecification) fs).getEmbeddedFile().getCOSObject() : null;
        } catch (IOException ex) {
            return null;
        }
    }

    /** Writes the decoded stream to path; false when there is none. */
    private static boolean save(COSBase s, String path) {
        if (!(s instanceof COSStream)) return false;
        try (InputStream in = ((COSStream) s).createInputStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** GetType, numbered as in the PDF annotation list (1 Text ... 15 Ink ... 20 Widget). */
    public int a() { return Math.max(TYPES.indexOf(an.getSubtype()), 0); }

    /** GetRect [l, b, r, t]. */
    public float[] b() { return p.rect(an.getRectangle()); }

    /** SetRect: the appearance follows the rect. */
    public void a(float l, float b, float r, float t) { an.setRectangle(p.rect(new float[] { l, b, r, t })); }

    /** GetEditType: -1 none, 1 single line, 2 password, 3 multi-line (free-text boxes are multi-line). */
    public int k() {
        if (an instanceof PDAnnotationFreeText) return 3;
        PDField f = field();
        if (!(f instanceof PDTextField)) return -1;
        return ((PDTextField) f).isPassword() ? 2 : ((PDTextField) f).isMultiline() ? 3 : 1;
    }

    /** GetEditMaxlen (0 when unlimited). */
    public int l() { PDField f = field(); return f instanceof PDTextField ? Math.max(((PDTextField) f).getMaxLen(), 0) : 0; }

    /** GetEditText. */
    public String n() {
        PDField f = field();
        return f instanceof PDTextField ? ((PDTextField) f).getValue() : an instanceof PDAnnotationFreeText ? an.getContents() : null;
    }

    /** SetEditText: the field value, or the annotation's text. */
    public boolean f(String text) {
        try {
            PDField f = field();
            if (f instanceof PDTextField) { f.setValue(text); return true; }
            an.setContents(text);
            return rebuild();
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    /** GetComboItemCount, -1 when not a combo box. */
    public int o() { PDField f = field(); return f instanceof PDComboBox ? ((PDComboBox) f).getOptionsDisplayValues().size() : -1; }

    /** GetComboItem. */
    public String a(int item) { return ((PDChoice) field()).getOptionsDisplayValues().get(item); }

    /** SetComboItem. */
    public boolean b(int item) {
        try {
            PDChoice c = (PDChoice) field();
            c.setValue(c.getOptionsExportValues().get(item));
            return true;
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    /** GetDest: the 0-based target page of a link, -1 when none. */
    public int e() {
        if (!(an instanceof PDAnnotationLink)) return -1;
        try {
            PDDestination d = ((PDAnnotationLink) an).getDestination();
            if (d == null && action() instanceof PDActionGoTo) d = ((PDActionGoTo) action()).getDestination();
            if (d instanceof PDNamedDestination) d = p.doc.pd.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) d);
            return d instanceof PDPageDestination ? ((PDPageDestination) d).retrievePageNumber() : -1;
        } catch (IOException ex) {
            return -1;
        }
    }

    /** GetURI. */
    public String f() { return action() instanceof PDActionURI ? ((PDActionURI) action()).getURI() : null; }

    /** GetMovie: the movie's file name. */
    public String h() {
        COSBase m = entry("Movie", "Movie");
        return m instanceof COSDictionary ? fileName(((COSDictionary) m).getDictionaryObject(COSName.F)) : null;
    }

    /** GetMovieData: an embedded movie file. */
    public boolean d(String path) {
        COSBase m = entry("Movie", "Movie");
        return m instanceof COSDictionary && save(embedded(((COSDictionary) m).getDictionaryObject(COSName.F)), path);
    }

    /** GetSound: a name for the sound (its contents text, else "sound"). */
    public String i() { return entry("Sound", "Sound") == null ? null : an.getContents() != null ? an.getContents() : "sound"; }

    /** GetSoundData: paras gets encoding (0 Raw, 1 Signed, 2 muLaw, 3 ALaw), rate, bits, channels. */
    public boolean a(int[] paras, String path) {
        COSBase s = entry("Sound", "Sound");
        if (!(s instanceof COSStream)) return false;
        COSStream st = (COSStream) s;
        paras[0] = Math.max(Arrays.asList("Raw", "Signed", "muLaw", "ALaw").indexOf(st.getNameAsString(COSName.E, "Raw")), 0);
        paras[1] = (int) st.getFloat(COSName.R, 0);
        paras[2] = st.getInt(COSName.B, 8);
        paras[3] = st.getInt(COSName.C, 1);
        return save(st, path);
    }

    /** GetAttachment: the attached file's name. */
    public String j() { return fileName(entry("FileAttachment", "FS")); }

    /** GetAttachmentData. */
    public boolean e(String path) { return save(embedded(entry("FileAttachment", "FS")), path); }

    /** Get3D: a name for the 3D stream (its contents text, else "3d"). */
    public String g() { return entry("3D", "3DD") == null ? null : an.getContents() != null ? an.getContents() : "3d"; }

    /** Get3DData. */
    public boolean c(String path) { return save(entry("3D", "3DD"), path); }

    /** GetCheckStatus: -1 none, 0/1 check box off/on, 2/3 radio off/on. */
    public int q() {
        PDField f = field();
        if (!(f instanceof PDCheckBox) && !(f instanceof PDRadioButton)) return -1;
        boolean on = an.getAppearanceState() != null && !COSName.Off.equals(an.getAppearanceState());
        return (f instanceof PDRadioButton ? 2 : 0) + (on ? 1 : 0);
    }

    /** SetCheckValue. */
    public boolean b(boolean check) {
        try {
            if (check) ((PDCheckBox) field()).check(); else ((PDCheckBox) field()).unCheck();
            return true;
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    /** SetRadio: turns this radio button on. */
    public boolean r() {
        try {
            for (COSName k : an.getAppearance().getNormalAppearance().getSubDictionary().keySet())
                if (!COSName.Off.equals(k)) { ((PDRadioButton) field()).setValue(k.getName()); return true; }
        } catch (IOException | RuntimeException ignored) {
        }
        return false;
    }

    /** GetReset: the annotation's action resets the form. */
    public boolean s() { return action() instanceof PDActionResetForm; }

    /** SetReset: every field back to its default value. */
    public boolean t() {
        PDAcroForm form = p.doc.pd.getDocumentCatalog().getAcroForm();
        if (form == null || !s()) return false;
        try {
            for (PDField f : form.getFieldTree()) {
                COSBase dv = f.getCOSObject().getDictionaryObject(COSName.DV);
                if (f instanceof PDTextField) f.setValue(dv instanceof COSString ? ((COSString) dv).getString() : "");
                else if (f instanceof PDCheckBox || f instanceof PDRadioButton) f.setValue(dv instanceof COSName ? ((COSName) dv).getName() : "Off");
                else if (f instanceof PDChoice) ((PDChoice) f).setValue(dv instanceof COSString
                        ? Collections.singletonList(((COSString) dv).getString()) : Collections.<String>emptyList());
            }
            return true;
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    /** GetSubmitTarget. */
    public String u() {
        try {
            PDFileSpecification fs = action() instanceof PDActionSubmitForm ? ((PDActionSubmitForm) action()).getFile() : null;
            return fs == null ? null : fs.getFile();
        } catch (IOException ex) {
            return null;
        }
    }

    /** RemoveFromPage. */
    public boolean w() {
        List<PDAnnotation> l = p.annots();
        boolean ok = l.remove(an);
        p.pg.setAnnotations(l);
        return ok;
    }

    /** SetFillColor: the inside of boxes, ovals and lines, the background of free text. */
    public boolean c(int color) {
        if (an instanceof PDAnnotationFreeText) an.setColor(Page.col(color));
        else if (an instanceof PDAnnotationSquareCircle || an instanceof PDAnnotationLine || an instanceof PDAnnotationPolygon)
            an.getCOSObject().setItem(COSName.IC, Page.col(color).toCOSArray());
        else return false;
        return rebuild();
    }

    /** SetStrokeColor: the annotation's colour (the text colour of free text). */
    public boolean d(int color) {
        if (an instanceof PDAnnotationFreeText) {
            PDAnnotationFreeText ft = (PDAnnotationFreeText) an;
            ft.setDefaultAppearance(ft.getDefaultAppearance().replaceAll("[-\\d.]+ [-\\d.]+ [-\\d.]+ rg", Page.rgb(color) + " rg"));
        } else an.setColor(Page.col(color));
        if (an instanceof PDAnnotationMarkup) ((PDAnnotationMarkup) an).setConstantOpacity((color >>> 24) / 255f);
        return rebuild();
    }

    /** SetStrokeWidth. */
    public boolean a(float width) {
        PDBorderStyleDictionary bs = new PDBorderStyleDictionary();
        bs.setWidth(width);
        an.getCOSObject().setItem(COSName.BS, bs);
        return rebuild();
    }

    /** SetIcon of a note. */
    public boolean e(int icon) {
        if (!(an instanceof PDAnnotationText) || icon < 0 || icon >= ICONS.length) return false;
        ((PDAnnotationText) an).setName(ICONS[icon]);
        return rebuild();
    }

    /** SetHide. */
    public boolean a(boolean hide) { an.setHidden(hide); return true; }

    /** GetPopupSubject. */
    public String d() { return an instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) an).getSubject() : null; }

    /** GetPopupText. */
    public String c() { return an.getContents(); }

    public boolean setSubject(String subject) {
        if (!(an instanceof PDAnnotationMarkup)) return false;
        ((PDAnnotationMarkup) an).setSubject(subject);
        return true;
    }

    public boolean setContent(String text) { an.setContents(text); return true; }
}
