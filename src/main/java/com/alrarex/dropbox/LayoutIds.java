/*
 * Holds integer layout resource identifiers, such as the one MainActivity passes to
 * setContentView.
 */
package com.alrarex.dropbox;

/** Layout resources */
public final class LayoutIds {
	public static final int activity_main = 0x7f030022;
	public static final int listviewitemlayout = 0x7f030059;
}
