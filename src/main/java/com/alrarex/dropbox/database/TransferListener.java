/*
 * Callbacks that TransferDatabase invokes with a fileinfo row id.
 */
package com.alrarex.dropbox.database;

public abstract interface TransferListener
{
  public abstract void onTransferFinished(long paramLong);

  public abstract void onTransferUpdated(long paramLong);
}
