/*
 * Shows a list of Location entries, each with its phone number, an optional description and an
 * active checkbox. Every tap, long press and checkbox click is handed to a Listener together with
 * the Location of that row. The adapter keeps its own copy of the list, which setLocations
 * replaces wholesale.
 */
package com.ralmerix.unity.mobile.android.ui.service.bwaservice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;

import java.util.ArrayList;
import java.util.List;

public class BwaLocationsAdapter extends RecyclerView.Adapter<BwaLocationsAdapter.LocationViewHolder> {

    public interface Listener {
        void onActiveClicked(Location location, boolean isActive);

        void onLocationClicked(Location location);

        void onLocationLongClicked(Location location);
    }

    private final List<Location> locations = new ArrayList<>();
    private final Listener listener;

    public BwaLocationsAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setLocations(List<Location> newLocations) {
        // The caller's list is copied, so later changes to it don't reach the adapter until the
        // next call; null leaves the list empty, and every call redraws all rows.
        locations.clear();
        if (newLocations != null) {
            locations.addAll(newLocations);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bwlocations_inflate, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LocationViewHolder holder, int position) {
        final Location location = locations.get(position);
        holder.activeLocationTv.setText(location.getPhoneNumber());
        String description = location.getDescription();
        // Both branches set visibility, since a recycled holder may still carry the state of an
        // earlier row.
        if (description != null && !description.isEmpty()) {
            holder.locationTv.setText(description);
            holder.locationTv.setVisibility(View.VISIBLE);
        } else {
            holder.locationTv.setVisibility(View.GONE);
        }
        // The active flag is a string: only "true", in any letter case, ticks the box; null or
        // anything else clears it.
        holder.activeCb.setChecked(Boolean.parseBoolean(location.getActive()));
        // Listeners are set anew on each bind so they capture this row's Location, not one from an
        // earlier use of the holder.
        holder.activeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles before its click listener runs, so isChecked here is the new
                // state the user chose.
                listener.onActiveClicked(location, holder.activeCb.isChecked());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationClicked(location);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLocationLongClicked(location);
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final CheckBox activeCb;
        final TextView activeLocationTv;
        final TextView locationTv;

        LocationViewHolder(View itemView) {
            super(itemView);
            activeCb = itemView.findViewById(R.id.activeCb);
            activeLocationTv = itemView.findViewById(R.id.activeLocationTv);
            locationTv = itemView.findViewById(R.id.locationTv);
        }
    }
}
