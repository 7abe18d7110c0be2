/*
 * A chained builder for the profile intent. create() gives a new instance, and forUser stores the
 * user and the context. fromView builds the AppActivity intent for RegistrationFragment.
 */
package com.beldevia.whitelabel.launchers

import android.content.Context
import android.content.Intent
import android.view.View
import com.beldevia.whitelabel.activities.AppActivity
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.RegistrationFragment
import com.beldevia.whitelabel.models.User

/**
 * Builds the intent that opens a user's profile: RegistrationFragment showing their details.
 * `ProfileLauncher.create().forUser(user, context).fromView(view)`.
 */
class ProfileLauncher private constructor() {
    private var user: User? = null
    /**
     * forUser must run before fromView, or reading this lateinit throws.
     */
    private lateinit var context: Context

    fun forUser(user: User?, context: Context): ProfileLauncher {
        this.user = user
        this.context = context
        return this
    }

    /** The intent, opened from view (the avatar or name that was tapped). */
    fun fromView(view: View?): Intent {
        // A null user or number becomes an empty phone string.
        val args = PhoneRegistrationFragment.createArgs(user?.phoneNumber ?: "", false)
        // Makes RegistrationFragment use the profile title and go back after saving.
        args.putBoolean(EXTRA_PROFILE, true)
        return AppActivity.intentFor(context, RegistrationFragment::class.java, args)
    }

    companion object {
        const val EXTRA_PROFILE = "extra_profile"

        @JvmStatic
        fun create() = ProfileLauncher()
    }
}
