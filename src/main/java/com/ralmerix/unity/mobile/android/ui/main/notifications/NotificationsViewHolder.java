/*
 * Holds the views of one notification row in a RecyclerView list, so an adapter can fill in the
 * title chip, type icon, time, count and details text without looking up views again for each row.
 */
package com.ralmerix.unity.mobile.android.ui.main.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.chip.Chip;
import com.ralmerix.unity.mobile.android.R;

public class NotificationsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.titleChip)
    Chip titleChip;

    @BindView(R.id.typeIv)
    ImageView typeIv;

    @BindView(R.id.timeTv)
    TextView timeTv;

    @BindView(R.id.countTv)
    TextView countTv;

    @BindView(R.id.detailsTv)
    TextView detailsTv;

    public NotificationsViewHolder(View itemView) {
        super(itemView);
        // Runs after super so that every field is filled in before any adapter code reads it.
        ButterKnife.bind(this, itemView);
    }
}
