/*
 * Holds the integer menu resource identifier that MainActivity inflates into its options menu.
 */
package com.alrarex.dropbox;

/** Menu resources */
public final class MenuIds {
	public static final int main = 0x7f0d000d;
}
