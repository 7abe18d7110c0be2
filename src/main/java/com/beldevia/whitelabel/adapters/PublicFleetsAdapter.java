/*
 * Keeps its own list of fleets, which addAll extends batch by batch and reset empties; every
 * change redraws all rows. The loading mode adds one status row after the fleets. That is why
 * getItemCount and onBindViewHolder both measure against fleets.size().
 */
package com.beldevia.whitelabel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.models.PublicFleetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The public fleets, one row each (name and city); a tapped row goes to the listener. Loading
 * mode 9 (loading) or 10 (failed) adds a last row telling so.
 */
public class PublicFleetsAdapter extends RecyclerView.Adapter<PublicFleetsAdapter.ViewHolder> {

    public interface SelectListener {
        void onSelect(PublicFleetModel fleet);
    }

    private final Context context;
    private final List<PublicFleetModel> fleets = new ArrayList<>();
    private SelectListener listener;
    /**
     * Any mode other than loading or error adds no status row; the mode is 0 until set.
     */
    private int loadingMode;

    public PublicFleetsAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void reset() {
        fleets.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<PublicFleetModel> items) {
        fleets.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoadingMode(int mode) {
        loadingMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // e.g. 5 fleets while loading give 6 rows, the sixth being the status row.
        return fleets.size() + (loadingMode == States.STATE_LOADING || loadingMode == States.STATE_ERROR ? 1 : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_public_fleet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position just past the fleets is the status row, which exists only in loading or
        // error mode.
        if (position == fleets.size()) {
            // Loading mode shows the loading text; the only other mode that reaches here, error,
            // shows failed.
            holder.name.setText(loadingMode == States.STATE_LOADING ? R.string.loading : R.string.failed);
            holder.city.setText("");
            // The status row is not clickable; the listener is cleared because a holder may be
            // recycled from a fleet row.
            holder.itemView.setOnClickListener(null);
            return;
        }
        PublicFleetModel fleet = fleets.get(position);
        holder.name.setText(fleet.getName());
        holder.city.setText(fleet.getCity());
        // The listener is read at click time, and null ignores the tap; fleet is captured at each
        // bind, so the row reports the fleet it shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSelect(fleet);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView city;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.fleet_name);
            city = view.findViewById(R.id.fleet_city);
        }
    }
}
