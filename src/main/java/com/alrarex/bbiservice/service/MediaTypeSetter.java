/*
 * Copies an XML element's text into the mediatype field of the folder inside a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class MediaTypeSetter implements TextElementListener
{
  final CloudItemParser owner;

  MediaTypeSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setMediaType(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.mediatype = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // A target of any other type than ResponseHolder throws ClassCastException.
    setMediaType(text, (ResponseHolder)target);
  }
}
