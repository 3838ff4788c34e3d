/*
 * Declares a view contract, generic over presenter type T, with one setter.
 */
package com.eltelix.edu.parent;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
