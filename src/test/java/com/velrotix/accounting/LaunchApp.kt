/*
 * Runs the app under Robolectric the way a launcher would, and prints each screen it reaches.
 * launch() opens the manifest's launch intent and then the activity that this start screen
 * started. If launch.mobile is set and the routed screen is the login screen, it types the number,
 * looks up the code the stub server issued for it, and signs in. It then follows the screens that
 * start next and launches once more. open() builds and sets up an activity from an intent. show()
 * prints the visible texts and writes a 720×1280 PNG screenshot to target/screens.
 */
package com.velrotix.accounting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import net.rimoto.intlphoneinput.IntlPhoneInput
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app here, with Robolectric as its host (README: "Start the app"). Not a test: surefire runs it only
 * when named. It starts the manifest's launcher activity, follows the screen it routes to and prints what that
 * screen shows, saving a screenshot in app/target/screens. With -Dlaunch.mobile=<number> it also signs in on the
 * login screen against the stand-in server (typing the code the server prints) and starts the app once more.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        // Read only for its side effect: it starts the server and sets the URL properties before
        // any activity is built.
        StubBackend.server
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen = followLaunch(launcher)
        // Without the property, the run ends after the first launch.
        val mobile = System.getProperty("launch.mobile") ?: return
        if (screen !is LoginActivity) return
        type(screen.findViewById<View>(R.id.mobile), mobile)
        // Reads the number as the phone input parsed it. That is the value passed to codeFor.
        val number = screen.findViewById<IntlPhoneInput>(R.id.mobile).number
        screen.findViewById<View>(R.id.login).performClick()
        // Waits until the layout has a code field before typing into it.
        waitUntil { screen.findViewById<View?>(R.id.otp) != null }
        show(screen, "code")
        val code = StubBackend.server.codeFor(number)
        type(screen.findViewById<View>(R.id.otp), code)
        screen.findViewById<View>(R.id.login).performClick()
        // Opens the first activity that gets started as soon as one appears, and makes it the
        // current screen.
        waitUntil { shadowOf(screen).nextStartedActivity?.also { screen = open(it, "signed-in") } != null }
        // On a number's first login home opens the opening-balance screen once its first download is done.
        shadowOf(screen).nextStartedActivity?.let { open(it, "first-run") }
        // A second launch, now with the stored sign-in, shows where the launcher routes.
        followLaunch(launcher)
    }

    private fun followLaunch(launcher: Intent): Activity {
        val start = open(launcher, "start")
        // If the start screen started nothing, the !! on the intent's component inside open()
        // fails the run.
        return open(shadowOf(start).nextStartedActivity, "routed")
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, name: String): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // A wait whose check is always true simply drains the main looper once.
        waitUntil(3_000) { true }
        show(activity, name)
        return activity
    }

    private fun type(view: View, text: String) {
        // Takes either an EditText or a group whose first EditText child receives the text, such
        // as the phone input. first throws if the group has no EditText.
        val field = if (view is EditText) view else (view as ViewGroup).let { group ->
            (0 until group.childCount).map { group.getChildAt(it) }.first { it is EditText } as EditText }
        field.setText(text)
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: ${(activity as? AppCompatActivity)?.supportActionBar?.title ?: ""}")
        shownTexts(root).forEach { println("   $it") }
        // Measures and lays the view out at exactly 720×1280 so that it draws at the size of the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the file is named by screen label and
        // activity class.
        val file = File("target/screens/$name-${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot: ${file.absolutePath})")
    }
}
