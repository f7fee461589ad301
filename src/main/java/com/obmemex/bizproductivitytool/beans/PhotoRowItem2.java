/*
 * Row model for a photo list, holding a thumbnail, title, subtitle, id, list index, path and a
 * state code. Both constructors pass the state code to setState, which turns it into the edit-mode
 * and selected flags. toString gives the title and subtitle on two lines.
 */
package com.obmemex.bizproductivitytool.beans;

import android.graphics.Bitmap;

public class PhotoRowItem2 {

	private Bitmap thumbnail;
	private String title;
	private String subtitle;
	private int state;
	private Boolean editMode;
	private Boolean selected;
	private long id;
	private int index;
	private String path;

	public PhotoRowItem2(long id, Bitmap image, String title, String subtitle,
			int state, int index, String path) {

		this.id = id;
		this.thumbnail = image;
		this.title = title;
		this.subtitle = subtitle;
		this.state = state;
		this.index = index;
		this.path = path;
		this.setState(state);
	}

	/**
	 * This constructor takes no index, so getIndex returns 0 for items built with it.
	 */
	public PhotoRowItem2(long id, Bitmap image, String title, String subtitle,
			int state, String path) {
		this.id = id;
		this.thumbnail = image;
		this.title = title;
		this.subtitle = subtitle;
		this.state = state;
		this.path = path;
		this.setState(state);
	}

	public long getId() {
		return this.id;
	}

	/**
	 * 0 means not editing but selected, 1 means editing and unselected, and 2 means editing and
	 * selected. Any other value leaves both flags as they were, which is null on a new item. The
	 * stored state field is not changed here, so getState still returns the constructor value.
	 */
	public void setState(int state) {
		switch (state) {
		case 0:
			this.setEditMode(false);
			this.setSelected(true);
			break;
		case 1:
			this.setEditMode(true);
			this.setSelected(false);
			break;
		case 2:
			this.setEditMode(true);
			this.setSelected(true);
			break;

		}
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public String getPath() {
		return this.path;
	}

	public void setEditMode(Boolean editMode) {
		this.editMode = editMode;
	}

	public int getIndex() {
		return this.index;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getTitle() {
		return this.title;
	}

	public int getState() {
		return this.state;
	}

	public Bitmap getThumbnail() {
		return this.thumbnail;
	}

	@Override
	public String toString() {
		return title + "\n" + subtitle;
	}

}
