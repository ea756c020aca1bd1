/*
 * Tests the School model's score arithmetic on periods built from literal values, and also the
 * JSON iteration, network check and bottom dialog helpers. Expected numbers are fixed results of
 * the model's formula for the given inputs, compared per period name, because the two period names
 * lead to different maxima.
 */
package si.peltatra.edufootprint

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import si.peltatra.edufootprint.classes.App
import si.peltatra.edufootprint.helpers.isNetworkAvailable
import si.peltatra.edufootprint.helpers.iterator
import si.peltatra.edufootprint.helpers.showBottomDialog
import si.peltatra.edufootprint.model.School
import kotlin.math.roundToInt

class ModelTest : AppTest() {

    /**
     * A school of 100 pupils, used as the outer object of every Period built below.
     */
    private val school = School(JSONObject("""{"id":7,"name":"S","address":"A","students":100,"surface":"900",
        "yearOfConstruction":2000,"city":"C","state":"St","geoX":"1","geoY":"2","studentsRange":"50-150","teachers":9,"image":"h/i.png"}"""))

    /** A period of 100 pupils with the given emissions and absolute amounts per area. */
    private fun period(name: String, vararg values: Number) = school.Period(JSONObject().put("id", 1).put("date_time", "d").put("name", name).apply {
        // Values come in pairs per area in this order: the even index is the emissions and the odd
        // index the absolute amount, both stored as strings.
        listOf("thermal", "electric", "paper", "mobility").forEachIndexed { i, area ->
            put("${area}_emissions", values[2 * i].toString()).put("${area}_abs", values[2 * i + 1].toString())
        }
    })

    /**
     * Thermal 10000 and 50000, electric 5000 and 10000, paper 100 and 100, mobility 10000 and
     * 50000.
     */
    private val standard = arrayOf(10000, 50000, 5000, 10000, 100, 100, 10000, 50000)

    @Test
    fun scoresFollowTheFormulaPerPeriod() {
        // The stored image path gets an http scheme prefix.
        assertEquals("http://h/i.png", school.image)
        val first = period("1th period", *standard)
        // The raw name is replaced by a label for the period, which is checked for both names.
        assertEquals("1st (1.9.2017 - 31.1.2018)", first.name)
        // The same inputs give different maxima under the second name, so the name selects the
        // factors used.
        assertEquals(listOf(320, 188, 2, 367), listOf(first.thermal_max, first.electric_max, first.paper_max, first.mobility_max))
        assertEquals(68.75f, first.thermal_edu, 0.001f)
        assertEquals(50f, first.paper_edu, 0.001f)
        assertEquals(71, first.eduSum)
        val second = period("2nd period", *standard)
        assertEquals("2nd (1.2.2018 - 31.8.2018)", second.name)
        assertEquals(listOf(532, 360, 6, 361), listOf(second.thermal_max, second.electric_max, second.paper_max, second.mobility_max))
    }

    @Test
    fun smallOrUndefinedFactorsFallBack() {
        // No paper or mobility values and a very large electric amount: paper then scores the full
        // 100.
        val tiny = period("1th period", 10000, 1000000, 5000, 10000, 0, 0, 0, 0)
        assertEquals(413, tiny.thermal_max)
        assertEquals(listOf(2, 1835), listOf(tiny.paper_max, tiny.mobility_max))
        assertEquals(100f, tiny.paper_edu, 0f)
        assertEquals(listOf(5, 1806), period("2nd period", 10000, 50000, 5000, 10000, 0, 0, 0, 0).let { listOf(it.paper_max, it.mobility_max) })
        val noElectric = period("2nd period", 10000, 50000, 0, 0, 100, 100, 10000, 50000)
        // With electric emissions and amount both zero, the maximum comes out as 719 and the score
        // as 100.
        assertEquals(listOf(719, 100), listOf(noElectric.electric_max, noElectric.electric_edu.roundToInt()))
        // All-zero input gives a total score of 0.
        assertEquals(0, period("1th period", 0, 0, 0, 0, 0, 0, 0, 0).eduSum)
    }

    @Test
    fun recalcChangesOneAreaAndKeepsTheWeights() {
        val p = period("1th period", *standard)
        val weights = listOf(p.weight_thermal, p.weight_electric, p.weight_paper, p.weight_mobility)
        // Recalculating thermal at 100 reproduces the original emissions of 10000, so the score
        // stays 71.
        p.recalc(100, School.THERMAL, false)
        assertEquals(71, p.eduSum)
        assertEquals(10000f, p.thermal_emissions, 0f)
        // At 50 the emissions become 5000 and the absolute amount 25000, keeping the 1 to 5 ratio
        // of the inputs. The maximum stays 320, the area score rises from 68.75 to 84.375 and the
        // total from 71 to 77, while the weights do not change.
        p.recalc(50, School.THERMAL, false)
        assertEquals(5000f, p.thermal_emissions, 0f)
        assertEquals(25000f, p.thermal_absolute, 0.01f)
        assertEquals(320, p.thermal_max)
        assertEquals(84.375f, p.thermal_edu, 0.001f)
        assertEquals(201f, p.total_nm, 0.001f)
        assertEquals(weights, listOf(p.weight_thermal, p.weight_electric, p.weight_paper, p.weight_mobility))
        assertEquals(77, p.eduSum)
        // An unknown area name changes nothing.
        p.recalc(3, "other", true)
        assertEquals(77, p.eduSum)
    }

    @Test
    fun recalcLeavesTheScoreWhenTheSumIsUndefined() {
        // An electric amount of 1000000 against emissions of 100 gives an electric maximum of 0.
        val p = period("1th period", 10000, 50000, 100, 1000000, 100, 100, 10000, 50000)
        assertEquals(0, p.electric_max)
        val before = p.eduSum
        // Recalculating at 0 makes the electric score NaN, and the total keeps its previous value
        // instead of taking it in.
        p.recalc(0, School.ELECTRIC, false)
        assertTrue(p.electric_edu.isNaN())
        assertEquals(before, p.eduSum)
    }

    @Test
    fun allPeriodEduCalcIsTheIntegerAverage() {
        // With no periods the integer average divides by zero and throws.
        assertThrows(ArithmeticException::class.java) { school.allPeriodEduCalc() }
        school.periods.add(period("1th period", *standard).apply { eduSum = 71 })
        school.periods.add(period("2nd period", *standard).apply { eduSum = 40 })
        // 71 and 40 average to 55.5, and integer division truncates this to 55.
        assertEquals(55, school.allPeriodEduCalc())
    }

    @Test
    fun helpers() {
        // The iterator helper lets a for loop walk a JSONArray's objects in order.
        assertEquals(listOf(1, 2), JSONArray("""[{"a":1},{"a":2}]""").let { array -> mutableListOf<Int>().apply { for (o in array) add(o.getInt("a")) } })

        // The default connectivity reports a connection; a DISCONNECTED network info makes the
        // check false.
        assertTrue(isNetworkAvailable())
        val connectivity = shadowOf(App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertFalse(isNetworkAvailable())

        val activity = launch(TipsActivity::class.java)
        // A null hint hides the hint view, while an empty string still shows it.
        for ((hint, shown) in listOf(null to View.GONE, "" to View.VISIBLE)) {
            showBottomDialog(activity, "T", "M", hint)
            val hintView = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.infoHint)
            assertEquals(shown, hintView.visibility)
            assertEquals("M", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.infoMsg).text.toString())
        }
    }
}
