/*
 * Installed in the singleton component, so every class that is injected with a Context gets the
 * one application object, never an activity.
 */
package com.beldevia.whitelabel.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * What Hilt does not provide by itself: a plain Context (the application) for the classes that
 * take one.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    fun context(@ApplicationContext context: Context): Context = context
}
