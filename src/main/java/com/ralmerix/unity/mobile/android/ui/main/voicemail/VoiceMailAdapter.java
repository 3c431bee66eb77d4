/*
 * Shows voicemail entries and date headers in one RecyclerView, while a VoiceMailPresenter
 * supplies the row count, the view type of each position and the binding of each row. The adapter
 * picks the layout from the view type, wraps both kinds in a VoiceMailViewHolder and passes
 * recycled holders back to the presenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.ViewItem;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class VoiceMailAdapter extends RecyclerView.Adapter<VoiceMailViewHolder> {

    private static String TAG = "VoiceMailAdapter";
    private final LayoutInflater inflater;
    private final VoiceMailPresenter presenter;

    public VoiceMailAdapter(VoiceMailPresenter presenter, Context context) {
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(context);
        // The constructor makes this call once, so the presenter's handler is set up before any
        // row is bound.
        presenter.initHandler();
    }

    @NonNull
    @Override
    public VoiceMailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only TYPE_DATE gets the date layout, and every other type from getItemViewType falls
        // back to the voicemail layout.
        if (viewType == ViewItem.TYPE_DATE) {
            view = inflater.inflate(R.layout.inflate_date, parent, false);
        } else {
            view = inflater.inflate(R.layout.inflate_voicemail, parent, false);
        }
        return new VoiceMailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceMailViewHolder holder, int position) {
        // Any exception from binding is logged at debug level and swallowed, so the row keeps
        // whatever content its holder had before.
        try {
            presenter.onBindViewHolder(holder, position);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VoiceMailViewHolder holder) {
        super.onViewRecycled(holder);
        // The presenter runs after the base class for each holder that leaves the screen, so it
        // can release per-row state.
        presenter.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }
}
