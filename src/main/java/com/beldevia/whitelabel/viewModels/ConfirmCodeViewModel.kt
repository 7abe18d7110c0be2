package com.beldevia.whitelabel.viewModels

import androidx.lifecycle.ViewModel

/** The code-confirmation screen's view model; the screen keeps no state in it. */
class ConfirmCodeViewModel : ViewModel()
