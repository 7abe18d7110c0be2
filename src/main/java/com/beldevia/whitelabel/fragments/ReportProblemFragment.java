/*
 * Runs a problem-report screen. The user ticks one category from checkboxes built from the view
 * model's category list and identifies a vehicle, either passed in through the arguments or read
 * from a scanned code. The user can also attach a photo from the camera or the gallery, then
 * submit everything as text request parts plus a file through the view model. The fields
 * lastCheckedCheckBox, vehicleCode and mediaFile are shared state: updateSubmitButton reads the
 * first two and submit sends all three. onCreate reads the arguments before onCreateView lays out
 * the views, and onActivityCreated then fetches categories and observes results. Camera, gallery
 * and scanner results come back through onActivityResult.
 */
package com.beldevia.whitelabel.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.activities.HomeActivity;
import com.beldevia.whitelabel.adapters.PhotoSelectionAdapter;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.dialogs.PickerDialog;
import com.beldevia.whitelabel.helpers.BundleBuilder;
import com.beldevia.whitelabel.helpers.Compressor;
import com.beldevia.whitelabel.helpers.DialogHelper;
import com.beldevia.whitelabel.helpers.ImagePickUpUtil;
import com.beldevia.whitelabel.interfaces.DataPass;
import com.beldevia.whitelabel.models.FeedbackReportProblem;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.ReportViewModel;
import com.beldevia.whitelabel.views.EditText_;
import com.beldevia.whitelabel.views.ImageView_;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemFragment extends AppFragment {

    DataPass dataPasser;

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.vehicle_layout)
    RelativeLayout mVehicleLayout;

    @BindView(R.id.scan_code_btn)
    VButton mScanBtn;

    @BindView(R.id.vehicle_construction_iv)
    ImageView_ mVehicleConstruction;

    @BindView(R.id.scanned_text)
    TextView_ mScannedTextTV;

    @BindView(R.id.input_comment)
    EditText_ inputComment;

    @BindView(R.id.submit_button)
    VButton submitButton;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.take_picture_btn)
    VButton mTakePictureBtn;

    @BindView(R.id.take_picture_icon)
    ImageView takePictureIcon;

    @BindView(R.id.radio_group_c_1)
    RadioGroup radioGroupC1;

    @BindView(R.id.radio_group_c_2)
    RadioGroup radioGroupC2;

    /**
     * Comes from the REPORT_TYPE argument and is sent as the "type" part; the value 15 makes the
     * vehicle code optional in updateSubmitButton.
     */
    private int reportId;
    /**
     * -1 means no vehicle: categories go in one column in radioGroup and the vehicle layout is
     * hidden. Any other value shows a diagram and splits categories into two columns.
     */
    private int vehicleType;
    /**
     * When non-null, fixes vehicleCode for the whole screen and disables scanning.
     */
    private String vehicleCodePassed;
    /**
     * Set from the arguments or a scan result, and null when none is known or the scanned JSON
     * failed to parse. Required for submit unless reportId is 15, and sent only when non-null.
     */
    private String vehicleCode;
    private ReportViewModel viewModel;
    /**
     * The single selected category; its tag holds the category id sent as categoryId. The boxes
     * are checkboxes, not radio buttons, so the one-at-a-time rule is kept by hand in their
     * listeners.
     */
    AppCompatCheckBox lastCheckedCheckBox;
    private Uri imageUri;
    /**
     * The file attached on submit, replaced by camera, gallery or compression results and cleared
     * to null when a picked image is refused.
     */
    private File mediaFile;
    // The attachment before the camera was opened, kept again when no usable photo is taken.
    private File previousMediaFile;

    /**
     * The two request codes let onActivityResult tell camera results from gallery results.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_SELECT_PICTURE = 24531;
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT; a null value at result time is treated as
     * a capture error.
     */
    Uri photoURI = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().logContentView("report_problem");
        setName(R.string.page_title_report_problem);
        // Applied to the host activity's window, so the keyboard starts hidden and the layout
        // resizes when it opens for the whole activity, not just this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Without arguments the fields keep Java defaults: reportId 0 and vehicleType 0, not -1,
        // so the vehicle layout with the bike diagram is shown.
        if (getArguments() != null) {
            reportId = getArguments().getInt("REPORT_TYPE");
            // Missing keys fall back to -1 for the type and null for the code.
            vehicleType = getArguments().getInt("VEHICLE_TYPE", -1);
            vehicleCodePassed = getArguments().getString("VEHICLE_CODE", null);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_fragment, container, false);
        ButterKnife.bind(this, view);

        // Stays disabled until a category is ticked, plus a vehicle code where one is required.
        setSubmitButtonEnable(false);
        if (vehicleType == -1) {
            mVehicleLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            mVehicleLayout.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            // Type 15 picks the scooter diagram; 5 and any other value pick the bike diagram.
            switch (vehicleType){
                case 15:
                    mVehicleConstruction.setImageResource(R.drawable.scooter_diagram_);
                    break;
                case 5:
                default:
                    mVehicleConstruction.setImageResource(R.drawable.bike_diagram_);
                    break;
            }
        }
        // A passed code replaces scanning: the button is disabled so the code cannot be changed,
        // and the code text is shown at once.
        if (vehicleCodePassed != null) {
            vehicleCode = vehicleCodePassed;
            mScanBtn.setEnabled(false);
            mScannedTextTV.setText(vehicleCode);
            mScannedTextTV.setVisibility(View.VISIBLE);
            updateSubmitButton();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes. The category request below still runs each time this method runs.
        viewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        // -1 is sent as null so the view model gets no vehicle type for non-vehicle reports.
        viewModel.reportProblemCategories(reportId, vehicleType == -1 ? null : vehicleType);
        // Every state change closes the loading dialog and keyboard; only STATE_ADDED shows the
        // success dialog.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            dismissLoadingDialog();
            getApp().hideSoftKeyboard();
            if (state == States.STATE_ADDED) {
                View view = View.inflate(getContext(), R.layout.dialog_successfull_tick, null);
                LottieAnimationView lottieAnimationView = view.findViewById(R.id.iv_complete_icon);
                TextView_ positiveMessage = view.findViewById(R.id.tv_complete_text);
                positiveMessage.setText(R.string.text_successfully_submitted);
                // Leaving the screen waits for the tick animation to end, and only then records
                // result 1 on the app and navigates back.
                lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getApp().setReportFragmentResult(1);
                        updateSubmitButton();
                        navigateBack();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The tick layout is shown in a dialog styled by transparentBackgroundDialog, and
                // the animation starts only after the dialog is shown.
                DialogHelper.getInstance().showCustomDialog(
                        getContext(),
                        200, view, false, null, null, null, Util.Companion.getStyleId(getContext(), "transparentBackgroundDialog"), false);
                lottieAnimationView.playAnimation();

            }
        });
        // Checkboxes are built in code from the received categories; each box's tag is the
        // category id later read by submit.
        viewModel.getProblemsItemsData().observe(getViewLifecycleOwner(), data -> {
            if (data != null) {
                FeedbackReportProblem feedbackReportProblem;
                // Rows are 50dp tall and full width in the one-column list, 40dp and wrapping in
                // the two-column layout. Dividers are 1px lines with 10dp side margins.
                LinearLayout.LayoutParams buttonLpMatch = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) Util.Companion.convertDpToPixel(50, getContext()));

                LinearLayout.LayoutParams buttonLpWrap = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) Util.Companion.convertDpToPixel(40, getContext()));

                LinearLayout.LayoutParams buttonLpMatchDiv = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                int leftPadding = (int) Util.Companion.convertDpToPixel(10, getContext());
                int rightPadding = (int) Util.Companion.convertDpToPixel(10, getContext());
                buttonLpMatchDiv.setMargins(leftPadding, 0, rightPadding, 0);

                AppCompatCheckBox appCompatCheckBox;

                // One column: each category gets a checkbox followed by a divider view, with RTL
                // direction placing the box on the opposite side to the default.
                if (vehicleType == -1) {
                    for (int i = 0; i < data.size(); i++) {
                        feedbackReportProblem = data.get(i);

                        appCompatCheckBox = new AppCompatCheckBox(
                                getContext());
                        appCompatCheckBox.setText(feedbackReportProblem.getName());
                        appCompatCheckBox.setTag(feedbackReportProblem.getId());
                        appCompatCheckBox.setLayoutParams(buttonLpMatch);
                        appCompatCheckBox.setButtonTintList(ColorStateList.valueOf(Util.Companion.getPrimaryColor()));
                        appCompatCheckBox.setTextColor(getResources().getColor(R.color.dis_text_color));
                        appCompatCheckBox.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                        appCompatCheckBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        appCompatCheckBox.setPadding((int)Util.Companion.convertDpToPixel(10, getContext()), 0, 0, 0);

                        // Unchecking the previous box fires its own listener, which briefly points
                        // lastCheckedCheckBox back at it. For example, with A ticked the user
                        // ticks B: B's listener unchecks A, and A's listener sets last to A. Back
                        // in B's listener, last becomes B and the button is enabled. Unticking B
                        // leaves last as B but not checked, so the button is disabled.
                        appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (lastCheckedCheckBox != null && lastCheckedCheckBox != buttonView) {
                                lastCheckedCheckBox.setChecked(false);
                            }
                            lastCheckedCheckBox = (AppCompatCheckBox) buttonView;
                            lastCheckedCheckBox.setTag(buttonView.getTag());
                            updateSubmitButton();
                        });
                        radioGroup.addView(appCompatCheckBox);

                        View v = new View(getContext());
                        v.setLayoutParams(buttonLpMatchDiv);
                        v.setBackgroundColor(getResources().getColor(R.color.black_divider));
                        radioGroup.addView(v);
                    }
                } else {
                    // Sorts the received list in place by ascending order. The first size/2 items
                    // fill the left column and the rest fill the right: with 5 items, indices 0–1
                    // go left and 2–4 go right, so an odd count puts the extra item on the right.
                    Collections.sort(data, (first, second) -> Integer.compare(first.getOrder(), second.getOrder()));
                    for (int i = 0; i < data.size() / 2; i++) {
                        feedbackReportProblem = data.get(i);
                        appCompatCheckBox = new AppCompatCheckBox(
                                getContext());
                        appCompatCheckBox.setText(feedbackReportProblem.getName());
                        appCompatCheckBox.setTag(feedbackReportProblem.getId());
                        appCompatCheckBox.setLayoutParams(buttonLpWrap);
                        appCompatCheckBox.setButtonTintList(ColorStateList.valueOf(Util.Companion.getPrimaryColor()));
                        appCompatCheckBox.setTextColor(getResources().getColor(R.color.dis_text_color));

                        // Same single-choice handling as in the one-column list;
                        // lastCheckedCheckBox spans both columns, so ticking in one column unticks
                        // a box in the other.
                        appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (lastCheckedCheckBox != null && lastCheckedCheckBox != buttonView) {
                                lastCheckedCheckBox.setChecked(false);
                            }
                            lastCheckedCheckBox = (AppCompatCheckBox) buttonView;
                            lastCheckedCheckBox.setTag(buttonView.getTag());
                            updateSubmitButton();
                        });
                        radioGroupC1.addView(appCompatCheckBox);
                    }
                    for (int i = data.size() / 2; i < data.size(); i++) {
                        feedbackReportProblem = data.get(i);

                        appCompatCheckBox = new AppCompatCheckBox(
                                getContext());
                        appCompatCheckBox.setText(feedbackReportProblem.getName());
                        appCompatCheckBox.setTag(feedbackReportProblem.getId());
                        appCompatCheckBox.setLayoutParams(buttonLpWrap);
                        appCompatCheckBox.setButtonTintList(ColorStateList.valueOf(Util.Companion.getPrimaryColor()));
                        appCompatCheckBox.setTextColor(getResources().getColor(R.color.dis_text_color));
                        // Only the right column uses RTL direction and end alignment, so its boxes
                        // mirror those in the left column.
                        appCompatCheckBox.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                        appCompatCheckBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                        appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (lastCheckedCheckBox != null && lastCheckedCheckBox != buttonView) {
                                lastCheckedCheckBox.setChecked(false);
                            }
                            lastCheckedCheckBox = (AppCompatCheckBox) buttonView;
                            lastCheckedCheckBox.setTag(buttonView.getTag());
                            updateSubmitButton();
                        });
                        radioGroupC2.addView(appCompatCheckBox);
                    }
                }
            }
        });
        // On an error the loading dialog closes and the button is recomputed, which re-enables it
        // after submit disabled it, since the selection is still set.
        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), s -> {
            dismissLoadingDialog();
            updateSubmitButton();
            Util.Companion.showError(getAppActivity(), s, () -> null,
                    2500);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on return from the scanner, camera or gallery so the button matches the
        // current selection and code.
        submitButton.setEnabled(false);
        updateSubmitButton();
    }

    private void setSubmitButtonEnable(boolean enable) {
        submitButton.setEnabled(enable);
    }


    /**
     * Asks for camera permission, then opens the scanner screen marked as opened from this report
     * screen; the code comes back in onActivityResult under CUSTOMIZED_REQUEST_CODE. On refusal a
     * snackbar explains, and when the system will not ask again it offers to open this app's
     * settings page.
     */
    @OnClick(R.id.scan_code_btn)
    public void scanCode() {
        getApp().getActivity().promptCameraPermissions((permissionGranted, canAskAgain) -> {
            if (permissionGranted) {
                navigateForResult(
                        BarCodeScannerFragment.class,
                        new BundleBuilder().putString("OPEN_FROM", "REPORT_SCREEN").toBundle(), HomeActivity.CUSTOMIZED_REQUEST_CODE);
            } else {
                Snackbar snackbar = Snackbar.make(rootView, R.string.camera_permission_rationale, Snackbar.LENGTH_LONG);
                if (!canAskAgain) {
                    snackbar.setText(getResources().getString(R.string.camera_permission_denied, getResources().getString(R.string.application_name)));
                    snackbar.setAction(R.string.permission_open_settings, v -> {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    });
                }
                snackbar.show();
            }
        });
    }

    /**
     * Shows the given image in the preview and hides the take-picture button; a null URI changes
     * nothing.
     */
    private void handleImageResult(Uri imageUrl) {
        if (imageUrl != null) {
            takePictureIcon.setImageURI(imageUrl);
            takePictureIcon.setVisibility(View.VISIBLE);
            mTakePictureBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // takePhoto swaps in a fresh empty temp file before launching the camera, so a cancelled
        // or failed capture restores the earlier attachment.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != Activity.RESULT_OK) {
            mediaFile = previousMediaFile;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    if (photoURI != null) {
                        if (mediaFile != null) {
                            double file_size = getFileSizeKb(mediaFile);
                            // Sizes are compared in KB. A photo at or below the minimum is refused
                            // and the earlier attachment restored; break skips the preview update.
                            if (file_size <= Util.Companion.getMinImageSize()) {
                                Util.Companion.showError(getAppActivity(), getResources().getString(R.string.error_image_size), () -> null,
                                        2500);
                                mediaFile = previousMediaFile;
                                break;
                            } else if (file_size > Util.Companion.getMaxImageSize()) {
                                try {
                                    mediaFile = new Compressor(requireContext()).compressToFile(mediaFile);
                                } catch (IOException e) {
                                    mediaFile = null;
                                    e.printStackTrace();
                                }
                            }
                            // A null file here hides the preview and shows the take-picture button
                            // again, so the screen never shows an image that will not be sent.
                            if (mediaFile != null) {
                                Uri uri = Uri.fromFile(mediaFile);

                                takePictureIcon.setImageURI(uri);
                                takePictureIcon.setVisibility(View.VISIBLE);
                                mTakePictureBtn.setVisibility(View.GONE);

                            } else {
                                takePictureIcon.setVisibility(View.GONE);
                                mTakePictureBtn.setVisibility(View.VISIBLE);
                                Util.Companion.showError(getAppActivity(), getResources().getString(R.string.message_invalid_image_file_provided), () -> null,
                                        2500);
                            }
                        } else {
                            Toast.makeText(getContext(), "Take Picture Error", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getContext(), "Take Picture Error", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_SELECT_PICTURE:
                    // The gallery image is previewed from its URI at once; the checks below may
                    // still refuse it. Each refusal clears mediaFile, dropping any earlier
                    // attachment, unlike the camera path.
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        takePictureIcon.setImageURI(selectedImageUri);
                        takePictureIcon.setVisibility(View.VISIBLE);
                        mTakePictureBtn.setVisibility(View.GONE);
                        // Resolves the picked content URI to a file path; a null path is treated
                        // as an invalid image.
                        String path = ImagePickUpUtil.getPath(getContext(), selectedImageUri);
                        if (path != null) {
                            File selectedFile = new File(path);
                            double file_size = getFileSizeKb(selectedFile);
                            if (file_size <= Util.Companion.getMinImageSize()) {
                                Util.Companion.showError(getAppActivity(), getResources().getString(R.string.error_image_size), () -> null,
                                        2500);
                                mediaFile = null;
                                takePictureIcon.setVisibility(View.GONE);
                                mTakePictureBtn.setVisibility(View.VISIBLE);
                                break;
                            } else if (file_size > Util.Companion.getMaxImageSize()) {
                                try {
                                    selectedFile = new Compressor(requireContext()).compressToFile(selectedFile);
                                } catch (IOException e) {
                                    selectedFile = null;
                                    e.printStackTrace();
                                }
                            }
                            if (selectedFile != null) {
                                mediaFile = selectedFile;
                            } else {
                                mediaFile = null;
                                takePictureIcon.setVisibility(View.GONE);
                                mTakePictureBtn.setVisibility(View.VISIBLE);
                                Util.Companion.showError(getAppActivity(), getResources().getString(R.string.message_invalid_image_file_provided), () -> null,
                                        2500);
                            }
                        } else {
                            mediaFile = null;
                            takePictureIcon.setVisibility(View.GONE);
                            mTakePictureBtn.setVisibility(View.VISIBLE);
                            Util.Companion.showError(getAppActivity(), getResources().getString(R.string.message_invalid_image_file_provided), () -> null,
                                    2500);
                        }

                    }
                    break;

            }
        }
        // Scanner results arrive under either request code. Two custom result codes carry the
        // value directly in a "code" extra and are handled the same way.
        if (requestCode == HomeActivity.CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == 10258 && data != null) {
                Bundle b = data.getExtras();
                vehicleCode = b.getString("code");
                mScannedTextTV.setText(vehicleCode);
                mScannedTextTV.setVisibility(View.VISIBLE);
                updateSubmitButton();
            } else if (resultCode == 10260 && data != null) {
                Bundle b = data.getExtras();
                vehicleCode = b.getString("code");
                mScannedTextTV.setText(vehicleCode);
                mScannedTextTV.setVisibility(View.VISIBLE);
                updateSubmitButton();
            } else {
                // Any other result is parsed as a ZXing scan whose contents must be JSON with a
                // "code" field. For example, {"code":"AB12"} sets vehicleCode to "AB12"; non-JSON
                // contents clear the code and hide its text; null contents change nothing.
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                if (result.getContents() != null) {
                    try {
                        vehicleCode = new JSONObject(result.getContents()).getString("code");
                        mScannedTextTV.setText(vehicleCode);
                        mScannedTextTV.setVisibility(View.VISIBLE);
                        updateSubmitButton();
                    } catch (JSONException e) {
                        vehicleCode = null;
                        mScannedTextTV.setVisibility(View.GONE);
                        updateSubmitButton();
                    }
                }
            }
        }else {
            // Every other request code, including the camera and gallery ones handled above, is
            // also forwarded to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Enabled only when a category box is ticked and either reportId is 15 or a vehicle code is
     * known. For example, report type 3 with a ticked category but no code leaves it disabled.
     */
    private void updateSubmitButton() {
        setSubmitButtonEnable(lastCheckedCheckBox != null
                && lastCheckedCheckBox.isChecked()
                && (reportId == 15 //for report type 15 scanning code is optional
                || vehicleCode != null
        ));
    }

    /**
     * The button is only enabled with a ticked box, so lastCheckedCheckBox is set here. Disabling
     * the button first blocks a double submit, and the state and error observers close the loading
     * dialog when the view model answers.
     */
    @OnClick(R.id.submit_button)
    public void submit() {
        showLoadingDialog();
        submitButton.setEnabled(false);
        MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
        // The tag holds the id set from the category when the box was built.
        RequestBody categoryId = RequestBody.create(MEDIA_TYPE_TEXT, lastCheckedCheckBox.getTag().toString());
        // An empty comment is still sent, as an empty text part.
        RequestBody comment = RequestBody.create(MEDIA_TYPE_TEXT, inputComment.getText().toString());
        // The report type is sent as its decimal string.
        RequestBody type = RequestBody.create(MEDIA_TYPE_TEXT, reportId + "");
        Map<String, RequestBody> requestBodies = new HashMap<>();
        requestBodies.put("categoryId", categoryId);
        requestBodies.put("comment", comment);
        requestBodies.put("type", type);
        if (vehicleCode != null) {
            requestBodies.put("vehicleCode", RequestBody.create(MEDIA_TYPE_TEXT, vehicleCode));
        }
        // mediaFile is null when no photo was taken or picked, or when the picture was refused.
        viewModel.setFeedback(requestBodies, mediaFile, getContext());
    }

    /**
     * Position 0 opens the camera and position 1 the gallery, matching the order of
     * R.array.photo_libs; any other position does nothing.
     */
    @OnClick({R.id.take_picture_icon, R.id.take_picture_btn})
    void onClickTakePictureLayout() {
        PickerDialog.build(getContext())
                .setTitle(R.string.select_image_title)
                .setAdapter(new PhotoSelectionAdapter(getResources().getStringArray(R.array.photo_libs), getResources().obtainTypedArray(R.array.photo_images)))
                .setList(R.array.photo_libs)
                .setListener((dialog, which) -> {
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            choosePhotoFromGallery();
                            break;
                    }
                })
                .create()
                .show(getChildFragmentManager());
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds a unique number between prefix and suffix, so repeated captures
        // within one second still get distinct files in the app's private files directory.
        // FileProvider.getUriForFile throws IllegalArgumentException if the provider does not
        // expose that directory.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getFilesDir()      /* directory */
        );
    }

    /**
     * Asks for camera permission, checks that some app can take pictures, then launches it with a
     * FileProvider URI to write into; the result arrives under REQUEST_IMAGE_CAPTURE.
     */
    private void takePhoto() {
        getApp().getActivity().promptCameraPermissions((permissionGranted, canAskAgain) -> {
            if (permissionGranted) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (getActivity() != null) {
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        try {
                            // The current attachment is saved before the new file replaces it, so
                            // onActivityResult can restore it after a cancel or a too-small photo.
                            previousMediaFile = mediaFile;
                            mediaFile = createImageFile();
                        } catch (IOException ex) {
                            Toast.makeText(getContext(), "Save Photo Error", Toast.LENGTH_SHORT).show();
                        }
                        if (mediaFile != null) {
                            // The authority is the package name plus ".provider" and must match
                            // the provider declared for this app.
                            photoURI = FileProvider.getUriForFile(getContext(),
                                    getContext().getPackageName() + ".provider",
                                    mediaFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                }

            } else {
                // The permission callback can arrive after the fragment is detached; without an
                // activity there is no view for the snackbar.
                if (getActivity() == null) return;
                Snackbar snackbar = Snackbar.make(getView(), R.string.camera_permission_rationale, Snackbar.LENGTH_LONG);
                if (!canAskAgain) {
                    snackbar.setText(getResources().getString(R.string.camera_permission_denied, getResources().getString(R.string.application_name)));
                    snackbar.setAction(R.string.permission_open_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPermissionsForOldVersions();
                        }
                    });
                }
                snackbar.show();
            }
        });
    }

    /**
     * Asks for storage permission, then opens a chooser for any openable image through
     * ACTION_GET_CONTENT; the result arrives under REQUEST_SELECT_PICTURE.
     */
    private void choosePhotoFromGallery() {
        getApp().getActivity().promptExternalStoragePermissions((permissionGranted, canAskAgain) -> {
            if (permissionGranted) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(intent, getString(R.string.change_avatar_intent_title)),
                        REQUEST_SELECT_PICTURE);
            } else {
                if (getActivity() == null) return;
                // The storage refusal uses the certificate_permission strings, and the settings
                // action appears only when the system will not ask again.
                Snackbar snackbar = Snackbar.make(getView(), R.string.certificate_permission_rationale, Snackbar.LENGTH_LONG);
                if (!canAskAgain) {
                    snackbar.setText(getResources().getString(R.string.certificate_permission_denied, getResources().getString(R.string.application_name)));
                    snackbar.setAction(R.string.permission_open_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPermissionsForOldVersions();
                        }
                    });
                }
                snackbar.show();
            }
        });
    }

    /**
     * Opens this app's details page in system settings, where the user can grant permissions by
     * hand; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
     */
    private void getPermissionsForOldVersions() {
        if (getActivity() == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        startActivity(intent);
    }

    /**
     * Returns the size in KB as bytes divided by 1024.0, so 2,097,152 bytes gives 2048.0. A
     * missing file returns 0, which lands in the too-small branch whenever the minimum size is
     * zero or more.
     */
    private double getFileSizeKb(File file) {
        double kiloBytes = 0;
        if (file.exists()) {
            kiloBytes = file.length() / 1024.0;
        }
        return kiloBytes;
    }

}
