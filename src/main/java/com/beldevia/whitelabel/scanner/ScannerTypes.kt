/*
 * Declares the scanner's option values, each enum having a single value, and the two callbacks
 * through which decoded codes and failures reach the caller.
 */
package com.beldevia.whitelabel.scanner

import com.google.zxing.Result

/** How the camera focuses while scanning. SAFE: continuous where the camera has it, else one pass at start. */
enum class AutoFocusMode { SAFE }

/** SINGLE: scanning stops after the first code decoded, until the preview starts again. */
enum class ScanMode { SINGLE }

/** Hears each code decoded, on the main thread. */
fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

/** Hears a camera or decoding failure, on the main thread. */
fun interface ErrorCallback {
    fun onError(error: Throwable)
}
