/*
 * Lets the user override the app's location in one of three ways: typing latitude and longitude,
 * picking a public fleet from a list, or clearing the override with reset. Each action writes or
 * resets the location in the app settings and then navigates back. The fleet list comes from
 * CompanyViewModel: onActivityCreated starts the fetch, and the state observer switches between
 * the full-screen loading view and the adapter's own loading or error row, depending on whether
 * data already exists.
 */
package com.beldevia.whitelabel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.snackbar.Snackbar;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.adapters.PublicFleetsAdapter;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.models.PublicFleetModel;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.CompanyViewModel;
import com.beldevia.whitelabel.views.DividerItemDecoration;
import com.beldevia.whitelabel.views.EditText_;
import com.beldevia.whitelabel.views.LoadingView;
import com.beldevia.whitelabel.views.VButton;

public class ChangeLocationFragment extends AppFragment implements PublicFleetsAdapter.SelectListener {
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.latitude)
    EditText_ mLatitudeEt;
    @BindView(R.id.longitude)
    EditText_ mLongitudeEt;
    @BindView(R.id.set_location_btn)
    VButton setLocationBtn;
    @BindView(R.id.rv_fleets)
    RecyclerView rvFleets;

    private CompanyViewModel viewModel;
    private PublicFleetsAdapter adapter;

    @OnClick(R.id.reset_btn)
    void resetLocation() {
        getApp().getSettings().resetLocation();
        navigateBack();
    }

    @OnClick(R.id.set_location_btn)
    void setLocation() {
        try {
            // Stored as latitude then longitude. If either field is empty nothing is saved, but
            // the screen still closes.
            Float[] location = new Float[2];
            if (mLongitudeEt.getText() != null && !mLongitudeEt.getText()
                    .toString()
                    .isEmpty() && mLatitudeEt.getText() != null && !mLatitudeEt.getText()
                    .toString()
                    .isEmpty()) {
                location[0] = Float.valueOf(mLatitudeEt.getText().toString());
                location[1] = Float.valueOf(mLongitudeEt.getText().toString());
                getApp().getSettings().setLocation(location);
            }

        } catch (Exception e) {
            // A value that Float.valueOf cannot parse, such as "abc", lands here and clears any
            // stored location instead of keeping the old one.
            getApp().getSettings().resetLocation();
            Toast.makeText(getContext(), "Bad coordinates", Toast.LENGTH_SHORT).show();
        }
        navigateBack();
    }

    @OnTextChanged(value = {R.id.longitude, R.id.latitude}, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence s) {
        // The set button is enabled only while both fields hold text; the content itself is first
        // checked in setLocation.
        setLocationBtn.setEnabled(mLatitudeEt.getText() != null && !mLatitudeEt.getText()
                .toString()
                .isEmpty() && mLongitudeEt.getText() != null && !mLongitudeEt.getText()
                .toString()
                .isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().logContentView("set_location");
        setName(R.string.change_location);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_location, container, false);
        ButterKnife.bind(this, view);

        adapter = new PublicFleetsAdapter(getContext());

        // Starts disabled until onTextChanged sees both fields filled.
        setLocationBtn.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvFleets.addItemDecoration(new DividerItemDecoration(1));
        rvFleets.setHasFixedSize(true);
        rvFleets.setLayoutManager(linearLayoutManager);
        rvFleets.setAdapter(adapter);
        adapter.setListener(this);

        loadingView.setErrorRes(R.string.internet_connection_failed);
        loadingView.setLoadingRes(R.string.loading);
        // viewModel is assigned in onActivityCreated; the lambda reads it only when retry is
        // tapped, which happens after that has run.
        loadingView.setOnRetryListener(() -> viewModel.getPublicFleets());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(CompanyViewModel.class);
        viewModel.getPublicFleets();

        viewModel.getPublicFleetItemsData().observe(getViewLifecycleOwner(), fleets -> {
            if (fleets != null) {
                getApp().hideSoftKeyboard();
                // Reset before addAll so each delivery replaces the list instead of appending to
                // it.
                adapter.reset();
                adapter.addAll(fleets);
            }
        });
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            getApp().hideSoftKeyboard();
            // A failed update shows a snackbar only while the fragment is alive, and leaves the
            // list and the loading view as they are.
            if (state == States.STATE_UPDATED_ERROR && isAlive()) {
                Snackbar.make(requireView(), R.string.failed, Snackbar.LENGTH_SHORT).show();
            } else if (viewModel.hasData()) {
                loadingView.setMode(0);
                switch (state) {
                    case States.STATE_LOADING:
                        if (adapter.getItemCount() >= 1) {
                            adapter.setLoadingMode(States.STATE_LOADING);
                        } else {
                            loadingView.setMode(1);
                        }
                        break;
                    case States.STATE_ERROR:
                        adapter.setLoadingMode(States.STATE_ERROR);
                        break;
                    default:
                        adapter.setLoadingMode(0);
                        break;
                }
            } else {
                // Without data the full-screen view carries the state: mode 1 for loading and mode
                // 2 for error, each clearing the adapter, and mode 0 otherwise.
                adapter.setLoadingMode(0);
                switch (state) {
                    case States.STATE_LOADING:
                        loadingView.setMode(1);
                        adapter.reset();
                        break;
                    case States.STATE_ERROR:
                        loadingView.setMode(2);
                        adapter.reset();
                        break;
                    default:
                        loadingView.setMode(0);
                        break;
                }
            }
        });

        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), error -> {
            getApp().hideSoftKeyboard();
            dismissLoadingDialog();
            Util.Companion.showError(getAppActivity(), error, () -> null, 2500);
        });
    }

    @Override
    public void onInternetUnavailable() {

    }

    @Override
    public void onSelect(PublicFleetModel fleet) {
        Float[] location = new Float[2];
        // A fleet location is stored only when it has exactly two coordinates, narrowed to float
        // and copied in array order. Otherwise nothing is saved, but the screen still closes.
        if (fleet != null && fleet.getLocation() != null && fleet.getLocation()
                .getCoordinates() != null && fleet.getLocation()
                .getCoordinates().length == 2) {
            location[0] = (float) fleet.getLocation().getCoordinates()[0];
            location[1] = (float) fleet.getLocation().getCoordinates()[1];
            getApp().getSettings().setLocation(location);
        }
        navigateBack();
    }
}
