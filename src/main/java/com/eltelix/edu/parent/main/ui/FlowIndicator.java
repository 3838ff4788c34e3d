/*
 * Indicator for a ViewFlow, told of view switches and scroll offsets.
 */
package com.eltelix.edu.parent.main.ui;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
