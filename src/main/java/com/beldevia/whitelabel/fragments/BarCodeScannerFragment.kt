/*
 * Lets the user supply a code by scanning it with the camera or typing it, then returns the code
 * to the hosting activity as a result and finishes that activity. onCreateView builds the scanner
 * and wires the decode callback, the editor listeners, the scan/type toggle and the flash button,
 * then fills the rates and plans views from the user manager. The shared shouldCallMe flag is set
 * false when a typed code is returned (and for scans opened from the home screen) and true when
 * the user leaves by close, back or choosing a plan. codeScanner is created in onCreateView before
 * onResume starts its preview, and onPause releases it.
 */
package com.beldevia.whitelabel.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.PlanListView
import com.beldevia.whitelabel.compose.RatesListView
import com.beldevia.whitelabel.compose.transparent
import com.beldevia.whitelabel.databinding.FragmentBarCodeScannerBinding
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.scanner.AutoFocusMode
import com.beldevia.whitelabel.scanner.CodeScanner
import com.beldevia.whitelabel.scanner.DecodeCallback
import com.beldevia.whitelabel.scanner.ErrorCallback
import com.beldevia.whitelabel.scanner.ScanMode
import com.beldevia.whitelabel.util.Util

class BarCodeScannerFragment : AppFragment() {
	lateinit var binding: FragmentBarCodeScannerBinding
	private lateinit var codeScanner: CodeScanner

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentBarCodeScannerBinding.inflate(inflater, container, false)
		codeScanner = CodeScanner(requireContext(), binding.scannerView).apply {
			camera = -1
			formats = CodeScanner.ALL_FORMATS
			autoFocusMode = AutoFocusMode.SAFE
			scanMode = ScanMode.SINGLE
			isAutoFocusEnabled = true
			isFlashEnabled = false
			decodeCallback = DecodeCallback {
				var id = if (URLUtil.isValidUrl(it.toString())) {
					if (it.toString().contains("no=")) {
						it.toString().split("no=").last()
					} else {
						it.toString().split("/").last()
					}
				} else {
					try {
						Gson().fromJson(it.text, LinkedHashMap::class.java)
							.values.lastOrNull() as String? ?: ""
					} catch (e: Exception) {
						it.toString()
					}
				}
				// shouldCallMe is cleared only when the caller passed "HOME_SCREEN"; otherwise it
				// keeps its current value.
				if (args.getString("OPEN_FROM", "") == "HOME_SCREEN")
					app.userManager.shouldCallMe = false
				// Scanned codes use result code 10260 and typed codes use 10258, so the receiver
				// can tell the two sources apart.
				requireActivity().setResult(
					10260,
					Intent().putExtra("code", id)
				)
				requireActivity().finish()
			}
			// A scanner error restarts the preview so the user can try again without leaving the
			// screen.
			errorCallback = ErrorCallback {
				codeScanner.startPreview()
			}
		}
		binding.scannerView.setOnClickListener {
			codeScanner.startPreview()
		}

