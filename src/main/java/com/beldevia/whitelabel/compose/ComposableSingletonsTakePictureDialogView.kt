package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Three button labels, each built once, in the order photo, help, cancel.
 */
object `ComposableSingletons$TakePictureDialogViewKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = takePictureDialogViewLambda1()

    internal val lambda_2: @Composable RowScope.() -> Unit = takePictureDialogViewLambda2()

    internal val lambda_3: @Composable RowScope.() -> Unit = takePictureDialogViewLambda3()
}
