/*
 * Wires the dial fragment's layout to its fields and click handler. The constructor looks up each
 * required view in the inflated layout and stores it in the fragment's matching field. It then
 * gives every button a listener that forwards to onViewClicked and keeps its own reference to each
 * button so that listener can be removed later. unbind reverses this: it drops the fragment
 * reference, nulls the fragment's view fields and detaches each listener, and it can succeed only
 * once.
 */
package com.ralmerix.unity.mobile.android.ui.main.dial;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class DialFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value means the bindings were already cleared.
   */
  private DialFragment target;

  /**
   * Kept apart from the fragment's fields because unbind nulls those first and still needs these
   * references to remove the listeners.
   */
  private View deleteIbView;
  private View dialPad1IbView;
  private View dialpad2IbView;
  private View dialPad3IbView;
  private View dialPad4IbView;
  private View dialPad5IbView;
  private View dialPad6IbView;
  private View dialPad7IbView;
  private View dialPad8IbView;
  private View dialPad9IbView;
  private View dialPadStarIbView;
  private View dialPad0IbView;
  private View dialPadPoundIbView;
  private View dtmfBnView;
  private View callBnView;
  private View transferBnView;

  /**
   * Runs when the fragment calls ButterKnife.bind in onCreateView, with source as the inflated
   * layout root. The description strings appear in the exception thrown when an id is missing or
   * the view has the wrong type.
   */
  public DialFragment_ViewBinding(final DialFragment target, View source) {
    this.target = target;

    View view;
    // Each button goes through the same three steps: find the view or fail, cast it to ImageButton
    // and store it on the fragment, then attach a listener.
    view = Utils.findRequiredView(source, R.id.deleteIb, "field 'deleteIb' and method 'onViewClicked'");
    target.deleteIb = Utils.castView(view, R.id.deleteIb, "field 'deleteIb'", ImageButton.class);
    deleteIbView = view;
    // DebouncingOnClickListener drops any click that arrives before a re-enable step posted to the
    // main thread has run. The anonymous listener captures target, so the view keeps the fragment
    // reachable until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The number field gets no click listener here; only the field is set, and the fragment
    // attaches its text watcher itself.
    target.numberEt = Utils.findRequiredViewAsType(source, R.id.numberEt, "field 'numberEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dialPad1Ib, "field 'dialPad1Ib' and method 'onViewClicked'");
    target.dialPad1Ib = Utils.castView(view, R.id.dialPad1Ib, "field 'dialPad1Ib'", ImageButton.class);
    dialPad1IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialpad2Ib, "field 'dialpad2Ib' and method 'onViewClicked'");
    target.dialpad2Ib = Utils.castView(view, R.id.dialpad2Ib, "field 'dialpad2Ib'", ImageButton.class);
    dialpad2IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad3Ib, "field 'dialPad3Ib' and method 'onViewClicked'");
    target.dialPad3Ib = Utils.castView(view, R.id.dialPad3Ib, "field 'dialPad3Ib'", ImageButton.class);
    dialPad3IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad4Ib, "field 'dialPad4Ib' and method 'onViewClicked'");
    target.dialPad4Ib = Utils.castView(view, R.id.dialPad4Ib, "field 'dialPad4Ib'", ImageButton.class);
    dialPad4IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad5Ib, "field 'dialPad5Ib' and method 'onViewClicked'");
    target.dialPad5Ib = Utils.castView(view, R.id.dialPad5Ib, "field 'dialPad5Ib'", ImageButton.class);
    dialPad5IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad6Ib, "field 'dialPad6Ib' and method 'onViewClicked'");
    target.dialPad6Ib = Utils.castView(view, R.id.dialPad6Ib, "field 'dialPad6Ib'", ImageButton.class);
    dialPad6IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad7Ib, "field 'dialPad7Ib' and method 'onViewClicked'");
    target.dialPad7Ib = Utils.castView(view, R.id.dialPad7Ib, "field 'dialPad7Ib'", ImageButton.class);
    dialPad7IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad8Ib, "field 'dialPad8Ib' and method 'onViewClicked'");
    target.dialPad8Ib = Utils.castView(view, R.id.dialPad8Ib, "field 'dialPad8Ib'", ImageButton.class);
    dialPad8IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPad9Ib, "field 'dialPad9Ib' and method 'onViewClicked'");
    target.dialPad9Ib = Utils.castView(view, R.id.dialPad9Ib, "field 'dialPad9Ib'", ImageButton.class);
    dialPad9IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPadStarIb, "field 'dialPadStarIb' and method 'onViewClicked'");
    target.dialPadStarIb = Utils.castView(view, R.id.dialPadStarIb, "field 'dialPadStarIb'", ImageButton.class);
    dialPadStarIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The zero key gets only its click listener here. Its long press for "+" is registered by the
    // fragment in onCreateView.
    view = Utils.findRequiredView(source, R.id.dialPad0Ib, "field 'dialPad0Ib' and method 'onViewClicked'");
    target.dialPad0Ib = Utils.castView(view, R.id.dialPad0Ib, "field 'dialPad0Ib'", ImageButton.class);
    dialPad0IbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialPadPoundIb, "field 'dialPadPoundIb' and method 'onViewClicked'");
    target.dialPadPoundIb = Utils.castView(view, R.id.dialPadPoundIb, "field 'dialPadPoundIb'", ImageButton.class);
    dialPadPoundIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The DTMF, call and transfer buttons are bound even when the fragment hides them, so all
    // three ids must exist in the layout whichever mode is shown.
    view = Utils.findRequiredView(source, R.id.dtmfBn, "field 'dtmfBn' and method 'onViewClicked'");
    target.dtmfBn = Utils.castView(view, R.id.dtmfBn, "field 'dtmfBn'", ImageButton.class);
    dtmfBnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callBn, "field 'callBn' and method 'onViewClicked'");
    target.callBn = Utils.castView(view, R.id.callBn, "field 'callBn'", ImageButton.class);
    callBnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.transferBn, "field 'transferBn' and method 'onViewClicked'");
    target.transferBn = Utils.castView(view, R.id.transferBn, "field 'transferBn'", ImageButton.class);
    transferBnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated call fails at the check above. The local copy keeps
    // the fragment usable for the rest of this method.
    this.target = null;

    // From here on the fragment's view fields are null, so later fragment code that touches them
    // throws a NullPointerException, which the fragment's own handlers catch and log.
    target.deleteIb = null;
    target.numberEt = null;
    target.dialPad1Ib = null;
    target.dialpad2Ib = null;
    target.dialPad3Ib = null;
    target.dialPad4Ib = null;
    target.dialPad5Ib = null;
    target.dialPad6Ib = null;
    target.dialPad7Ib = null;
    target.dialPad8Ib = null;
    target.dialPad9Ib = null;
    target.dialPadStarIb = null;
    target.dialPad0Ib = null;
    target.dialPadPoundIb = null;
    target.dtmfBn = null;
    target.callBn = null;
    target.transferBn = null;

    // Removing each listener drops the view's reference to the anonymous listener and, through it,
    // to the fragment. The long-click listeners set by the fragment are left in place.
    deleteIbView.setOnClickListener(null);
    deleteIbView = null;
    dialPad1IbView.setOnClickListener(null);
    dialPad1IbView = null;
    dialpad2IbView.setOnClickListener(null);
    dialpad2IbView = null;
    dialPad3IbView.setOnClickListener(null);
    dialPad3IbView = null;
    dialPad4IbView.setOnClickListener(null);
    dialPad4IbView = null;
    dialPad5IbView.setOnClickListener(null);
    dialPad5IbView = null;
    dialPad6IbView.setOnClickListener(null);
    dialPad6IbView = null;
    dialPad7IbView.setOnClickListener(null);
    dialPad7IbView = null;
    dialPad8IbView.setOnClickListener(null);
    dialPad8IbView = null;
    dialPad9IbView.setOnClickListener(null);
    dialPad9IbView = null;
    dialPadStarIbView.setOnClickListener(null);
    dialPadStarIbView = null;
    dialPad0IbView.setOnClickListener(null);
    dialPad0IbView = null;
    dialPadPoundIbView.setOnClickListener(null);
    dialPadPoundIbView = null;
    dtmfBnView.setOnClickListener(null);
    dtmfBnView = null;
    callBnView.setOnClickListener(null);
    callBnView = null;
    transferBnView.setOnClickListener(null);
    transferBnView = null;
  }
}
