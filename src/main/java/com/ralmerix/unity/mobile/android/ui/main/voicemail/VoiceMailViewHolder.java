/*
 * Holds the views of one voicemail list row, bound by ButterKnife from whatever layout the holder
 * is given.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class VoiceMailViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.dateTv)
    public TextView dateTv;
    @Nullable
    @BindView(R.id.row)
    public ConstraintLayout row;
    @Nullable
    @BindView(R.id.selectionBox)
    public CheckBox selectionBox;
    @Nullable
    @BindView(R.id.unreadView)
    public View unreadView;
    @Nullable
    @BindView(R.id.playPauseIv)
    public ImageView playPauseIv;
    @Nullable
    @BindView(R.id.nameTv)
    public TextView nameTv;
    @Nullable
    @BindView(R.id.timeTv)
    public TextView timeTv;
    @Nullable
    @BindView(R.id.crmIv)
    public ImageView crmIv;
    @Nullable
    @BindView(R.id.progressSb)
    public SeekBar progressSb;
    @Nullable
    @BindView(R.id.startTimeTv)
    public TextView startTimeTv;
    @Nullable
    @BindView(R.id.durationTv)
    public TextView durationTv;
    @Nullable
    @BindView(R.id.callLayout)
    public RelativeLayout callLayout;
    @Nullable
    @BindView(R.id.callIv)
    public ImageView callIv;

    public VoiceMailViewHolder(View view) {
        super(view);
        // Binding runs in the constructor, so every field is already set or null before any data
        // is bound.
        ButterKnife.bind(this, view);
    }
}
