/*
 * Binds PhoneLoginActivity's views to its fields and sends their clicks to its OnClink method,
 * using ButterKnife's helpers. The constructor finds each required view in the source tree and
 * casts it onto the target. For each of the four clickable views it also keeps the view here and
 * installs a debouncing listener. unbind, called once afterwards, clears the target's fields and
 * detaches those listeners.
 */
package com.galvito.loginlib.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvito.loginlib.R;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields. It is set to null on unbind, which is how a
   * second unbind is detected.
   */
  private PhoneLoginActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners. btn_back has no field
   * on the target, so btnBackView is the only reference to it.
   */
  private View ivBitmapCodeView;

  private View tvPhoneCodeView;

  private View btnRegisterView;

  private View btnBackView;

  public PhoneLoginActivity_ViewBinding(PhoneLoginActivity target) {
    // Uses the window's decor view as the source, so the ids are searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    target.tv_welcome_to_alf = Utils.findRequiredViewAsType(source, R.id.tv_welcome_to_alf, "field 'tv_welcome_to_alf'", TextView.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone'", EditText.class);
    target.et_bitmap_code = Utils.findRequiredViewAsType(source, R.id.et_bitmap_code, "field 'et_bitmap_code'", EditText.class);
    // findRequiredView throws if the id is absent from the source tree. The description string
    // goes into that error message.
    view = Utils.findRequiredView(source, R.id.iv_bitmap_code, "field 'iv_bitmap_code' and method 'OnClink'");
    target.iv_bitmap_code = Utils.castView(view, R.id.iv_bitmap_code, "field 'iv_bitmap_code'", ImageView.class);
    ivBitmapCodeView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // rapid double tap calls OnClink only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClink(p0);
      }
    });
    target.tv_bitmap_code = Utils.findRequiredViewAsType(source, R.id.tv_bitmap_code, "field 'tv_bitmap_code'", TextView.class);
    target.et_phone_code = Utils.findRequiredViewAsType(source, R.id.et_phone_code, "field 'et_phone_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_phone_code, "field 'tv_phone_code' and method 'OnClink'");
    target.tv_phone_code = Utils.castView(view, R.id.tv_phone_code, "field 'tv_phone_code'", TextView.class);
    tvPhoneCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClink(p0);
      }
    });
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btn_register' and method 'OnClink'");
    target.btn_register = Utils.castView(view, R.id.btn_register, "field 'btn_register'", TextView.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClink(p0);
      }
    });
    // btn_back is bound only for its click; no field on the target receives it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClink'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClink(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneLoginActivity target = this.target;
    // A second call fails at once instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_welcome_to_alf = null;
    target.et_phone = null;
    target.et_bitmap_code = null;
    target.iv_bitmap_code = null;
    target.tv_bitmap_code = null;
    target.et_phone_code = null;
    target.tv_phone_code = null;
    target.tv_hint = null;
    target.btn_register = null;

    // Detaching the anonymous listeners stops these views from keeping the activity reachable
    // after unbind.
    ivBitmapCodeView.setOnClickListener(null);
    ivBitmapCodeView = null;
    tvPhoneCodeView.setOnClickListener(null);
    tvPhoneCodeView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
