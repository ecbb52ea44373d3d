/*
 * Checks how StartActivity routes. With no jwt_token in the token preference file it starts
 * LoginActivity. After a token is stored, a new StartActivity starts NavigationDrawer. routedTo
 * builds a fresh StartActivity on each call and reads the class of the activity that it started.
 */
package com.velrotix.accounting

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher routes to login without a stored token and to home with one. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private fun routedTo(): String {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        return shadowOf(start).nextStartedActivity.component!!.className
    }

    @Test
    fun routesByStoredToken() {
        assertEquals(LoginActivity::class.java.name, routedTo())
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the second StartActivity already sees the token.
        app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
            .edit().putString(app.getString(R.string.jwt_token), "token").commit()
        assertEquals(NavigationDrawer::class.java.name, routedTo())
    }
}
