/*
 * Shows the favorite contacts in a RecyclerView, while a FavoritesTabPresenter decides how many
 * rows there are and fills each one. The adapter only inflates rows, all with the same contacts
 * layout and ContactsViewHolder, so the list has one view type.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsViewHolder;

public class FavoritesTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final FavoritesTabPresenter presenter;

    public FavoritesTabAdapter(FavoritesTabPresenter presenter, Context context) {
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve against it, and attachToRoot is
        // false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.inflate_contacts, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder goes to the presenter as a plain ViewHolder, so the presenter must cast it.
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }
}
