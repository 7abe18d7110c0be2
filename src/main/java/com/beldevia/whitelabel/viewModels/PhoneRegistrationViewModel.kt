package com.beldevia.whitelabel.viewModels

/** The sign-in screen's view model: its services (userManager) for the fleet's verification options. */
class PhoneRegistrationViewModel : GeneralViewModel()
