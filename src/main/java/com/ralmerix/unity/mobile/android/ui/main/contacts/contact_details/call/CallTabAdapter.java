/*
 * Connects the call-tab list to a RecyclerView by sending every data question to CallTabPresenter.
 * The presenter supplies the item count and the view type of each position and fills each holder;
 * the adapter only chooses the row layout. Date header rows and call-log rows use different
 * layouts but share CallTabViewHolder, which relies on its optional bindings.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.R;

public class CallTabAdapter extends RecyclerView.Adapter<CallTabViewHolder> {

    private CallTabPresenter presenter;
    private final LayoutInflater inflater;
    private Context context;

    public CallTabAdapter(CallTabPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public CallTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
       // TYPE_DATE inflates the date header layout and TYPE_GENERAL inflates the call-log row; the
       // value comes from presenter.getItemViewType for that position.
       if(viewType == ViewItem.TYPE_DATE) {
            v = inflater.inflate(R.layout.inflate_date, parent, false);
        } else if (viewType == ViewItem.TYPE_GENERAL) {
            v = inflater.inflate(R.layout.inflate_calllog, parent, false);
        }
        return new CallTabViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallTabViewHolder holder, int position) {
        presenter.onBindViewHolder(holder,position);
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