		binding.codeApplyBtn.setColorFilter(Util.getPrimaryColor())
		binding.codeApplyBtn.setOnClickListener {
			app.userManager.shouldCallMe = false
			requireActivity().setResult(
				10258,
				Intent().putExtra(
					"code",
					binding.codeEditor.text.toString()
				)
			)
			requireActivity().finish()
		}
		binding.codeEditor.setOnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				app.userManager.shouldCallMe = false
				requireActivity().setResult(
					10258,
					Intent().putExtra(
						"code",
						binding.codeEditor.text.toString()
					)
				)
				requireActivity().finish()
			}
			return@setOnEditorActionListener false
		}
		// Submits on either a hardware Enter key event or the IME Done action, sending the editor
		// text unchanged, even if it is empty. It returns false so the event is not marked as
		// consumed.
		binding.codeEditor.setOnEditorActionListener { v, actionId, event ->
			if ((event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
				app.userManager.shouldCallMe = false
				requireActivity().setResult(
					10258,
					Intent().putExtra(
						"code",
						binding.codeEditor.text.toString()
					)
				)
				requireActivity().finish()
				return@setOnEditorActionListener false
			}
			false
		}
		changeStatusBarColor()
		// With no profile the logo view keeps its layout visibility. With a profile it is shown
		// only when a fleet logo URL exists.
		val profile = App.instance.userManager.getProfile()
		if (profile != null) {
			val logoUrl = profile.getDefaultFleetLogoUrl(requireContext())
			if (logoUrl != null) {
				binding.defaultFleetIconIv.visibility = View.VISIBLE
				binding.root.findViewById<SimpleDraweeView>(R.id.default_fleet_icon_iv)
					.setImageURI(Uri.parse(logoUrl))
			} else {
				binding.defaultFleetIconIv.visibility = View.GONE
			}
		}
		setClickListeners()
		setRatesView()
		setPlansView()
		return binding.root
	}

	private fun setRatesView() {
		val rate = App.instance.userManager.getProfile()?.defaultRates
		// A missing profile or missing rates renders an empty list rather than hiding the view.
		binding.ratesView.setContent { RatesListView(rates = rate ?: emptyList()) }
	}

	private fun setPlansView() {
		val planList = app.userManager.planList

		// The compose plan list is hidden when planList is null or empty, so its content is only
		// set when there is something to show.
		if (planList.isNullOrEmpty()) {
			binding.planList.visibility = View.GONE
		} else {
			binding.planList.visibility = View.VISIBLE
			binding.planList.setContent {
				PlanListView(
					bgColor = transparent,
					itemBGColor = transparent,
					primaryColor = Color(Util.getPrimaryColor()),
					planList = app.userManager.planList.sortedBy { it.type }
				) {
					// Choosing a plan sets shouldCallMe to true and opens the purchase screen
					// marked as opened from "SCAN_SCREEN". The !! on type throws if a plan has no
					// type.
					app.userManager.shouldCallMe = true
					val args = BundleBuilder()
						.putString("MEMBERSHIP_ID", it.id)
						.putInt("MEMBERSHIP_TYPE", it.type!!)
						.putString("MEMBERSHIP_TITLE", it.name)
						.putDouble("MEMBERSHIP_PRICE", it.price.toFloat().toDouble())
						.putString("MEMBERSHIP_FLEET", it.fleet.name)
						.putString("OPEN_FROM", "SCAN_SCREEN")
						.toBundle()
					navigate(BuyMembershipFragment::class.java, args)
				}
			}
		}
	}

	private fun setClickListeners() {
		binding.closeBtn.setOnClickListener {
			app.userManager.shouldCallMe = true
			this.navigateBack()
		}
		binding.codeButton.setOnClickListener {
			// Editor visibility is the mode marker: GONE means scan mode, so a tap switches to
			// typing, and VISIBLE switches back to scanning.
			if (binding.codeEditor.visibility == View.GONE) {
				binding.codeApplyBtn.visibility = View.VISIBLE
				binding.splash.visibility = View.VISIBLE
				binding.codeEditor.visibility = View.VISIBLE
				binding.scannerView.visibility = View.GONE
				binding.scannerView.visibility = View.VISIBLE
				binding.qrCodeText.text = resources.getText(R.string.enter_code_here)
				app.showSoftKeyboard(binding.codeEditor)
				binding.codeButton.setIcon(
					ContextCompat.getDrawable(requireContext(), R.drawable.icon_qr_scan),
					true
				)
			} else {
				binding.codeButton.text = "123"
				binding.codeApplyBtn.visibility = View.GONE
				binding.codeButton.setIcon(null)
				binding.scannerView.visibility = View.GONE
				binding.scannerView.visibility = View.VISIBLE
				binding.codeEditor.visibility = View.GONE
				binding.splash.visibility = View.GONE
				binding.qrCodeText.text = resources.getText(R.string.scan_qr_code_to_ride)
				app.hideSoftKeyboard()
			}
		}
		binding.flashButton.setOnClickListener {
			// Flash taps are ignored while the code editor is showing. Otherwise each tap flips
			// isOn, recolours the button and clicks the scanner view's own flash button.
			if (binding.codeEditor.visibility == View.VISIBLE)
				return@setOnClickListener
			if (!isOn) {
				isOn = true
				binding.flashButton.setBackground(Util.getPrimaryColor())
				binding.scannerView.mFlashButton.performClick()
			} else {
				isOn = false
				binding.flashButton.setBackground(
					ContextCompat.getColor(requireContext(), R.color.cam_button_bg_color)
				)
				binding.scannerView.mFlashButton.performClick()
			}
		}
	}

	/**
	 * Mirrors the torch state for the flash button. It starts false to match isFlashEnabled =
	 * false set on the scanner.
	 */
	private var isOn = false
	private fun changeStatusBarColor() {
		val window = requireActivity().window

		// The system-bar-backgrounds flag is added before the colour is set, because the window
		// draws statusBarColor only when this flag is present.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

		// finally change the color
		window.statusBarColor = android.graphics.Color.BLACK
	}

	override fun isToolbarEnabled(): Boolean {
		return false
	}

	override fun onResume() {
		super.onResume()
		codeScanner.startPreview()
	}

	override fun onPause() {
		// Releases the camera before the superclass pause runs, and onResume restarts the preview,
		// so the camera is held only while the fragment is resumed.
		codeScanner.releaseResources()
		super.onPause()
	}

	override fun onDestroy() {
		super.onDestroy()
		app.hideSoftKeyboard()
	}

	override fun onBackPressed(): Boolean {
		// Leaving with back marks shouldCallMe as true, the same as the close button, before the
		// default back handling runs.
		app.userManager.shouldCallMe = true
		return super.onBackPressed()
	}
}
