package com.beldevia.whitelabel.data

/** Where an active ride's unlocking stands: asked to open (ride status 20), or riding (status 5). */
enum class RideUnlockingState { INITIATED, STARTED }
