/*
 * Callback interface with a single notification method that takes no arguments.
 */
package com.eltelix.edu.parent.main.interfaces;

public interface OnServiceUpdateListener {
	public void onUpdate();
}
