/*
 * Robolectric tests of the app's first screens. They check that the splash counts its progress up
 * to 100 and hands over to MainActivity, and that each of MainActivity's buttons and menu entries
 * starts its own screen. They also check that InfoEduActivity and TipsActivity show their toolbar
 * titles and finish on Up. Activities are launched through AppTest's launch, and started intents
 * are read from Robolectric shadows.
 */
package si.peltatra.edufootprint

import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun splashCountsToHundredAndHandsOverToMain() {
        val splash = launch(SplashActivity::class.java)
        val label = splash.findViewById<TextView>(R.id.lblProgress)
        idle(600)
        // Partway through, the label must already read a number followed by " %" but not yet 100,
        // so a count that stalls at its first text or jumps straight to the end fails; the label
        // text doubles as the failure message.
        assertTrue(label.text.toString(), label.text.matches(Regex("\\d+ %")) && label.text != "100 %")
        // Nothing may be started before the count completes.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        idle(2000)
        assertEquals("100 %", label.text.toString())
        assertEquals(100, splash.findViewById<ProgressBar>(R.id.progressBar).progress)
        // Reaching 100 is not enough: the splash must also have called finish.
        assertTrue(splash.isFinishing)
        follow(splash, MainActivity::class.java)
    }

    @Test
    fun mainButtonsAndMenuOpenTheirScreens() {
        val main = launch(MainActivity::class.java)
        val screens = mapOf(
            R.id.btnSchools to SchoolsActivity::class.java, R.id.btnEdu to InfoEduActivity::class.java,
            R.id.btnInfo to InfoActivity::class.java, R.id.btnTips to TipsActivity::class.java)
        for ((button, screen) in screens) {
            main.findViewById<TextView>(button).performClick()
            // nextStartedActivity takes the oldest recorded intent off the queue, so each click is
            // checked against its own intent and none carries into the next iteration.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        val entries = mapOf(
            R.id.action_schools to SchoolsActivity::class.java, R.id.action_info_edu to InfoEduActivity::class.java,
            R.id.action_info to InfoActivity::class.java, R.id.action_tips to TipsActivity::class.java)
        for ((entry, screen) in entries) {
            shadowOf(main).clickMenuItem(entry)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        shadowOf(main).clickMenuItem(R.id.action_search)
        // The four menu intents above have all been taken, so a null here means search started
        // nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun eduInfoAndTipsShowTheirTitlesAndUpGoesBack() {
        // Both screens use the same toolbarTitle id, so one loop checks each against its own
        // string resource.
        for ((screen, title) in listOf(InfoEduActivity::class.java to R.string.action_edu, TipsActivity::class.java to R.string.tips_label)) {
            val activity = launch(screen)
            assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
            // android.R.id.home is the id Android gives the toolbar's Up item.
            shadowOf(activity).clickMenuItem(android.R.id.home)
            assertTrue(activity.isFinishing)
        }
    }
}
