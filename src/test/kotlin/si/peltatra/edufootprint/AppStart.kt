/*
 * Runs the launcher screen the way the system starts it, advances the main looper past the
 * splash's hand-over, then builds whichever screen the splash started and prints the visible texts
 * of its view tree. The data server and Picasso's provider must be ready first, because screens
 * load data and images as soon as they are set up.
 */
package si.peltatra.edufootprint

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.DataServer
import java.time.Duration

/**
 * The app's start with Robolectric as its host (the README's start command; not part of the test
 * run): the host's part, then the launcher activity as the system starts it, until the splash hands
 * over, then the screen it started, whose texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        DataServer.start()
        // Picasso takes its context from this provider, so it is registered under the app's
        // authority before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "si.peltatra.edufootprint.com.squareup.picasso")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Advances the main looper's clock by three seconds, so that work the splash posted with a
        // delay within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        // The next screen's class is loaded by the name in the started Intent, so the printout
        // follows whatever screen the splash chose.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        println("Started ${next.component!!.shortClassName}; the screen shows:")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    /**
     * Walks the tree depth first and keeps only visible, non-blank TextView texts, which include
     * subclasses such as buttons; other views contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
