/*
 * Butter Knife binding that fills the title and add-button fields of MyAuthorizationActivity and
 * clears them in unbind(). The one-argument constructor searches the window's decor view.
 */
package com.galvito.module.authorization.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvito.module.authorization.R;

public class MyAuthorizationActivity_ViewBinding implements Unbinder {
  private MyAuthorizationActivity target;

  public MyAuthorizationActivity_ViewBinding(MyAuthorizationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyAuthorizationActivity_ViewBinding(MyAuthorizationActivity target, View source) {
    this.target = target;

    // Clicks on lyTitleAndBackBtn and btn_add reach onClick through android:onClick in the layout.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // Throws when btn_add is missing from the layout or is not a TextView.
    target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", TextView.class);
  }

  @Override
  public void unbind() {
    MyAuthorizationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind() throw instead of running twice.
    this.target = null;

    target.txtTitle = null;
    target.btn_add = null;
  }
}
