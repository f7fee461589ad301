/*
 * Copies an XML element's text into the sharestate field of the folder inside a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ShareStateSetter implements TextElementListener
{
  final CloudItemParser owner;

  ShareStateSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setShareState(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.sharestate = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // The target must be a ResponseHolder, or the cast throws ClassCastException.
    setShareState(text, (ResponseHolder)target);
  }
}
