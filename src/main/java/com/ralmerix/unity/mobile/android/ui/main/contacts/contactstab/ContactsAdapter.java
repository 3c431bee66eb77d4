package com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsViewHolder;
import com.ralmerix.unity.mobile.android.ui.main.contacts.HeaderViewHolder;
import com.ralmerix.unity.mobile.android.ui.main.contacts.LoadingViewHolder;

/**
 * Creates row holders only. Binding, view types, item count and section positions all come from
 * the presenter, so the presenter's getItemViewType must return one of the constants below.
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, Comparable {

    /**
     * These values must match what the presenter's getItemViewType returns. Any value other than
     * header or item gets a loading row.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private Context context;
    private final LayoutInflater inflater;
    private ContactsTabPresenter presenter;

    public ContactsAdapter(ContactsTabPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The inflater is built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent only
            // supplies layout params.
            View view = inflater.inflate(R.layout.inflate_contacts_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.inflate_contacts, parent, false);
            return new ContactsViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.inflate_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();

    }

    /**
     * This is the method which provide all the sections available in the sectioned items.
     *
     * @return an array of objects which represents all the sections, they'll be converted to strings by calling toString().
     */
    @Override
    public Object[] getSections() {
        return presenter.getSections();
    }

    /**
     * This is the method which provide the position of the given section in the data set of this adapter.
     *
     * @param sectionIndex An index of a section.
     * @return The position for the section denoted with {@code sectionIndex}
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return presenter.getPositionForSection(sectionIndex);
    }

    /**
     * This is the method which returns the section number at the given adapted position
     *
     * @param position position of the data set
     * @return Always zero.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
