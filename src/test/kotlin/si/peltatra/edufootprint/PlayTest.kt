/*
 * Drives the overview and adjust screens for school 3's first period: values shown, marker
 * positions, the screens they open, and how dragging a bar changes the score. An oracle Period
 * built from the same file is recalculated alongside each drag, so the expected score comes from
 * the model rather than from fixed numbers. It also checks page wrap-around, the tooltip sheet and
 * the one-time guide remembered in shared preferences.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import si.peltatra.edufootprint.classes.ColorSeekBar
import si.peltatra.edufootprint.classes.SeekArc
import si.peltatra.edufootprint.model.School
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import kotlin.math.roundToInt

class PlayTest : AppTest() {

    private fun overview(): OverviewActivity {
        // pos is the rank shown as "3.", and the first period is the one displayed.
        val school = school(3).apply { pos = 3; selectedPeriod = periods[0] }
        return launch(OverviewActivity::class.java, Intent().putExtra(School.KEY, school))
    }

    private fun root(activity: android.app.Activity) = activity.window.decorView

    /**
     * Guide views are looked for only among the decor view's direct children.
     */
    private fun guides(adjust: AdjustActivity) = (root(adjust) as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<GuideView>() }

    private fun page(adjust: AdjustActivity, i: Int): View {
        val pager = adjust.findViewById<ViewPager>(R.id.pager)
        // instantiateItem gives the fragment the adapter holds for page i; its view must already
        // exist, or the !! throws.
        return (pager.adapter!!.instantiateItem(pager, i) as android.support.v4.app.Fragment).view!!
    }

    /** Drags the page's colour bar to [fraction] of its length and gives the position it took. */
    private fun drag(bar: ColorSeekBar, fraction: Float): Int {
        val t = SystemClock.uptimeMillis()
        // A single ACTION_DOWN is enough, since the bar sets its position on any touch. Because
        // the bar is inset by the thumb radius, the position taken is close to, but not exactly,
        // fraction times the maximum, so the position is read back instead of computed.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width * fraction, bar.height / 2f, 0))
        return bar.colorBarPosition
    }

    @Test
    fun overviewShowsThePeriodAndOpensSchoolInfoAndAdjust() {
        val overview = overview()
        // Half a second of looper time lets posted layout and animation work finish before values
        // are read.
        idle(500)
        val root = root(overview)
        val arc = overview.findViewById<SeekArc>(R.id.arc)
        val colorSeek = overview.findViewById<ColorSeekBar>(R.id.colorSeek)
        assertEquals(57, arc.progress)
        assertEquals(57, colorSeek.colorBarPosition)
        // The arc's colour is the colour bar's gradient colour at the same score, 57.
        assertEquals(colorSeek.color, arc.progressColor)
        assertEquals(listOf("3.", "57 edu points", "Primary School Riverside", "420 pupils"),
            listOf(R.id.lblPosition, R.id.lblScore, R.id.lblSchoolName, R.id.lblPopulation).map { text(root, it) })
        assertEquals(listOf("57 edu points", "63000 kg CO₂", "286364 kWh", "63 edu points", "462 kg CO₂", "385.0 kg", "336000 km"),
            listOf(R.id.eduVal, R.id.emission, R.id.thermalEnergyVal, R.id.paperEduVal, R.id.emissionPaper, R.id.paperEnergyVal, R.id.mobilityEnergyVal).map { text(root, it) })
        // Waits until the school image loaded in the background is shown at 64 pixels wide.
        until { (overview.findViewById<ImageView>(R.id.imgSchool).drawable as BitmapDrawable).bitmap.width == 64 }

        val icon = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, overview.resources.displayMetrics)
        for ((marker, bar, perc) in listOf(Triple(R.id.triangleThermal, R.id.seekItem, 57), Triple(R.id.trianglePaper, R.id.seekPaper, 63))) {
            val seek = overview.findViewById<View>(bar)
            // Each marker sits past the bar's left edge by one icon width, plus its percentage of
            // the bar width less two icon widths: a bar at left 0 and 326 wide with a 13 px icon
            // puts 57 at 13 + 57 * 300 / 100 = 184.
            assertEquals(seek.left + icon + perc * (seek.width - icon * 2) / 100, overview.findViewById<View>(marker).x, 0.01f)
        }

        overview.findViewById<View>(R.id.lblSchoolName).performClick()
        val info = follow(overview, SchoolInfoActivity::class.java)
        val infoArc = info.findViewById<SeekArc>(R.id.arc)
        assertEquals(57, infoArc.progress)
        assertEquals(colorSeek.color, infoArc.progressColor)
        assertEquals(listOf("3.", "Primary School Riverside", "Riverside 12, 1000 Ljubljana", "420 pupils", "5200 m²",
            "Primary School Riverside was built in 1974 and has 5200 m² of floor space. It is in Ljubljana, Slovenia " +
                "(46.0569, 14.5058). This primary school has 420 pupils (range 400-500) and 38 teachers."),
            listOf(R.id.lblPosition, R.id.lblSchoolName, R.id.lblAddress, R.id.lblStudents, R.id.lblSurface, R.id.lblAboutText).map { text(root(info), it) })

        // The tooltip button and the play area both open the adjust screen, passing the colour
        // bar's colour as barColor.
        for (opener in listOf(R.id.btnTooltip, R.id.playClick)) {
            overview.findViewById<View>(opener).performClick()
            val adjust = follow(overview, AdjustActivity::class.java)
            assertEquals(colorSeek.color, adjust.intent.getIntExtra("barColor", 0))
            assertEquals("57 edu points", text(root(adjust), R.id.lblScore))
        }
    }

    @Test
    fun movingTheBarsRecalculatesTheScore() {
        val overview = overview()
        idle(500)
        overview.findViewById<View>(R.id.playClick).performClick()
        val adjust = follow(overview, AdjustActivity::class.java)
        idle(500)
        // A separately built copy of the same period serves as the oracle; it starts at the
        // screen's values and is recalculated with each drag.
        val oracle = school(3).periods[0]
        val root = root(adjust)
        assertEquals(listOf("3.", "57 edu points", "Primary School Riverside", "420 pupils", adjust.getString(R.string.title_thermal)),
            listOf(R.id.lblPosition2, R.id.lblScore, R.id.lblSchoolName, R.id.lblStudents, R.id.toolbarTitle).map { text(root, it) })
        // The score difference stays hidden until a bar is moved.
        assertEquals(View.INVISIBLE, adjust.findViewById<View>(R.id.lblSubScore).visibility)
        val colorSeek2 = adjust.findViewById<ColorSeekBar>(R.id.colorSeek2)
        adjust.findViewById<View>(R.id.lyName).performClick()
        assertEquals(overview.findViewById<ColorSeekBar>(R.id.colorSeek).color, follow(adjust, SchoolInfoActivity::class.java).findViewById<SeekArc>(R.id.arc).progressColor)

        val thermal = page(adjust, 0)
        // The thermal bar sits at the maximum minus the emission value of 150, so lower emissions
        // place the thumb further right.
        assertEquals(oracle.thermal_max - 150, thermal.findViewById<ColorSeekBar>(R.id.seekItem).colorBarPosition)
        assertEquals(listOf("57 edu points", adjust.getString(R.string.val_emission, 150), "681 kWh"),
            listOf(R.id.eduVal, R.id.emission, R.id.valAbs).map { text(thermal, it) })
        val moved = drag(thermal.findViewById(R.id.seekItem), 0.9f)
        // The screen is expected to recalculate with the maximum minus the dragged position.
        oracle.recalc(oracle.thermal_max - moved, School.THERMAL, false)
        assertTrue(oracle.eduSum > 57)
        assertEquals("${oracle.eduSum} edu points", text(root, R.id.lblScore))
        // A gain is shown with a plus sign and "edu".
        assertEquals("+${oracle.eduSum - 57} edu", text(root, R.id.lblSubScore))
        assertEquals(View.VISIBLE, adjust.findViewById<View>(R.id.lblSubScore).visibility)
        assertEquals(oracle.eduSum, adjust.findViewById<SeekArc>(R.id.arc).progress)
        // The second colour bar and the arc both follow the new score, and the arc takes that
        // bar's colour.
        assertEquals(oracle.eduSum, colorSeek2.colorBarPosition)
        assertEquals(colorSeek2.color, adjust.findViewById<SeekArc>(R.id.arc).progressColor)
        adjust.findViewById<View>(R.id.lyName).performClick()
        // A school info screen opened after the change shows the new colour, not the overview's.
        assertEquals(colorSeek2.color, follow(adjust, SchoolInfoActivity::class.java).findViewById<SeekArc>(R.id.arc).progressColor)
        assertEquals("${oracle.thermal_edu.roundToInt()} edu", text(thermal, R.id.eduVal))
        assertEquals(adjust.getString(R.string.val_emission, oracle.thermal_max - moved), text(thermal, R.id.emission))

        thermal.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(adjust.getString(R.string.title_electric), text(root, R.id.toolbarTitle))
        val electric = page(adjust, 1)
        // Dragging near the left end means high electric emissions, so the total may fall; the
        // expected label below picks its sign from the oracle.
        val lower = drag(electric.findViewById(R.id.seekItem), 0.05f)
        oracle.recalc(oracle.electric_max - lower, School.ELECTRIC, true)
        assertEquals("${oracle.eduSum} edu points", text(root, R.id.lblScore))
        assertEquals(if (oracle.eduSum > 57) "+${oracle.eduSum - 57} edu" else "${oracle.eduSum - 57} edu", text(root, R.id.lblSubScore))
    }

    @Test
    fun pagesWrapAroundAndTheTooltipShowsThePagesHint() {
        val adjust = launch(AdjustActivity::class.java, Intent().putExtra(School.KEY, school(3).apply { selectedPeriod = periods[0] }).putExtra("barColor", 0))
        idle(500)
        val pager = adjust.findViewById<ViewPager>(R.id.pager)
        // Back on the first page wraps to the last page, index 3, and Next on the last page wraps
        // to 0.
        page(adjust, 0).findViewById<View>(R.id.btnBack).performClick()
        assertEquals(3, pager.currentItem)
        assertEquals(adjust.getString(R.string.title_mobility), text(root(adjust), R.id.toolbarTitle))
        adjust.findViewById<View>(R.id.btnTooltip).performClick()
        // The sheet shows the title, message and hint of the current page, the mobility page.
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf(R.string.title_mobility, R.string.hint_mobility_msg, R.string.hint_mobility_hint).map { adjust.getString(it) },
            listOf(R.id.infoTitle, R.id.infoMsg, R.id.infoHint).map { sheet.findViewById<TextView>(it).text.toString() })
        page(adjust, 3).findViewById<View>(R.id.btnNext).performClick()
        assertEquals(0, pager.currentItem)

        adjust.findViewById<View>(R.id.lyName).performClick()
        val info = follow(adjust, SchoolInfoActivity::class.java)
        assertEquals("Primary School Riverside", text(root(info), R.id.lblSchoolName))
    }

    @Test
    fun theGuideShowsUntilItIsDismissed() {
        // School 1's second period is used here; the guide flag starts unset in the fresh
        // preferences.
        val intent = Intent().putExtra(School.KEY, school(1).apply { selectedPeriod = periods[1] })
        val first = launch(AdjustActivity::class.java, intent)
        idle(100)
        val shown = guides(first)
        assertTrue(shown.isNotEmpty())
        val prefs = PreferenceManager.getDefaultSharedPreferences(first)
        assertTrue(!prefs.getBoolean("guideShownAlready", false))
        for (guide in shown) {
            val t = SystemClock.uptimeMillis()
            // Touching each guide dismisses it. Afterwards none remain, the flag is stored, and a
            // new adjust screen shows none.
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        }
        assertTrue(guides(first).isEmpty())
        assertTrue(prefs.getBoolean("guideShownAlready", false))
        assertTrue(guides(launch(AdjustActivity::class.java, intent)).isEmpty())
    }
}
