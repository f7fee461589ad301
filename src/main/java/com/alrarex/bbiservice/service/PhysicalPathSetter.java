/*
 * Copies an XML element's text into the physicalpath field of the folder held by a
 * ResponseHolder's FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class PhysicalPathSetter implements TextElementListener
{
  final CloudItemParser owner;

  PhysicalPathSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setPhysicalPath(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.physicalpath = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // A target that is not a ResponseHolder carrying a FolderResponse throws ClassCastException.
    setPhysicalPath(text, (ResponseHolder)target);
  }
}
