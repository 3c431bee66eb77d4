/*
 * Supplies a RecyclerView with message rows while holding no data itself. Item count, view type
 * and binding are all delegated to the presenter. The adapter's only work is inflating the right
 * layout for each view type: a date header layout for date items and a message layout for general
 * items.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.getmessages.ViewItem;
import com.ralmerix.unity.mobile.android.R;

public class MessageTabAdapter extends RecyclerView.Adapter<MessageTabViewHolder> {

    private final LayoutInflater inflater;
    private MessageTabPresenter presenter;
    private Context context;

    public MessageTabAdapter(MessageTabPresenter presenter, Context context) {
        super();
        this.presenter = presenter;
        this.context = context;
        // The inflater is built once from the given context and reused by every onCreateViewHolder
        // call.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MessageTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // The view type arrives from getItemViewType, which the presenter answers per position, so
        // the presenter must return one of these two item constants.
        if (viewType == ViewItem.TYPE_DATE) {
            view = inflater.inflate(R.layout.inflate_date, parent, false);
        } else if (viewType == ViewItem.TYPE_GENERAL) {
            view = inflater.inflate(R.layout.inflate_messagetab, parent, false);
        }

        return new MessageTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageTabViewHolder holder, int position) {
        // The presenter fills the holder from its own list at this position, so it must hold the
        // same data that getItemCount reports.
        presenter.onBindViewHolder(holder, position);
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
