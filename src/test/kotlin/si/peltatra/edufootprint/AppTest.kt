/*
 * Base class for the screen tests. It starts the data server and Picasso's provider before each
 * test and stops the server after it. Tests build screens through launch, move on to screens that
 * a screen started through follow, and wait for background replies with until. School builds
 * expected models from the same data file the server serves.
 */
package si.peltatra.edufootprint

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.peltatra.edufootprint.model.School
import stubs.server.DataServer
import java.io.File
import java.time.Duration

/** Starts the app's screens as the system does, with the stand-in data server running. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A fresh server is created for each test in startHost, so no test sees another's server.
     */
    private lateinit var server: HttpServer

    @Before
    fun startHost() {
        server = DataServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "si.peltatra.edufootprint.com.squareup.picasso")
    }

    @After
    fun stopServer() = server.stop(0)

    /** Starts the screen with the Intent passed through a Parcel, so it gets its own extras. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T {
        // A round trip through a Parcel gives the screen its own Intent, with Parcelable extras
        // such as School rebuilt from bytes as they are between processes. Changes the screen
        // makes to them therefore never reach the test's objects.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The class name is set after unparcelling, which makes the Intent explicit for the app's
        // own package.
        val copy = Intent.CREATOR.createFromParcel(parcel).setClassName("si.peltatra.edufootprint", cls.name)
        parcel.recycle()
        return Robolectric.buildActivity(cls, copy).setup().get()
    }

    /** Starts the screen that [from] has just started, which must be of class [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        // If nothing was started, next is null and the assertion fails with the expected class
        // name.
        assertEquals(cls.name, next?.component?.className)
        return launch(cls, next)
    }

    /** Runs the main looper until [done] holds, e.g. once a reply from the server has been handled. */
    fun until(done: () -> Boolean) {
        // Waits up to ten seconds in steps of 10 ms. The real sleep gives background threads, such
        // as network calls, time to finish, and idleFor runs the work they posted to the main
        // thread.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        // After the deadline a still-false condition throws IllegalStateException with "timed
        // out".
        check(done()) { "timed out" }
    }

    /** The text of the TextView [id] inside [view]. */
    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A school of the data file, with its periods in the file's order. */
    fun school(id: Int): School {
        // The path is read relative to the working directory the tests run in.
        val schools = JSONObject(File("stubs/server/data.json").readText()).getJSONArray("schools")
        // first throws NoSuchElementException when no school has the id.
        val json = (0 until schools.length()).map { schools.getJSONObject(it) }.first { it.getInt("id") == id }
        return School(json).apply {
            val periods = json.getJSONArray("periods")
            // Periods are built as inner Period objects of this School from the school's own
            // entry, in file order.
            for (i in 0 until periods.length()) this.periods.add(Period(periods.getJSONObject(i)))
        }
    }
}
