/*
 * Handles the confirm button of a note dialog. It copies the text of the two fields into noteAnnot
 * as its subject and content, closes the dialog, ends the reader's current mode and puts the
 * toolbar back into its non-annotating state.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class ApplyEditsListener implements View.OnClickListener
{
    final PDFEditingActivity activity;

    private final EditText nameField;

    private final EditText passwordField;

    private final Dialog dialog;

    /**
     * Instantiates a new apply edits listener.
     * 
     * @param editActivity the edit activity
     * @param editText the edit text
     * @param text the text
     * @param dlg the dialog
     */
    ApplyEditsListener(PDFEditingActivity editActivity, EditText editText,
            EditText text, Dialog dlg)
    {
        activity = editActivity;
        nameField = editText;
        passwordField = text;
        dialog = dlg;
    }

    @Override
    public void onClick(View view)
    {
        String sign = nameField.getText().toString();
        String passwd = passwordField.getText().toString();

        activity.noteAnnot.setSubject(sign);
        activity.noteAnnot.setContent(passwd);

        dialog.dismiss();
        // The reader's mode ends before the buttons change. Ink and note are re-enabled from
        // isEditable(), so a read-only document keeps them off, while select is always re-enabled.
        activity.pdfReader.endCurrentMode();

        activity.inAnnotMode = false;

        activity.inkButton.setEnabled(activity.pdfReader.isEditable());
        activity.noteButton.setEnabled(activity.pdfReader.isEditable());
        activity.selectButton.setEnabled(true);
    }
}
