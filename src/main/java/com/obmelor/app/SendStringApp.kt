/*
 * Publishes the running Application through a static field and gives WorkManager a default
 * configuration built from an empty Configuration.Builder.
 */
package com.obmelor.app

import android.app.Application
import androidx.work.Configuration

/**
 * The application. Its instance is what SessionGuardInterceptor logs out on a 401; WorkManager is
 * initialized on demand from the configuration given here.
 */
class SendStringApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Set only here, so instance stays null until the application is created, and every reader
        // has to handle null.
        instance = this
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @Volatile
        var instance: SendStringApp? = null
            private set
    }
}
