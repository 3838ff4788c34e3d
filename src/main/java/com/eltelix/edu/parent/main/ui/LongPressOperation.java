/*
 * Callbacks LongPressButton uses to report a long press starting and ending.
 */
package com.eltelix.edu.parent.main.ui;

public interface LongPressOperation
{

    public void doStartLongPress();

    public void doEndLongPress();

}
