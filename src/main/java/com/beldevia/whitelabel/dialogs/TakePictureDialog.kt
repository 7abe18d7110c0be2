/*
 * Draws the dialog's content with Compose inside the fragment's own view, tinted with the primary
 * colour from Util.
 */
package com.beldevia.whitelabel.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.beldevia.whitelabel.compose.TakePictureDialogView
import com.beldevia.whitelabel.fragments.HelpAndSupportFragment
import com.beldevia.whitelabel.util.Util

/**
 * Asks for a picture of the parked vehicle, as the lock screen's sheet does: taking it runs
 * onTakePicture; help opens Help and support.
 */
class TakePictureDialog(context: Context, private val onTakePicture: () -> Unit) : AppDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                // Each action dismisses the dialog before it acts, so the picture flow or the Help
                // screen starts as the dialog closes. The trailing lambda only dismisses.
                TakePictureDialogView(Color(Util.getPrimaryColor()), { dismiss(); onTakePicture() },
                    { dismiss(); navigate(HelpAndSupportFragment::class.java, null) }) { dismiss() }
            }
        }
}
