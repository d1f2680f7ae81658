/*
 * Receives a long click on a child view with its item position, returning a boolean.
 */
package com.galvito.app_baselib.listener;

import android.view.View;

public interface OnChildItemLongClickListener {

    public boolean onClickItemLongClick(int position, View view);
}
