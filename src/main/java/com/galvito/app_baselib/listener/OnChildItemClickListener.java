/*
 * Receives a click on a child view, along with its item position.
 */
package com.galvito.app_baselib.listener;

import android.view.View;

public interface OnChildItemClickListener {

    public void onChildItemClick(int position, View view);
}
