/*
 * Stores an XML element's text as the status of the folder in a ResponseHolder's FolderResponse
 * payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderInfo;
import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class StatusSetter implements TextElementListener
{
  final CloudItemParser owner;

  StatusSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * The folder must also be a FolderInfo, or ClassCastException is thrown; null text becomes the
   * string "null".
   */
  public void setStatus(String text, ResponseHolder target)
  {
	((FolderInfo)((FolderResponse)target.payload).folder).status = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    setStatus(text, (ResponseHolder)target);
  }
}
