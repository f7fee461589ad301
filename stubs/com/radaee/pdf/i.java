// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.i, ResFont): a font of the document
// (Apache PDFBox PDFont) and its resource name on a page.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class i {
    final PDFont font;
    final COSName name;

    i(PDFont font, COSName name) { this.font = font; this.name = name; }
}
