/*
 * Wires the views of the AllTabFragment layout into the fragment's fields and routes taps on the
 * send icon to its onViewClicked handler, then undoes both in unbind. The constructor looks up
 * each view by id in the given root view and fails at once if a required view is missing or has
 * the wrong type. unbind must be called only once; after it, the fragment's view fields are null
 * and the send icon has no click listener.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class AllTabFragment_ViewBinding implements Unbinder {
  private AllTabFragment target;

  /**
   * Held apart from target.sendIv so that unbind can still remove the click listener after the
   * fragment's field has been cleared.
   */
  private View sendIvView;

  public AllTabFragment_ViewBinding(final AllTabFragment target, View source) {
    this.target = target;

    target.allLogRv = Utils.findRequiredViewAsType(source, R.id.allLogRv, "field 'allLogRv'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.messageEt, "field 'messageEt'", EditText.class);
    View view;
    // Looked up as a plain View first because the same object is needed twice: as the owner of the
    // listener and, once cast, as the ImageView field.
    view = Utils.findRequiredView(source, R.id.sendIv, "field 'sendIv' and method 'onViewClicked'");
    target.sendIv = Utils.castView(view, R.id.sendIv, "field 'sendIv'", ImageView.class);
    sendIvView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap on send
    // normally reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.messageLayout, "field 'messageLayout'", ConstraintLayout.class);
    target.noView = Utils.findRequiredViewAsType(source, R.id.noView, "field 'noView'", TextView.class);
  }

  @Override
  public void unbind() {
    AllTabFragment target = this.target;
    // A second unbind is rejected rather than ignored, because target is the only record of
    // whether the bindings are still live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allLogRv = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
    target.messageEt = null;
    target.sendIv = null;
    target.messageLayout = null;
    target.noView = null;

    // Uses the saved view, since target.sendIv was set to null above.
    sendIvView.setOnClickListener(null);
    sendIvView = null;
  }
}
