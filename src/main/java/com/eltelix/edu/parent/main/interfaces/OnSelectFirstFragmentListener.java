/*
 * Callback interface with one method that receives a boolean named canscroll.
 */
package com.eltelix.edu.parent.main.interfaces;

public interface OnSelectFirstFragmentListener {
	
	 public void setResideMenuCanScroll(boolean canscroll);
}
