package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.common.data.binding.ValueSetter;

/**
 * Writes text into folder.userid of the FolderResponse payload.
 */
class UserIdSetter implements ValueSetter
{
  final CloudItemParser owner;

  UserIdSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setUserId(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.userid = String.valueOf(text);
  }

  @Override
  public void setValue(String text, Object target)
  {
    setUserId(text, (ResponseHolder)target);
  }
}
