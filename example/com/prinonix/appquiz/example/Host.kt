package com.prinonix.appquiz.example

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import quizserver.QuizServer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the stand-in quiz server (stubs/server) and points the app at it; then does the part of
 * the Android host that Robolectric leaves out: it creates the content providers that the manifest
 * declares (lifecycle's ProcessLifecycleOwnerInitializer, Picasso's PicassoProvider), which a
 * device creates before any activity starts. Robolectric does not (its issue 8461).
 */
object Host {
    fun start(): QuizServer {
        val server = QuizServer.startForApp()
        val app = RuntimeEnvironment.getApplication()
        newProcess(app)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        return server
    }

    /**
     * Robolectric runs every test in one process, each with a new Application; a device gives each
     * run of the app a new process. So the lifecycle library's process-wide state is made new: its
     * once-only init may run again, no activity counts as started, and only this Application
     * observes the process.
     */
    private fun newProcess(app: Any) {
        (field(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized").get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)
            .forEach { (name, value) -> field(owner.javaClass, name).set(owner, value) }
        val registry = owner.lifecycle as LifecycleRegistry
        @Suppress("UNCHECKED_CAST")
        val observers = field(LifecycleRegistry::class.java, "mObserverMap").get(registry) as Iterable<Map.Entry<Any, Any>>
        observers.map { it.key }.filter { it !== app }.forEach { registry.removeObserver(it as LifecycleObserver) }
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
