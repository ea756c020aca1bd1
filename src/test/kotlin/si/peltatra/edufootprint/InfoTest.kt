/*
 * Checks that the info screen's partner logos and links open their sites as ACTION_VIEW Intents.
 * It also checks that the menu entries of the info and periods screens start the intended screens,
 * and that the up button finishes each screen.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import si.peltatra.edufootprint.classes.FixedGridView
import si.peltatra.edufootprint.model.School

class InfoTest : AppTest() {

    @Test
    fun logosAndLinksOpenTheirSites() {
        val info = launch(InfoActivity::class.java)
        assertEquals(info.getString(R.string.info_label), info.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val grid = info.findViewById<FixedGridView>(R.id.gridPartners)
        // Eight partner cells are expected; FixedGridView's full-height measuring makes all of
        // them laid-out children that getChildAt can reach.
        assertEquals(8, grid.childCount)
        // Only the first and sixth cells are checked, each against its own site.
        for ((position, site) in listOf(0 to "http://www.partner-a.example", 5 to "http://www.partner-f.example")) {
            grid.getChildAt(position).findViewById<ImageView>(R.id.imgPartner).performClick()
            val opened = shadowOf(info).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(site, opened.dataString)
        }
        info.findViewById<View>(R.id.lnkInterreg).performClick()
        assertEquals("https://project-portal.example/", shadowOf(info).nextStartedActivity.dataString)
    }

    @Test
    fun menuEntriesOpenTheirScreensAndUpGoesBack() {
        val info = launch(InfoActivity::class.java)
        shadowOf(info).clickMenuItem(R.id.action_tips)
        assertEquals(TipsActivity::class.java.name, shadowOf(info).nextStartedActivity.component?.className)
        // The periods screen needs a School extra; school 2 is used here.
        val periods = launch(PeriodsActivity::class.java, Intent().putExtra(School.KEY, school(2)))
        shadowOf(periods).clickMenuItem(R.id.action_schools)
        assertEquals(SchoolsActivity::class.java.name, shadowOf(periods).nextStartedActivity.component?.className)
        shadowOf(periods).clickMenuItem(R.id.action_info)
        assertEquals(InfoActivity::class.java.name, shadowOf(periods).nextStartedActivity.component?.className)
        // The overview screen reads the selected period, so school 3 is given its first one.
        val overview = launch(OverviewActivity::class.java, Intent().putExtra(School.KEY, school(3).apply { selectedPeriod = this.periods[0] }))
        for (screen in listOf(info, launch(SchoolsActivity::class.java), periods, overview)) {
            // android.R.id.home is the up button's item id, and each screen must finish on it.
            shadowOf(screen).clickMenuItem(android.R.id.home)
            assertTrue(screen.isFinishing)
        }
    }
}
