/*
 * Callback through which a row's cancel click hands back its PhotoRowItem2.
 */
package com.obmemex.bizproductivitytool.adapter;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

public interface CancelListener {

    void onCancelClick(PhotoRowItem2 photoRowItem2);
}
