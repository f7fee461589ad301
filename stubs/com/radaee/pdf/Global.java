// Stand-in for the commercial RadaeePDF library (com.radaee.pdf.Global): its shared settings and temp
// folder. The PDF work itself is handed on to Apache PDFBox, which needs no licence and no native library.
package com.radaee.pdf;

import android.content.ContextWrapper;

import java.io.File;

public class Global {
    public static boolean a = true;      // memory-limit switch; PDFBox has none to set
    public static int c = 0xFF0000FF;    // ink colour (ARGB)
    public static float d = 2f;          // ink width
    public static float i = 1f;          // zoom step of a double tap, in pixels per point
    public static int l = 0;             // view mode
    public static String o = System.getProperty("java.io.tmpdir"); // temp folder
    private static File tmp;

    /** Init: makes the temp folder in the app's cache. */
    public static void a(ContextWrapper cw) {
        tmp = new File(cw.getCacheDir(), "rdtmp");
        tmp.mkdirs();
        o = tmp.getPath();
    }

    public static boolean Init(ContextWrapper cw) { a(cw); return tmp.isDirectory(); }

    /** RemoveTmp: empties the temp folder made by Init. */
    public static void b() {
        File[] fs = tmp == null ? null : tmp.listFiles();
        if (fs != null) for (File f : fs) f.delete();
    }
}
