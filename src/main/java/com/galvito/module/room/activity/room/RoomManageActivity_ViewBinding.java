/*
 * Binds RoomManageActivity's view fields to views found by id under a root view, and routes clicks
 * on R.id.tv_switch to the activity's onClick. The constructor must run after the layout is set,
 * because every lookup is required. unbind reverses the binding by nulling the fields and
 * detaching the listener, and it may be called only once.
 */
package com.galvito.module.room.activity.room;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvito.module.room.R;
import com.lib.common.widget.TitleBar;

public class RoomManageActivity_ViewBinding implements Unbinder {
  private RoomManageActivity target;

  private View tvSwitchView;

  public RoomManageActivity_ViewBinding(RoomManageActivity target) {
    // With no root given, lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RoomManageActivity_ViewBinding(final RoomManageActivity target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the id is missing or the
    // view has the wrong type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.btn_add_room = Utils.findRequiredViewAsType(source, R.id.btn_add_room, "field 'btn_add_room'", TextView.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'empty_text'", TextView.class);
    target.empty_btn = Utils.findRequiredViewAsType(source, R.id.empty_btn, "field 'empty_btn'", TextView.class);
    target.view_empty = Utils.findRequiredView(source, R.id.view_empty, "field 'view_empty'");
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.cl_switch = Utils.findRequiredView(source, R.id.cl_switch, "field 'cl_switch'");
    target.tv_curr = Utils.findRequiredViewAsType(source, R.id.tv_curr, "field 'tv_curr'", TextView.class);
    View view;
    // Only tv_switch gets a click listener here, and the view is kept so that unbind can detach
    // it.
    view = Utils.findRequiredView(source, R.id.tv_switch, "method 'onClick'");
    tvSwitchView = view;
    // The debouncing listener drops a click that follows another too quickly, so one tap opens
    // only one switch dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RoomManageActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.btn_add_room = null;
    target.empty_img = null;
    target.empty_text = null;
    target.empty_btn = null;
    target.view_empty = null;
    target.mTitleBar = null;
    target.cl_switch = null;
    target.tv_curr = null;

    tvSwitchView.setOnClickListener(null);
    tvSwitchView = null;
  }
}
