package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.common.data.binding.ValueSetter;

/**
 * Writes text into folder.sharestate of the FolderResponse payload.
 */
class ShareStateSetter implements ValueSetter
{
  final CloudItemParser owner;

  ShareStateSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf stores a null text as the string "null".
   */
  public void setShareState(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.sharestate = String.valueOf(text);
  }

  @Override
  public void setValue(String text, Object target)
  {
    setShareState(text, (ResponseHolder)target);
  }
}
