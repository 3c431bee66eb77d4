/*
 * Connects LoginActivity's bound fields to views looked up by id and wires the sign-in button to
 * onViewClicked. The one-argument constructor searches the window's decor view. The two-argument
 * one searches the given source and fails if a view is missing or has the wrong type. unbind nulls
 * every field and removes the button's listener, and may run only once per instance.
 */
package com.ralmerix.unity.mobile.android.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.ralmerix.unity.mobile.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Keeps the sign-in button after binding so unbind can remove its click listener.
   */
  private View view2131297025;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.logoIv = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
    target.serverAddressEt = Utils.findRequiredViewAsType(source, R.id.serverAddressEt, "field 'serverAddressEt'", TextInputEditText.class);
    target.loginIdEt = Utils.findRequiredViewAsType(source, R.id.loginIdEt, "field 'loginIdEt'", TextInputEditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.passwordEt, "field 'passwordEt'", TextInputEditText.class);
    target.rememberPasswordCb = Utils.findRequiredViewAsType(source, R.id.rememberPasswordCb, "field 'rememberPasswordCb'", Switch.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.signInBtn, "field 'signInBtn' and method 'onViewClicked'");
    target.signInBtn = Utils.castView(view, R.id.signInBtn, "field 'signInBtn'", Button.class);
    view2131297025 = view;
    // A debouncing listener drops rapid repeat taps, so one burst of taps starts a single sign-in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.statusTv, "field 'statusTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoIv = null;
    target.serverAddressEt = null;
    target.loginIdEt = null;
    target.passwordEt = null;
    target.rememberPasswordCb = null;
    target.progressBar = null;
    target.signInBtn = null;
    target.statusTv = null;

    view2131297025.setOnClickListener(null);
    view2131297025 = null;
  }
}
