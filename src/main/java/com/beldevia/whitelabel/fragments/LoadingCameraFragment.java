/*
 * Shows a camera preview and a progress spinner while the view model unlocks an existing ride or
 * starts a new one, then closes the activity with a result that depends on the outcome. onCreate
 * creates the view model and reads the QR code, ride id, ride type and group id from the
 * arguments. onCreateView animates the bar to 90% on a worker thread. onActivityCreated sends the
 * request and observes its state and errors, so the last 10% appears only on success. The camera
 * preview follows the fragment's resume and pause callbacks.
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
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.CameraPreview;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.data.RideType;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.RideViewModel;
import com.beldevia.whitelabel.views.TextView_;

import java.util.List;

public class LoadingCameraFragment extends AppFragment {

    @BindView(R.id.camera_preview)
    CameraPreview cameraPreview;
    @BindView(R.id.circularProgressbar)
    ProgressBar mProgress;
    @BindView(R.id.tv_percent)
    TextView_ tvPercent;

    /**
     * Shared between the worker thread and the main-thread code. The runnables read it when they
     * run, and the success branch sets it to 100.
     */
    private int pStatus = 0;
    private final Handler handler = new Handler();

    private String qrCode;
    private boolean unlockByCode;
    private RideViewModel viewModel;
    private String rideId;
    private String rideType;
    private String groupId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(RideViewModel.class);

        getApp().logContentView("loading_scan");

        qrCode = getArgs().getString("extra_qr_code", "");
        unlockByCode = getArgs().getBoolean("extra_qr_by_code", false);
        // Unlike the other arguments this one defaults to null. The check in onActivityCreated
        // treats null and empty the same way.
        rideId = getArgs().getString("extra_ride_id", null);
        rideType = getArgs().getString("RIDE_TYPE", "");
        groupId = getArgs().getString("GROUP_ID", "");
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_loading_camera, container, false);
        ButterKnife.bind(this, view);

        mProgress.setProgress(0);
        mProgress.setSecondaryProgress(100);
        mProgress.setMax(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops at 90: 90 steps of 10 ms, about 0.9 s. The state observer supplies the
                // jump to 100.
                while (pStatus < 90) {
                    pStatus++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setProgress(pStatus);
                            tvPercent.setText(pStatus + "%");
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Sets the user manager's flag each time the view is created.
        getApp().getUserManager().setShouldCallMe(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The preview is paused only if it is still active.
        if (cameraPreview.isPreviewActive())
            cameraPreview.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraPreview.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This uses the blocking pause variant, which waits for the preview to finish pausing
        // before onPause returns.
        cameraPreview.pauseAndWait();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The location is read before either request so that startRide can send it.
        List<Double> current = Util.Companion.getCurrentLocation(getContext());

        // A non-empty ride id means an unlock; the QR code, ride type and group id are then
        // ignored.
        if (rideId != null && !rideId.isEmpty()) {
            viewModel.unlock(rideId);
        } else {
            // Only an exact match with the single-ride type sends an empty group id. Any other
            // value, including the empty default, starts a group ride with groupId.
            if (rideType.equals(RideType.SINGLE_RIDE.getType()))
                viewModel.startRide(getContext(), qrCode, current, unlockByCode, RideType.SINGLE_RIDE, "");
            else
                viewModel.startRide(getContext(), qrCode, current, unlockByCode, RideType.GROUP_RIDE, groupId);
        }

        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            switch (state) {
                // Both success states fill the bar and finish without setting an explicit result.
                case States.STATE_ADDED:
                case States.UNLOCK_RIDE:
                    pStatus = 100;
                    mProgress.setProgress(pStatus);
                    tvPercent.setText(pStatus + "%");
                    getActivity().finish();
                    break;
                // Missing plan: opens the membership screen, then closes this activity.
                case States.STATE_PLAN_NOT_FOUND:
                    navigate(MembershipFragment.class);
                    getActivity().finish();
                    break;
                // This case and the two after it use the state constant itself as the result code
                // and pass the view model's current error message under "message".
                case States.STATE_BALANCE_NOT_ENOUGH: {
                    Intent errorIntent = new Intent();
                    errorIntent.putExtra("message", viewModel.getErrorMessage().getValue());
                    getActivity().setResult(States.STATE_BALANCE_NOT_ENOUGH, errorIntent);
                    getActivity().finish();
                    break;
                }
                case States.STATE_CARD_NOT_ATTACHED: {
                    Intent errorIntent = new Intent();
                    errorIntent.putExtra("message", viewModel.getErrorMessage().getValue());
                    getActivity().setResult(States.STATE_CARD_NOT_ATTACHED, errorIntent);
                    getActivity().finish();
                    break;
                }
                case States.STATE_UNABLE_TO_PROCESS_PAYMENT: {
                    Intent errorIntent = new Intent();
                    errorIntent.putExtra("message", viewModel.getErrorMessage().getValue());
                    getActivity().setResult(States.STATE_UNABLE_TO_PROCESS_PAYMENT, errorIntent);
                    getActivity().finish();
                    break;
                }
            }
        });

        // Generic errors use result code 10259 with the text under "message", the same shape as
        // the no-internet result.
        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), s -> {
            getActivity().setResult(10259, new Intent().putExtra("message", s));
            getActivity().finish();
        });
    }

    @Override
    public void onInternetUnavailable() {
        getActivity().setResult(10259, new Intent().putExtra("message", getResources().getString(R.string.no_internet_connection_message)));
        getActivity().finish();
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

}
