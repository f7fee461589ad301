/*
 * Dialog button handler that passes the account dialog's two text inputs, type spinner, check box,
 * row position and the dialog itself to the fragment's onDialogConfirm.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

final class CloudSettingsSaveListener implements DialogInterface.OnClickListener
{
  final AccountManagerFragment fragment;
  private final Dialog dialog;
  private final EditText firstInput;
  private final EditText secondInput;
  private final Spinner typeSpinner;
  private final CheckBox checkBox;
  /**
   * The row position the dialog was opened for, handed on unchanged.
   */
  private final int position;
  
  /**
   * Only view references are captured here, so onDialogConfirm reads the inputs' contents as they
   * are at click time.
   */
  CloudSettingsSaveListener(AccountManagerFragment paramAccountManagerFragment, Dialog paramDialog, EditText paramEditText1, EditText paramEditText2, Spinner paramSpinner, CheckBox paramCheckBox, int paramInt)
  {
    fragment = paramAccountManagerFragment;
    dialog = paramDialog;
    firstInput = paramEditText1;
    secondInput = paramEditText2;
    typeSpinner = paramSpinner;
    checkBox = paramCheckBox;
    position = paramInt;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // onDialogConfirm closes the account dialog itself, and keeps it open on an input error.
    fragment.onDialogConfirm(firstInput, secondInput, typeSpinner, checkBox, position, dialog);
  }
}
