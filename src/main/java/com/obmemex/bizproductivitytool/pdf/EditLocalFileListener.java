/*
 * Dialog button handler for editing a local PDF: it closes the dialog, then passes the file, its
 * name and the "Edit" call type to the browser's downloadFile.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import java.io.File;

/**
 * Edit local file.
 *
 */
class EditLocalFileListener implements DialogInterface.OnClickListener{
    /** The outer BrowseLocalPDF instance */
    final BrowseLocalPDF pdf;
    
	private final File file;
    private final String fileName;
    
    EditLocalFileListener(BrowseLocalPDF browseLocalPDF, File file, String fileName) {
				this.pdf = browseLocalPDF;
				
    	this.file = file;
		this.fileName = fileName;
	}
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        pdf.downloadFile(file, fileName, "Edit");
    }
}
