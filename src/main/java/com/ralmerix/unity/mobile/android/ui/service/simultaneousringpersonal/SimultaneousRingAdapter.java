/*
 * RecyclerView adapter for the phone number list that keeps no rows of its own. It inflates one
 * inflate_simultaneous_ring view per holder and passes both the item count and the binding of each
 * position to the SimultaneousRingPresenter. As a result, the list always shows the presenter's
 * current numbers.
 */
package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class SimultaneousRingAdapter extends RecyclerView.Adapter<SimultaneousRingViewHolder> {
	private final LayoutInflater inflater;
	private static String TAG = "SimultaneousRingAdapter";
	private SimultaneousRingPresenter presenter;
	private Context context;

	public SimultaneousRingAdapter(SimultaneousRingPresenter presenter,Context context) {
		this.presenter = presenter;
		this.context = context;
		// The inflater is taken once from the given context and reused for every holder.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public SimultaneousRingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = null;
		try {
			view = inflater.inflate(R.layout.inflate_simultaneous_ring, parent, false);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onCreateViewHolder: "+e);
		}
		// If inflation threw, the holder is built with a null view.
		return new SimultaneousRingViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SimultaneousRingViewHolder holder, int position) {
		try {
			// The presenter fills the holder for this position, and errors are only logged.
			presenter.onBindViewHolder(holder,position);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onBindViewHolder: "+e);
		}
	}

	@Override
	public int getItemCount() {
		// The list size tracks the presenter's data, so notifyDataSetChanged reflects added
		// numbers.
		return presenter.getItemCount();
	}

}
