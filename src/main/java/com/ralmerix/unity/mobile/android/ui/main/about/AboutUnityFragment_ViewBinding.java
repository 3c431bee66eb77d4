/*
 * Connects the fragment's @BindView fields to the inflated layout: the constructor looks up each
 * of the seven views by id and assigns it with its type checked, and unbind clears them again.
 */
package com.ralmerix.unity.mobile.android.ui.main.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class AboutUnityFragment_ViewBinding implements Unbinder {
  private AboutUnityFragment target;

  public AboutUnityFragment_ViewBinding(AboutUnityFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent from the
    // layout or has another type, so binding stops at the first bad view.
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.versionTv, "field 'versionTv'", TextView.class);
    target.licenseTv = Utils.findRequiredViewAsType(source, R.id.licenseTv, "field 'licenseTv'", TextView.class);
    target.unitylogoIv = Utils.findRequiredViewAsType(source, R.id.unitylogoIv, "field 'unitylogoIv'", ImageView.class);
    target.aboutPageLayout2 = Utils.findRequiredViewAsType(source, R.id.aboutPageLayout2, "field 'aboutPageLayout2'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.aboutPageLayout3 = Utils.findRequiredViewAsType(source, R.id.aboutPageLayout3, "field 'aboutPageLayout3'", LinearLayout.class);
    target.rightsTv = Utils.findRequiredViewAsType(source, R.id.rightsTv, "field 'rightsTv'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutUnityFragment target = this.target;
    // The target is nulled before the fields, so a second unbind call reaches this check and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionTv = null;
    target.licenseTv = null;
    target.unitylogoIv = null;
    target.aboutPageLayout2 = null;
    target.progressBar = null;
    target.aboutPageLayout3 = null;
    target.rightsTv = null;
  }
}
