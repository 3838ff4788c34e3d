/*
 * Declares a presenter contract with a single no-argument start() method.
 */
package com.eltelix.edu.parent;

public interface BasePresenter {

    void start();

}
