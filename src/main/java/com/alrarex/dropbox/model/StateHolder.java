package com.alrarex.dropbox.model;

/**
 * An immutable pair of a long value and a boolean flag, both set only in the constructor.
 */
public class StateHolder {
	private long value;
	private boolean flag;
	public StateHolder (long value, boolean flag){
		this.value = value;
		this.flag = flag;
	}
	public long getValue(){return value;}
	public boolean isFlag(){return flag;}
}
