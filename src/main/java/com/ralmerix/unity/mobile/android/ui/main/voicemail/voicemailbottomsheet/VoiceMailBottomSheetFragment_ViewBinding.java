/*
 * Connects the five TextView fields of VoiceMailBottomSheetFragment to views in its inflated
 * layout and routes their clicks to onViewClicked. For each id, the constructor looks up the view,
 * casts it into the fragment field, keeps it in a field of its own and attaches a debouncing click
 * listener. unbind reverses this by clearing the fragment fields and then the listeners.
 * ButterKnife.bind creates this object, and the returned Unbinder releases it.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail.voicemailbottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class VoiceMailBottomSheetFragment_ViewBinding implements Unbinder {
    private VoiceMailBottomSheetFragment target;

    /**
     * Views are held here apart from the fragment fields, so unbind can still reach them to remove
     * listeners after nulling the fragment's copies.
     */
    private View addToPersonalTvView;
    private View showCrmTvView;
    private View addCrmEntryTvView;
    private View sendSmsTvView;
    private View copyNumberTvView;

    public VoiceMailBottomSheetFragment_ViewBinding(final VoiceMailBottomSheetFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the field and method in that error. castView throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.addToPersonalTv,
                "field 'addToPersonalTv' and method 'onViewClicked'");
        target.addToPersonalTv = Utils.castView(view, R.id.addToPersonalTv,
                "field 'addToPersonalTv'", TextView.class);
        addToPersonalTvView = view;
        // DebouncingOnClickListener drops further clicks on debounced views until the main thread
        // has handled the current one, so a quick double tap fires one action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through, and onViewClicked tells the rows apart by
                // its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.showCrmTv,
                "field 'showCrmTv' and method 'onViewClicked'");
        target.showCrmTv = Utils.castView(view, R.id.showCrmTv,
                "field 'showCrmTv'", TextView.class);
        showCrmTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.addCrmEntryTv,
                "field 'addCrmEntryTv' and method 'onViewClicked'");
        target.addCrmEntryTv = Utils.castView(view, R.id.addCrmEntryTv,
                "field 'addCrmEntryTv'", TextView.class);
        addCrmEntryTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sendSmsTv,
                "field 'sendSmsTv' and method 'onViewClicked'");
        target.sendSmsTv = Utils.castView(view, R.id.sendSmsTv,
                "field 'sendSmsTv'", TextView.class);
        sendSmsTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.copyNumberTv,
                "field 'copyNumberTv' and method 'onViewClicked'");
        target.copyNumberTv = Utils.castView(view, R.id.copyNumberTv,
                "field 'copyNumberTv'", TextView.class);
        copyNumberTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VoiceMailBottomSheetFragment target = this.target;
        // The null target doubles as the already-unbound flag, so a second call fails loudly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addToPersonalTv = null;
        target.showCrmTv = null;
        target.addCrmEntryTv = null;
        target.sendSmsTv = null;
        target.copyNumberTv = null;

        // Removing the listeners breaks the reference from each view back to the fragment through
        // the anonymous listener classes.
        addToPersonalTvView.setOnClickListener(null);
        addToPersonalTvView = null;
        showCrmTvView.setOnClickListener(null);
        showCrmTvView = null;
        addCrmEntryTvView.setOnClickListener(null);
        addCrmEntryTvView = null;
        sendSmsTvView.setOnClickListener(null);
        sendSmsTvView = null;
        copyNumberTvView.setOnClickListener(null);
        copyNumberTvView = null;
    }
}
