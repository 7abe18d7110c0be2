/*
 * Drives the android.hardware.Camera API for a scanner view. startPreview opens the camera and
 * installs a preview callback that hands at most one frame at a time to a single background
 * thread, where decode runs ZXing. Results and errors are posted back to the main thread.
 * surfaceReady resumes a requested start once the surface exists, and releaseResources ends
 * scanning and frees the camera.
 */
package com.beldevia.whitelabel.scanner

import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors

/**
 * Reads bar and QR codes from the camera preview shown in a CodeScannerView, decoding each
 * frame with ZXing, and hands the text to decodeCallback.
 */
@Suppress("DEPRECATION")
class CodeScanner(context: Context, private val scannerView: CodeScannerView) {
    /** The camera's id; -1 is the first back-facing camera. */
    var camera = -1
    /**
     * Read on every frame, so a new list takes effect from the next decoded frame.
     */
    var formats: List<BarcodeFormat> = ALL_FORMATS
    var autoFocusMode = AutoFocusMode.SAFE
    var scanMode = ScanMode.SINGLE
    var isAutoFocusEnabled = true
    /**
     * With a camera open the change applies at once; otherwise it applies on the next
     * startPreview.
     */
    var isFlashEnabled = false
        set(value) {
            field = value
            device?.let { applyFlash(it) }
        }
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null

    private val main = Handler(Looper.getMainLooper())
    /**
     * One thread, so preview frames are decoded one after another.
     */
    private val decoder = Executors.newSingleThreadExecutor()
    private val reader = MultiFormatReader()
    private var device: Camera? = null
    @Volatile private var scanning = false
    /**
     * Set while a frame is being decoded, and frames arriving meanwhile are dropped: if one decode
     * lasts three frames, the two in between are skipped.
     */
    @Volatile private var busy = false

    init {
        scannerView.scanner = this
    }

    /** Opens the camera, when there is one, and starts scanning its frames. */
    fun startPreview() {
        // Set first so that a request made before a camera or surface is ready is remembered for
        // surfaceReady.
        scanning = true
        val id = cameraId() ?: return
        if (device != null || scannerView.preview.holder.surface?.isValid != true) return
        try {
            val c = Camera.open(id)
            device = c
            val parameters = c.parameters
            val modes = parameters.supportedFocusModes.orEmpty()
            if (isAutoFocusEnabled && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE in modes)
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            c.parameters = parameters
            applyFlash(c)
            c.setPreviewDisplay(scannerView.preview.holder)
            // Read after the parameters are applied, since decode needs the real frame size.
            val size = c.parameters.previewSize
            c.setPreviewCallback { frame, _ ->
                if (!busy) {
                    busy = true
                    decoder.execute { decode(frame, size.width, size.height); busy = false }
                }
            }
            c.startPreview()
            // Continuous focus was set above when supported, so a one-shot autoFocus runs only
            // when the camera stays in plain auto mode.
            if (isAutoFocusEnabled && parameters.focusMode == Camera.Parameters.FOCUS_MODE_AUTO) c.autoFocus(null)
        } catch (e: Exception) {
            // Any failure frees what was opened and reports on the main thread. scanning is false
            // afterwards, so surfaceReady will not retry.
            releaseResources()
            main.post { errorCallback?.onError(e) }
        }
    }

    /** Stops scanning and frees the camera. */
    fun releaseResources() {
        scanning = false
        device?.run {
            // The callback is removed before stopping, so no frame reaches a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        device = null
    }

    /**
     * Decodes one preview frame (NV21, the camera's format) as the camera delivers it; a code
     * found reaches decodeCallback. In SINGLE mode scanning then stops.
     */
    fun decode(frame: ByteArray, width: Int, height: Int) {
        if (!scanning) return
        // Only the luminance plane is read, the first width times height bytes of an NV21 frame,
        // over the whole frame and unmirrored.
        val bitmap = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))
        val result = try {
            reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
            reader.decodeWithState(bitmap)
        } catch (e: ReaderException) {
            // A frame with no code is the usual case, and the next frame is tried.
            return
        } catch (e: RuntimeException) {
            main.post { errorCallback?.onError(e) }
            return
        } finally {
            // Runs even on the early returns, so the next frame starts from a fresh reader.
            reader.reset()
        }
        if (scanMode == ScanMode.SINGLE) {
            // scanning goes false at once so that frames already queued are ignored; the camera is
            // touched only on the main thread.
            scanning = false
            main.post { device?.stopPreview() }
        }
        main.post { decodeCallback?.onDecoded(result) }
    }

    internal fun surfaceReady() {
        if (scanning) startPreview()
    }

    private fun cameraId(): Int? {
        // An explicit id must be below the camera count: camera 3 on a two-camera device gives
        // null, and startPreview returns without opening anything.
        if (camera >= 0) return camera.takeIf { it < Camera.getNumberOfCameras() }
        val info = Camera.CameraInfo()
        // For -1 or any other negative value, this picks the first back-facing camera and gives
        // null when there is none.
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        }
    }

    private fun applyFlash(c: Camera) {
        val parameters = c.parameters
        val mode = if (isFlashEnabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        // A device without flash reports no modes (null, made empty), so nothing is set.
        if (mode in parameters.supportedFlashModes.orEmpty()) {
            parameters.flashMode = mode
            c.parameters = parameters
        }
    }

    companion object {
        @JvmField
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}
