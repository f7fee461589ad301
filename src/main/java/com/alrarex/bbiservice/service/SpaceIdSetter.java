/*
 * Copies an XML element's text into the spaceid field of the folder held by a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class SpaceIdSetter implements TextElementListener
{
  final CloudItemParser owner;

  SpaceIdSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setSpaceId(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.spaceid = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // A target of any type other than ResponseHolder throws ClassCastException.
    setSpaceId(text, (ResponseHolder)target);
  }
}
