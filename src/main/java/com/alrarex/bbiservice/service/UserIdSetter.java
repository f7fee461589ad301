/*
 * Copies an XML element's text into the userid field of the folder in a ResponseHolder's
 * FolderResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class UserIdSetter implements TextElementListener
{
  final CloudItemParser owner;

  UserIdSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf turns a null text into the string "null".
   */
  public void setUserId(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.userid = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // A target that is not a ResponseHolder throws ClassCastException.
    setUserId(text, (ResponseHolder)target);
  }
}
