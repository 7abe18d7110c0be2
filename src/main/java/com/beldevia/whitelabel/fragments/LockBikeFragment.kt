/*
 * Shows the lock instructions at the end of a ride, with artwork and text picked from the vehicle
 * type, then either opens EndRideFragment at once or first asks for a photo through a Compose
 * bottom sheet. On the photo path, takePhoto gets camera permission, builds a file path in the app
 * files directory, wraps it in a FileProvider URI and launches the camera. The camera callback
 * checks the file size, compresses large files and hands the file to RideViewModel. When the view
 * model publishes the uploaded URL, EndRideFragment opens with that URL and the ride values that
 * onCreate read from the arguments.
 */
package com.beldevia.whitelabel.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.compose.TakePictureDialogView
import com.beldevia.whitelabel.databinding.FragmentLockBikeBinding
import com.beldevia.whitelabel.dialogs.TakePictureDialog
import com.beldevia.whitelabel.helpers.Compressor
import com.beldevia.whitelabel.models.UploadRideImageModel
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.RideViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LockBikeFragment : AppFragment() {
    /**
     * Defaults to 5 when the argument is absent; onCreateView shows scooter artwork for 15 and
     * bike artwork for every other value.
     */
    private var vehicle_type = 0
    private var distance = 0
    private var calories = 0f
    private var duration: Long = 0
    private var rideId: String? = null
    /**
     * Set from the upload result and forwarded as extra_uploaded_image_url.
     */
    private var imageURL: String? = null
    /**
     * Content URI for mediaFile; the camera callback treats the capture as failed unless both are
     * non-null.
     */
    var photoURI: Uri? = null
    /**
     * The file the camera writes into; it may be replaced by the compressed file, or set to null
     * when compression throws.
     */
    private var mediaFile: File? = null
    private var ride: String? = null
    private var groupId: String? = null
    private var endType: String? = null
    private var secondLocker = false
    private var isWorkTakePictureLogic = false
    private lateinit var viewModel: RideViewModel
    /**
     * The result is true when the camera saved an image. Sizes are in KB from getFileSizeKb, so a
     * 2,048,000-byte file counts as 2000.0: at or below Util.minImageSize it is rejected, and
     * above Util.maxImageSize it is compressed before upload. The progress overlay stays visible
     * while the upload runs and is hidden on the rejection and cancel paths.
     */
    val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
        if (result) {
            if (photoURI != null && mediaFile != null) {
                val size = getFileSizeKb(mediaFile!!)
                when{
                    size <= Util.minImageSize -> {
                        Util.showError(appActivity,resources.getString(R.string.error_image_size))
                        binding.progressBarLayout.root.isVisible = false
                        return@registerForActivityResult
                    }
                    size > Util.maxImageSize -> {
                        // A failed compression becomes null, so the next when reports an invalid
                        // image file instead of uploading.
                        mediaFile = try {
                            Compressor(context).compressToFile(mediaFile)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
                when{
                    mediaFile == null-> {
                        Util.showError(appActivity,resources.getString(R.string.message_invalid_image_file_provided))
                        binding.progressBarLayout.root.isVisible = false
                    }
                    else -> {
                        try {
                            uploadImage()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(context, "Take Picture Error", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                Toast.makeText(context, "Take Picture Error", Toast.LENGTH_SHORT).show()
            }
        }else{
            binding.progressBarLayout.root.isVisible = false

        }
    }
    /**
     * Assigned in onCreateView; the camera callback and onActivityResult use it, so they expect
     * the view to exist.
     */
    lateinit var binding: FragmentLockBikeBinding

    /**
     * String arguments default to empty strings, so rideId is normally non-null here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app.logContentView("lock_Bike")
        distance = args.getInt("extra_distance",0)
        vehicle_type = args.getInt("extra_vehicle_type",5)
        calories = args.getFloat("extra_calories",0F)
        rideId = args.getString("extra_ride_id","")
        ride = args.getString("extra_group_ride","")
        groupId = args.getString("extra_group_ride_id","")
        endType = args.getString("extra_end_ride_type", "")
        duration = args.getLong("extra_duration", 0)
        secondLocker = args.getBoolean("extra_second",false)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentLockBikeBinding.inflate(inflater)
        binding.progressBarLayout.progressBar.indeterminateDrawable.setColorFilter(Util.getPrimaryColor(), PorterDuff.Mode.MULTIPLY)
        binding.takePictureView.setContent {
            val state = rememberModalBottomSheetState()
            // The flag object is remembered once per composition, and the sheet is shown while its
            // value is true.
            val showDialog = remember {
                viewModel.shouldShowDialog
            }

            if (showDialog.value) {
                ModalBottomSheet(
                    onDismissRequest = {
                        viewModel.shouldShowDialog.value = false
                    },
                    sheetState = state

                ) {
                    TakePictureDialogView(
                        primaryColor = Color(Util.getPrimaryColor()),
                        onTakePictureClicked = {
                            viewModel.shouldShowDialog.value = false
                            takePhoto()
                        },
                        onHelpAndSupportClicked = {
                            viewModel.shouldShowDialog.value = false
                            navigateToHelpAndSupport()
                        },
                        onCancelClicked = {
                            viewModel.shouldShowDialog.value = false
                        }
                    )

                }

            }
        }
        // 5 and 10 share the bike artwork with the default branch; only 15 selects the scooter
        // artwork and text.
        when(vehicle_type) {
            5, 10 -> {
                binding.lock.setImageResource(R.drawable.bike_lock_instruction)
                binding.lockInstructionText.setText(R.string.lock_instruction_text)
            }
            15 -> {
                binding.lock.setImageResource(R.drawable.scooter_lock_instruction)
                binding.lockInstructionText.setText(R.string.lock_instruction_text_scooter)
            }
            else -> {
                binding.lock.setImageResource(R.drawable.bike_lock_instruction)
                binding.lockInstructionText.setText(R.string.lock_instruction_text)
            }
        }
        setClickListeners()
        return binding.root
    }
    internal fun navigateToHelpAndSupport(){
        navigate(HelpAndSupportFragment::class.java)
    }
    private fun setClickListeners() {
        binding.btnCancel.setOnClickListener { view: View? -> onButtonCancel() }
       binding.btnNext.setOnClickListener { view: View? -> onButtonNext() }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolBar()

        // The view model is scoped to this fragment, and every observer is tied to the view
        // lifecycle, so updates stop when the view is destroyed.
        viewModel = ViewModelProvider(this).get(RideViewModel::class.java)
        // Reaching UNLOCK_RIDE closes the whole host activity.
        viewModel.state.observe(viewLifecycleOwner){ state ->
            if(state == States.UNLOCK_RIDE){
                requireActivity().finish()
            }
        }

        // Upload success: closes the loading dialog, keeps the URL, and opens EndRideFragment with
        // request code 10257, not forced.
        viewModel.uploadedImageURL.observe(viewLifecycleOwner) { imageResult: UploadRideImageModel ->
            dismissLoadingDialog()
            imageURL = imageResult.photoUrl
            navigateForResult(EndRideFragment::class.java, createBikeArgs(false,imageURL),10257)
        }

        // An error hides both the loading dialog and the progress overlay; a null message is shown
        // as "Error".
        viewModel.errorMessages.observe(viewLifecycleOwner){ errorMsg->
            dismissLoadingDialog()
            binding.progressBarLayout.root.isVisible = false
            Util.showError(appActivity, errorMsg ?: "Error")
        }
    }

    /**
     * A missing file gives 0.0; otherwise the byte length is divided by 1024, so 1536 bytes gives
     * 1.5.
     */
    private fun getFileSizeKb(file: File): Double {
        var size = 0.0
        if (file.exists()) {
            size = file.length().toDouble() / 1024
        }
        return size
    }

    /**
     * Branches on resultCode, not requestCode, so a result with one of these codes is handled the
     * same way whatever screen sent it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Result 1 calls notifyRemoveService, returns RESULT_OK with ISNEXT set to 3 to the
            // host activity, and finishes it.
            1 -> {

                    binding.progressBarLayout.root.isVisible = false
                    app.userManager.notifyRemoveService()
                    val upIntent = Intent()
                    upIntent.putExtra("ISNEXT", 3)
                    requireActivity().setResult(Activity.RESULT_OK, upIntent)
                    requireActivity().finish()

            }
            // Result 5 reads the error code (0 when absent), reloads the ride and shows the
            // invalid-parking dialog when currentRide delivers the ride.
            5 -> {
                    val errorCode= data?.extras?.getInt("code")?:0
                    binding.progressBarLayout.root.isVisible = false
                    viewModel.getRideById(rideId)

                    viewModel.currentRide.observe(viewLifecycleOwner){ currentRide->
                        Util.showInvalidParkingZoneDialog(appActivity, InvalidParkingZoneClickListener(this),currentRide, errorCode)
                    }

            }
            // Result 10259 waits one second, then shows the returned message for four seconds; the
            // coroutine is cancelled if the view is destroyed first.
            10259 -> {

                    val errorMessage = data?.extras?.getString("errorMessage")

                    binding.progressBarLayout.root.isVisible = false
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(1000L)
                        Util.showError(requireActivity(), errorMessage ?: "Error", duration = 4000L)

                    }
                }
            }
    }


    fun endRide() {
        // Uses the same request code 10257 as the other EndRideFragment launches, so its result
        // goes through the same onActivityResult branches.
        navigateForResult(EndRideFragment::class.java, createBikeArgs(false,rideId), 10257)
    }
    @Throws(IOException::class)
    private fun uploadImage(){
        showLoadingDialog()
        viewModel.uploadPicture( rideId, mediaFile,requireContext())
    }

    private fun setupToolBar() {
        appActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
    }

    fun onButtonCancel() {
        requireActivity().finish()
    }

    /**
     * viewModel.isTakePicture decides from the profile's last ride whether a photo is needed: true
     * opens the bottom sheet, any other value opens EndRideFragment with no image URL.
     */
    fun onButtonNext() {
        val trip = app.userManager.profile.lastRide
        val isTakePhotoInForceEndRide = viewModel.isTakePicture(trip)
        when(isTakePhotoInForceEndRide){
            true-> {
                viewModel.shouldShowDialog.value = true
            }
            else->{
                navigateForResult(EndRideFragment::class.java, createBikeArgs(false,null),10257)

            }
        }
    }
    private fun showTakePictureDialog() {
        // The dialog cannot be dismissed by the user; its confirm action starts the same camera
        // flow as the bottom sheet.
        val dialog = TakePictureDialog(requireContext()) {
            takePhoto()
        }

        dialog.isCancelable = false
        dialog.show(requireActivity().supportFragmentManager)
    }
    internal fun takePhoto() {
        app.activity?.promptCameraPermissions { granted: Boolean, neverAskAgain: Boolean ->
            if (granted) {
                binding.progressBarLayout.root.isVisible = true
                try {
                    // The name comes only from rideId, so a retake for the same ride writes to the
                    // same path as the earlier photo.
                    mediaFile = createImageFile(rideId?: "")
                }catch (e: IOException){
                    binding.progressBarLayout.root.isVisible = false
                    Toast.makeText(context, "Save Photo Error", Toast.LENGTH_SHORT).show()
                }
                if (mediaFile != null) {
                    // The authority is the package name plus ".provider"; it has to match the
                    // FileProvider declared for the app.
                    photoURI = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", mediaFile!!)
                    takePicture.launch(photoURI)
                }
            } else {
                if (activity == null) return@promptCameraPermissions
                // No message if the fragment is detached, the user chose never to be asked again,
                // or the permission is in fact granted.
                if (neverAskAgain || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return@promptCameraPermissions
                val snackbar = Snackbar.make(requireView(), R.string.camera_permission_rationale, Snackbar.LENGTH_LONG)
                // The rationale text is replaced by the denial message formatted with the
                // application name.
                snackbar.setText(
                    String.format(
                        getString(R.string.camera_permission_denied),
                        getString(R.string.application_name)
                    )
                )
                // The snackbar action opens the app's system settings page, where the permission
                // can be granted by hand.
                snackbar.setAction(R.string.permission_open_settings) { view: View? -> getPermissionsForOldVersions() }
                snackbar.show()
            }
        }
    }

    private fun getPermissionsForOldVersions() {
        if (activity == null) return
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        // NEW_TASK opens the settings screen as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = uri
        startActivity(intent)
    }

    @Throws(IOException::class)
    private fun createImageFile (rid: String): File {
        // Create an image file name
        val imageFileName = "JPEG_$rid"
        val filePath = activity?.getFilesDir()
        return File(filePath.toString() + "/"+imageFileName+".jpg")
    }
    fun createBikeArgs(endRideForce: Boolean, imageURL: String?): Bundle {
        // Uses the same keys that onCreate reads, so the ride context passes on unchanged, plus
        // extra_endRideForce and extra_uploaded_image_url for the end-ride screen.
        val args = Bundle()
        args.putString("extra_ride_id" , rideId)
        args.putString( "extra_group_ride" , ride)
        args.putString( "extra_group_ride_id" , groupId)
        args.putString( "extra_end_ride_type" , endType)
        args.putLong( "extra_duration" , duration)
        args.putInt( "extra_distance" , distance)
        args.putFloat( "extra_calories" , calories)
        args.putBoolean( "extra_endRideForce" , endRideForce)
        args.putString( "extra_uploaded_image_url" , imageURL)
        args.putInt( "extra_vehicle_type" , vehicle_type)
        return args
    }
    private fun requestPermissions() {
        // Asks for camera and external-storage write access together with request code 200; the
        // answer goes to the activity because the activity is the caller.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            200
        )
    }
    companion object {
        private const val REQUEST_IMAGE_CAPTURE = 11
    }
}
