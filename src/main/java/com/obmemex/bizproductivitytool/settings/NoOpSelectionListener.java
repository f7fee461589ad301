/*
 * SelectionListener whose onSelect ignores the index it receives.
 */
package com.obmemex.bizproductivitytool.settings;

final class NoOpSelectionListener implements SelectionListener
{
  @Override
  public final void onSelect(int paramInt) {}
}
