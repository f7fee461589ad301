/*
 * Copies an XML element's text into the logicalpath field of the folder held by a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class LogicalPathSetter implements TextElementListener
{
  final CloudItemParser owner;

  LogicalPathSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setLogicalPath(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.logicalpath = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // The target must be a ResponseHolder with a FolderResponse payload, or ClassCastException is
    // thrown.
    setLogicalPath(text, (ResponseHolder)target);
  }
}
