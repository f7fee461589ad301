/*
 * Stores an XML element's text as the id of the folder in a ResponseHolder's FolderResponse
 * payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class IdSetter implements TextElementListener
{
  final CloudItemParser owner;

  IdSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf makes a null text the string "null".
   */
  public void setId(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.id = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // A target that is not a ResponseHolder throws ClassCastException.
    setId(text, (ResponseHolder)target);
  }
}
