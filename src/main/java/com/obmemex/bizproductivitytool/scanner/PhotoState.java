/*
 * Holds one photo's edit state for the chopped-image preview: a colour-change flag, a rotation
 * count and a JPEG name, starting at false, 0 and empty, plus the owning activity. toString
 * formats these values for logging.
 */
package com.obmemex.bizproductivitytool.scanner;

class PhotoState {
	 boolean changeColor;  
	 int rotateTimes; 
	 private String jpgName;
	 final ChoppedImagePreviewActivity activity;
	 
	 
	 public PhotoState(ChoppedImagePreviewActivity context) {
		this.activity = context;
		changeColor = false;
		rotateTimes = 0;
		jpgName = "";
	}
	
	public int getRotateTimes() {
		return rotateTimes;
	}



	public void setRotateTimes(int rotateTimes) {
		this.rotateTimes = rotateTimes;
	}



	public void setJpgName(String jpgName) {
		this.jpgName = jpgName;
	}



	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}



	@Override
	public String toString() {
		return "photoState [isChangeColor=" + changeColor
				+ ", rotateTimes=" + rotateTimes + ", jpgNameString="
				+ jpgName + "]";
	}



}
