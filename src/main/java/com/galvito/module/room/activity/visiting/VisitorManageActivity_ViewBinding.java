/*
 * ButterKnife binding that finds the view with id mTitleBar under the given root, stores it in the
 * activity's mTitleBar field, and clears that field on unbind.
 */
package com.galvito.module.room.activity.visiting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvito.module.room.R;
import com.lib.common.widget.TitleBar;

public class VisitorManageActivity_ViewBinding implements Unbinder {
  private VisitorManageActivity target;

  public VisitorManageActivity_ViewBinding(VisitorManageActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public VisitorManageActivity_ViewBinding(VisitorManageActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
  }

  @Override
  public void unbind() {
    VisitorManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.mTitleBar = null;
  }
}
