/*
 * Fills three view fields of SelectAccountTypeActivity and clears them again. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches any root it is
 * given.
 */
package com.galvito.loginlib.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvito.loginlib.R;

/**
 * Butter Knife binding that looks up the activity's list, refresh layout and back button before
 * initView uses them, and releases them in unbind().
 */
public class SelectAccountTypeActivity_ViewBinding implements Unbinder {
  private SelectAccountTypeActivity target;

  public SelectAccountTypeActivity_ViewBinding(SelectAccountTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectAccountTypeActivity_ViewBinding(SelectAccountTypeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelectAccountTypeActivity target = this.target;
    // Clearing target on the first call makes a second unbind() throw instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity meets null.
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.btn_back = null;
  }
}
