/*
 * Adapter base holding one boolean flag. setValue always triggers notifyDataSetChanged, while
 * setValueNotify can skip it.
 */
package com.github.droidfu.adapter;

import android.widget.BaseAdapter;

public abstract class ObservableAdapter extends BaseAdapter {
	private boolean value; 
	
	public void setValue(boolean newValue) {
		setValueNotify(newValue, true);
	}
	
	public void setValueNotify(boolean newValue, boolean notify) {
		this.value = newValue;
		if (notify) {
			notifyDataSetChanged();
		}
	} 
	
	public boolean getValue() {
		return value;
	} 
}
