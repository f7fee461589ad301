/*
 * Callback that receives one int when a selection is made.
 */
package com.obmemex.bizproductivitytool.settings;

public abstract interface SelectionListener
{
  public abstract void onSelect(int paramInt);
}
