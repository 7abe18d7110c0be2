package com.beldevia.whitelabel.compose

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.beldevia.whitelabel.R

/**
 * The close icon of the how-to-ride screen's top button.
 */
internal fun howToRideCloseIcon(): @Composable () -> Unit =
    {
        Icon(painterResource(R.drawable.ic_close_black_24dp), contentDescription = stringResource(R.string.cancel))
    }
