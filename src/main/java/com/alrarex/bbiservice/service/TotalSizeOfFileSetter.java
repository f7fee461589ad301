/*
 * Parses an XML element's text as the totalsizeoffile of the folder in a ResponseHolder's
 * FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class TotalSizeOfFileSetter implements TextElementListener
{
  final CloudItemParser owner;

  TotalSizeOfFileSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * Long.valueOf turns "2048" into 2048 and throws NumberFormatException for null, empty or
   * non-numeric text.
   */
  public void setTotalSizeOfFile(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.totalsizeoffile = Long.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    setTotalSizeOfFile(text, (ResponseHolder)target);
  }
}
