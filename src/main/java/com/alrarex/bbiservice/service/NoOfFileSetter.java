/*
 * Parses an XML element's text as the nooffile count of the folder in a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NoOfFileSetter implements TextElementListener
{
  final CloudItemParser owner;

  NoOfFileSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * Integer.valueOf turns "12" into 12 but throws NumberFormatException on null, empty or
   * non-numeric text.
   */
  public void setNoOfFile(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.nooffile = Integer.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    setNoOfFile(text, (ResponseHolder)target);
  }
}
