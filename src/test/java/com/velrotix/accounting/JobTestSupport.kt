package com.velrotix.accounting

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.room.RoomDatabase
import androidx.work.impl.WorkManagerImpl
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.stub.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier

/** The stand-in server (stubs/server), started once, with the app's address settings pointed at it. */
object StubBackend {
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
    override fun after() {
        dropStatics(AccountingDatabase::class.java)
        dropStatics(WorkManagerImpl::class.java)
        // FileProvider caches the roots of the first test's data folder
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    private fun dropStatics(owner: Class<*>) = owner.declaredFields
        .filter { Modifier.isStatic(it.modifiers) && owner.isAssignableFrom(it.type) }
        .forEach { it.isAccessible = true; (it.get(null) as? RoomDatabase)?.close(); it.set(null, null) }
}

/** Lets the main looper run, as the screen would, until [done] holds (the app's work runs on other threads). */
fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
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
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
