// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.k, ResImage): an image of the document
// (Apache PDFBox PDImageXObject) and its resource name on a page.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class k {
    final PDImageXObject img;
    final COSName name;

    k(PDImageXObject img, COSName name) { this.img = img; this.name = name; }
}
