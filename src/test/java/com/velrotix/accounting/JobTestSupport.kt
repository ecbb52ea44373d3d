/*
 * Support code shared by the Robolectric tests. StubBackend starts the stub server once and points
 * the app's URL properties at its port. FreshApp resets the process-wide singletons after each
 * test, and letNetworkWorkRun lets WorkManager run network-bound work under Robolectric. waitUntil
 * polls a condition while it drains the main looper. shownTexts walks a view tree and collects the
 * visible text.
 */
package com.velrotix.accounting

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.room.RoomDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.stub.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Modifier

/** The stand-in server (stubs/server), started once, with the app's address settings pointed at it. */
object StubBackend {
    /**
     * The server is created lazily: the first read starts it and sets both properties.
     * StubServer.start(0) binds any free port, and both URLs use the port it reports.
     */
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("accounting.api.url", "http://127.0.0.1:${it.port()}/")
            System.setProperty("accounting.image.url", "http://127.0.0.1:${it.port()}/")
        }
    }
}

/**
 * Robolectric gives each test a new application and data folder, but the app's database, WorkManager and
 * FileProvider's roots are process-wide: this rule drops them after each test so that the next one opens its own.
 */
class FreshApp : ExternalResource() {
    /**
     * Runs after each test, whether the test passed or failed.
     */
    override fun after() {
        dropStatics(AccountingDatabase::class.java)
        dropStatics(WorkManagerImpl::class.java)
        // FileProvider caches the roots of the first test's data folder
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Finds every static field of [owner] whose type is [owner], which is where the singleton is
     * held. It closes the value if it is a RoomDatabase, then sets the field to null, so the next
     * getter call builds a new instance.
     */
    private fun dropStatics(owner: Class<*>) = owner.declaredFields
        .filter { Modifier.isStatic(it.modifiers) && owner.isAssignableFrom(it.type) }
        .forEach { it.isAccessible = true; (it.get(null) as? RoomDatabase)?.close(); it.set(null, null) }
}

/**
 * Lets WorkManager run the app's sync work: it runs work here only in the app's own process (Robolectric names none),
 * and network work (SDK 26+) only on a validated network; its process-wide tracker would keep an earlier test's
 * connectivity service.
 */
fun letNetworkWorkRun() {
    val app = RuntimeEnvironment.getApplication()
    app.applicationInfo.processName = app.packageName
    // Setting sInstance to null makes Trackers build again from this test's application and
    // connectivity service.
    Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Marks the active network as validated, which the network constraint needs.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
        .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
}

/** Lets the main looper run, as the screen would, until [done] holds (the app's work runs on other threads). */
fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    // Each round drains the main looper first, so done() sees every main-thread result posted so
    // far. A failing check then throws "timed out waiting" once the deadline passes. Otherwise the
    // loop sleeps 20 ms so that other threads can move on.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** The texts a user sees on a screen, in layout order. */
fun shownTexts(view: View): List<String> = when {
    // An invisible view hides the texts of all its children as well.
    view.visibility != View.VISIBLE -> emptyList()
    // Blank texts are dropped, so empty labels don't count as shown.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
