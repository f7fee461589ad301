/*
 * Copies an XML element's text into the accesslevel field of the folder held by the FolderResponse
 * inside a ResponseHolder.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AccessLevelSetter implements TextElementListener
{
  final CloudItemParser owner;

  AccessLevelSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * The text is passed through String.valueOf, so a null text is stored as the string "null".
   */
  public void setAccessLevel(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.accesslevel = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // The target must be a ResponseHolder whose payload is a FolderResponse; any other object
    // throws ClassCastException.
    setAccessLevel(text, (ResponseHolder)target);
  }
}
