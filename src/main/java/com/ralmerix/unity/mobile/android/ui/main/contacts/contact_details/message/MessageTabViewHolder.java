/*
 * Holds the text views of one message-tab row. The same class serves both date-header and message
 * rows, so every field is nullable and stays null when the row's layout lacks that view.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class MessageTabViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    @BindView(R.id.messageTv)
    public TextView messageTv;

    @Nullable
    @BindView(R.id.timeTv)
    public TextView timeTv;

    @Nullable
    @BindView(R.id.dateTv)
    public TextView dateTv;

    public MessageTabViewHolder(@NonNull View itemView) {
        super(itemView);
        // Binding happens once, at construction; onBindViewHolder then fills only the fields its
        // row type uses.
        ButterKnife.bind(this, itemView);
    }
}
