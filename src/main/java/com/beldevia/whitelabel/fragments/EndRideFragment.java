/*
 * Shows a percentage spinner while a ride is being ended, then reports the outcome to the host
 * activity through a result code and finishes it. onCreate reads the ride details from the
 * arguments. onCreateView starts a worker thread that counts pStatus up to 100, or jumps straight
 * to 100 when the end is forced, and then asks the view model to end the ride. onActivityCreated
 * creates that view model and subscribes to its success and error streams, and each of those sets
 * a result and closes the activity.
 */
package com.beldevia.whitelabel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.models.Ride;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.RideViewModel;
import com.beldevia.whitelabel.views.TextView_;

import java.util.List;

public class EndRideFragment extends AppFragment {

    @BindView(R.id.circularProgressbar)
    ProgressBar mProgress;
    @BindView(R.id.tv_percent)
    TextView_ tvPercent;


    /**
     * Written by the worker thread and read by the posted runnables; each runnable reads the value
     * when it runs, not when it was posted, so the shown percent can skip numbers.
     */
    private int pStatus = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * fragment; the worker thread uses it to reach the views.
     */
    private final Handler handler = new Handler();
    private RideViewModel viewModel;

    private String rideId;
    private String groupId;
    private Ride ride;
    private String imageURL;
    private boolean endRideForce;
    private String endType;
    /**
     * Guards the endRide call below so a second pass of the worker body cannot send it again.
     */
    private boolean isSend;
    private int vehicleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().logContentView("loading_end_scan");

        rideId = getArgs().getString("extra_ride_id", "");
        ride = getApp().getDefaultGson().fromJson(getArgs().getString("extra_group_ride", ""), Ride.class);
        groupId = getArgs().getString("extra_group_ride_id", "");
        endRideForce = getArgs().getBoolean("extra_endRideForce");
        imageURL = getArgs().getString("extra_uploaded_image_url", "");
        endType = getArgs().getString("extra_end_ride_type", "");
        // Defaults to 5 when the argument is absent; the only use here is choosing the animation
        // step delay.
        vehicleType = getArgs().getInt("extra_vehicle_type", 5);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        ButterKnife.bind(this, rootView);

        // The range is 0 to 100, and the secondary progress stays full so it shows as the track
        // behind the primary arc.
        mProgress.setProgress(0);
        mProgress.setSecondaryProgress(100);
        mProgress.setMax(100);
        // Sleeping and counting happen off the main thread; only the view updates are posted back
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Forced end: the bar is not animated, there is a fixed 500 ms pause and a single
                // update to 100% before endRide is sent.
                if (endRideForce) {
                    pStatus = 100;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setProgress(pStatus);
                            tvPercent.setText(pStatus + "%");
                        }
                    });
                } else {
                    // One percent per step, so 100 steps run before endRide: with vehicleType 15
                    // at 10 ms each that is about 1 s, and otherwise at 50 ms about 5 s.
                    while (pStatus < 100) {
                        pStatus++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setProgress(pStatus);
                                tvPercent.setText(pStatus + "%");
                            }
                        });

                        try {
                            Thread.sleep(vehicleType == 15 ? 10 : 50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // endRide is sent at most once per fragment instance. It is skipped if
                // onActivityCreated has not yet assigned the view model, or once the fragment has
                // left its activity.
                if (!isSend && viewModel != null && isAdded()) {
                    isSend = true;
                    List<Double> current = Util.Companion.getCurrentLocation(rootView.getContext());
                    viewModel.endRide(current, rideId, groupId, endRideForce, imageURL, endType, ride, requireContext());
                }
            }
        }).start();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the observers below and the worker thread's endRide call
        // share one instance.
        viewModel = ViewModelProviders.of(this).get(RideViewModel.class);

        // Success fills the bar, returns result code 1 with an empty intent, and closes the
        // activity.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            if (state == States.STATE_ADDED) {
                updateData();
                getActivity().setResult(1, new Intent());
                getActivity().finish();
            }
        });

        // Error text is returned under the "errorMessage" key, with the same result code that
        // onInternetUnavailable uses.
        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), s -> {
            getActivity().setResult(10259, new Intent().putExtra("errorMessage", s));
            getActivity().finish();
        });

        // The extra-charge error carries its message, extra code and error code back to the caller
        // with result code 5.
        viewModel.getExtrachargeErrorMessage().observe(getViewLifecycleOwner(), errorModel -> {
            Intent errorIntent = new Intent();
            errorIntent.putExtra("errorMessage", errorModel.getMessage());
            errorIntent.putExtra("code", errorModel.getExtraCode());
            errorIntent.putExtra("errorCode", errorModel.getErrorCode());
            getActivity().setResult(5, errorIntent);
            getActivity().finish();
        });
    }

    /**
     * Runs on the main thread from the state observer, so it can touch the views directly.
     */
    private void updateData() {
        pStatus = 100;
        mProgress.setProgress(pStatus);
        tvPercent.setText(pStatus + "%");

    }

    @Override
    public void onInternetUnavailable() {
        // The key here is "message", not the "errorMessage" key used by the view model error path.
        getActivity().setResult(10259, new Intent().putExtra("message", getResources().getString(R.string.no_internet_connection_message)));
        getActivity().finish();
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }
}
