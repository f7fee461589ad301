/*
 * Copies an XML element's text into the audiostreamencodedurl field of the folder held by the
 * FolderResponse inside a ResponseHolder.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioStreamUrlSetter implements TextElementListener
{
  final CloudItemParser owner;

  AudioStreamUrlSetter(CloudItemParser arg)
  {
    this.owner = arg;
  }
  
  /**
   * String.valueOf turns a null text into the string "null" rather than storing null.
   */
  public void setAudioStreamEncodedUrl(String text, ResponseHolder target)
  {
    ((FolderResponse)target.payload).folder.audiostreamencodedurl = String.valueOf(text);
  }

  @Override
  public void onText(String text, Object target)
  {
    // The target must be a ResponseHolder carrying a FolderResponse, or the cast throws
    // ClassCastException.
    setAudioStreamEncodedUrl(text, (ResponseHolder)target);
  }
}
