/*
 * Callback through which CloudFileAdapter hands over a row whose cancel button was pressed.
 */
package com.obmemex.bizproductivitytool.adapter;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

public interface ItemActionListener {
    void onCancelRequested(PhotoRowItem2 item);
}
