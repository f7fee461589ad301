/*
 * Push notification kinds that showNotification switches on to pick the icon and tap target.
 */
package com.obmemex.bizproductivitytool.efax.service;

enum NotificationType {
	FAX_IN, VM_IN, FAX_OUT_OK, FAX_OUT_FAIL, OTHERS
}
