package com.ralmerix.unity.mobile.android.ui.base;

import androidx.recyclerview.widget.RecyclerView;

/*
    base class for the recycler view
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
