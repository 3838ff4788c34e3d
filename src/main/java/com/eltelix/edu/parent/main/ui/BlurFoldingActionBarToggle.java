/*
 * Adds nothing to ActionBarDrawerToggle; the constructor passes the activity, drawer and two
 * content description resources straight through.
 */
package com.eltelix.edu.parent.main.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

public class BlurFoldingActionBarToggle extends ActionBarDrawerToggle {

    /**
     * The two ints are string resources used to describe the drawer as open or closed.
     */
    public BlurFoldingActionBarToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
