/*
 * Read and replace access to an adapter's backing item list.
 */
package com.veldanix.jmb.framework.ui.base.adapterview;

import java.util.List;

public interface ItemSource<T> {

    void setItems(List<T> items);

    List<T> getItems();

    T getItem(int position);

}
