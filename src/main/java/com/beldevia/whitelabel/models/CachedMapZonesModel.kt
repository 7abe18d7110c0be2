package com.beldevia.whitelabel.models

/**
 * Zones kept in settings with the time they were saved (epoch ms).
 */
class CachedMapZonesModel(
    var savedAt: Long = 0,
    var zones: List<MapZoneModel> = listOf()
)
