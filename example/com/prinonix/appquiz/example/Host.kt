package com.prinonix.appquiz.example

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The part of the Android host that Robolectric leaves out: it creates the content providers that
 * the manifest declares (lifecycle's ProcessLifecycleOwnerInitializer, Picasso's PicassoProvider),
 * which a device creates before any activity starts. Robolectric does not (its issue 8461).
 */
object Host {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }
}
