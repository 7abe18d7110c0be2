package com.beldevia.whitelabel.models

/**
 * Where the server keeps an uploaded ride photo.
 */
class UploadRideImageModel(
    var photoUrl: String? = null
)
