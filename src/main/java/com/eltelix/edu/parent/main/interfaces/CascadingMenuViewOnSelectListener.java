/*
 * Callback interface whose one method receives three AreaBean values, named left, middle and
 * right.
 */
package com.eltelix.edu.parent.main.interfaces;

import com.eltelix.edu.parent.model.AreaBean;

public interface CascadingMenuViewOnSelectListener {
    public void getValue(AreaBean leftValue, AreaBean middleValue, AreaBean rightValue);
}
