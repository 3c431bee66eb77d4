/*
 * Holds the views of one contact row in a RecyclerView, bound by ButterKnife when the holder is
 * created, so an adapter can set the name, number, status and icons directly.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class ContactsViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.nameTv)
    public TextView nameTv;
    @BindView(R.id.onlineIv)
    public ImageView onlineIv;
    @BindView(R.id.numberTv)
    public TextView numberTv;
    @BindView(R.id.typeIv)
    public ImageView typeIv;
    @BindView(R.id.callIv)
    public ImageView callIv;
    @BindView(R.id.callLayout)
    public RelativeLayout callLayout;
    @BindView(R.id.statusTv)
    public TextView statusTv;
    @BindView(R.id.contactsLayout)
    public ConstraintLayout contactsLayout;

    public ContactsViewHolder(View itemView) {
        super(itemView);
        // itemView must contain every bound id, since ButterKnife throws on a missing required
        // view before any adapter code runs.
        ButterKnife.bind(this, itemView);
    }
}
