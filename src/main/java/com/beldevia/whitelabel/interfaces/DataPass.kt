package com.beldevia.whitelabel.interfaces

/** Something a screen hands data to. */
interface DataPass
