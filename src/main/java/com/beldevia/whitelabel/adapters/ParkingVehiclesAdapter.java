/*
 * Lists vehicles at a parking spot, with an icon, name, battery bar, remaining range and reserve
 * and ring buttons on each row. The parking status given to the constructor applies to every row
 * at bind time and decides whether reservation is offered at all. Button taps go straight to the
 * IVehicleDialogActionsListener with the vehicle the holder is bound to. Ring uses a ButterKnife
 * click binding, and reserve uses a listener set during bind. Rows are only cleared or appended,
 * and there is no selection state.
 */
package com.beldevia.whitelabel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener;
import com.beldevia.whitelabel.models.Vehicle;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.views.ImageView_;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParkingVehiclesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Vehicle> vehicles = new ArrayList<>();

    private IVehicleDialogActionsListener mListener;
    /**
     * Parking status, set only in the constructor. Because every row reads the same value, all
     * rows take the same branch in bind.
     */
    private int mStatus;

    protected Context context;

    public ParkingVehiclesAdapter(Context context, IVehicleDialogActionsListener listener, int parkingStatus) {
        this.context = context;
        mListener = listener;
        mStatus = parkingStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.view_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            ((ViewHolder)holder).bind(vehicles.get(position), mStatus);
        }
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    public void reset() {
        vehicles.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<Vehicle> items) {
        // New vehicles go after the existing ones, and the notified range starts at the previous
        // count.
        int current = getItemCount();
        vehicles.addAll(items);
        notifyItemRangeInserted(current, items.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.vehicle_name) TextView_ vehicleName;
        @BindView(R.id.battery_level) ProgressBar batteryLevelPB;
        @BindView(R.id.vehicle_icon) ImageView_ vehicleIcon;

        @BindView(R.id.reserve_btn) VButton reserveBtn;
        /**
         * Reads the vehicle field at click time, so it acts on whatever vehicle this holder is
         * bound to at that moment.
         */
        @OnClick(R.id.ring) public void ring() {mListener.onRing(vehicle);}
        @BindView(R.id.ring) VButton ringBtn;

        @BindView(R.id.reserved_tv) TextView_ mReservedTV;

        @BindView(R.id.remainingTv)TextView_ remainingTv;

        private Vehicle vehicle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Vehicle item, int parkingStatus) {
            this.vehicle = item;
            // The casts expect the progress drawable to be a layer list whose background layer is
            // a shape. On every bind the progress layer is tinted with the primary colour using
            // SRC_IN, and the background is filled white with a 3-pixel primary border.
            LayerDrawable progressDrawable = (LayerDrawable) batteryLevelPB.getProgressDrawable();
            Drawable primaryDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress);
            primaryDrawable.setColorFilter(Util.Companion.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            GradientDrawable backgroundDrawable = (GradientDrawable) progressDrawable.findDrawableByLayerId(android.R.id.background);
            backgroundDrawable.setColor(Color.WHITE);
            backgroundDrawable.setStroke(3, Util.Companion.getPrimaryColor());
            // Vehicle type codes: 5 bike, 10 e-bike, 15 e-scooter, 25 tricycle
            switch (vehicle.getType()) {
                case 5:
                    vehicleIcon.setVectorSource(R.drawable.icon_bike);
                    batteryLevelPB.setVisibility(View.GONE);
                    remainingTv.setVisibility(View.GONE);
                    break;
                // Only the two electric types, 10 and 15, show the battery bar and the
                // remaining-range label.
                case 10:
                    vehicleIcon.setVectorSource(R.drawable.icon_electric_bike);
                    batteryLevelPB.setVisibility(View.VISIBLE);
                    batteryLevelPB.setProgress(vehicle.getPowerLevel());
                    remainingTv.setVisibility(View.VISIBLE);

                    break;
                case 15:
                    vehicleIcon.setVectorSource(R.drawable.icon_electric_scooter);
                    batteryLevelPB.setVisibility(View.VISIBLE);
                    remainingTv.setVisibility(View.VISIBLE);
                    batteryLevelPB.setProgress(vehicle.getPowerLevel());
                    break;
                case 25:
                    vehicleIcon.setVectorSource(R.drawable.ic_tricycle_big);
                    batteryLevelPB.setVisibility(View.GONE);
                    remainingTv.setVisibility(View.GONE);
                    batteryLevelPB.setProgress(vehicle.getPowerLevel());
                    break;
                // Unknown type codes fall back to the bike icon with no battery display.
                default:
                    vehicleIcon.setVectorSource(R.drawable.icon_bike);
                    batteryLevelPB.setVisibility(View.GONE);
                    remainingTv.setVisibility(View.GONE);

            }

            vehicleName.setText(vehicle.getName());
            // The label is the whole number, then the unit from settings with no space, then a
            // space and the localized remaining text. A converted value of 3.7 starts the label
            // with 3.
            if (vehicle.getRemainingMeters() != null) {
                // Metres are divided by 1000 before conversion, and the int cast drops any
                // fraction of the converted value. When the value is null, the label is cleared.
                remainingTv.setText((int)Util.Companion.getMeasuredDistanceKMToMile(vehicle.getRemainingMeters() / 1000)+App.Companion.getInstance().getSettings().getUOM() +" "+context.getResources().getText(R.string.remaining_text));
            } else {
                remainingTv.setText("");
            }

            // Status 1 hides and disables only the reserve button. The reserved label and ring
            // button are not changed in this branch.
            if(parkingStatus == 1){
                reserveBtn.setEnabled(false);
                reserveBtn.setVisibility(View.GONE);
            } else {
                // State 35: vehicle is already reserved
                if (vehicle.getState() == 35) {
                    // A reserved vehicle shows only the label. Both buttons are hidden and reserve
                    // is disabled, so no reserve callback can fire.
                    mReservedTV.setVisibility(View.VISIBLE);

                    reserveBtn.setVisibility(View.GONE);

                    ringBtn.setVisibility(View.GONE);
                    reserveBtn.setEnabled(false);
                } else {
                    // Every view changed in the reserved branch is set back here, because a holder
                    // can move between reserved and free vehicles.
                    mReservedTV.setVisibility(View.GONE);

                    reserveBtn.setVisibility(View.VISIBLE);
                    ringBtn.setVisibility(View.VISIBLE);
                    reserveBtn.setEnabled(true);
                    // The lambda reads the vehicle field when clicked, so after a rebind it points
                    // at the current vehicle.
                    reserveBtn.setOnClickListener(v -> mListener.onVehicleReserve(vehicle));
                }
            }

        }
    }
}
