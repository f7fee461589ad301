/*
 * Parses an XML element's text as the nooffolder count of the folder in a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NoOfFolderSetter implements TextElementListener
{
  final CloudItemParser owner;

  NoOfFolderSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * Integer.valueOf gives 3 for "3" and throws NumberFormatException for null, empty or
   * non-numeric text.
   */
  public void setNoOfFolder(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.nooffolder = Integer.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    setNoOfFolder(text, (ResponseHolder)target);
  }
}
