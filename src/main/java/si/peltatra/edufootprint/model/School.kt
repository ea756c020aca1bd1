/*
 * Builds a school record from a JSON object, and for each of its periods turns four emission
 * categories (thermal, electric, paper, mobility) into per-student values, a score against a
 * maximum for each category, and a weighted total score. Period is an inner class, so its
 * per-student values divide by the enclosing school's students count. The periods list starts
 * empty, and allPeriodEduCalc averages whatever periods it holds. recalc updates one category from
 * a new per-student value and then recomputes eduSum. Construction reads string resources through
 * App's context, so that context must be available first.
 */
package si.peltatra.edufootprint.model

import android.util.Log
import si.peltatra.edufootprint.R
import si.peltatra.edufootprint.classes.App
import java.io.Serializable
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Each getInt or getString call throws a JSONException when its key is missing, so one absent
 * field fails the whole construction.
 */
class School(json: JSONObject): Serializable {
    companion object {
        val KEY = "school"
        val POSITION = "position"

        val NAME = "name"
        val PERIOD = "period"

        /**
         * These four constants are the type strings that recalc matches on.
         */
        val THERMAL = "thermal"
        val ELECTRIC = "electric"
        val PAPER = "paper"
        val MOBILITY = "mobility"
        val EMISSONS = "emissions"
        val ABSOLUTE = "absolute"
    }

    var pos = 0

    var id = json.getInt("id")

    var name = json.getString("name")
    var address = json.getString("address")

    var students = json.getInt("students")

    var surface = json.getString("surface")
    var yearOfConstruction = json.getInt("yearOfConstruction")

    var city = json.getString("city")
    var state = json.getString("state")

    var geo = listOf(json.getString("geoX"), json.getString("geoY"))

    /**
     * Always the primary-school string, whatever the JSON holds.
     */
    var typology = App.getContext().resources.getString(R.string.school_type_primary)
    var studentsRange = json.getString("studentsRange")
    var teachers = json.getInt("teachers")
    var image = "http://" + json.getString("image")

    /**
     * Property initializers run top to bottom, so this line must stay below every field it
     * formats.
     */
    var about = App.getContext().resources.getString(
            R.string.school_about,
            name, yearOfConstruction, surface, city, state, geo[0], geo[1],
            typology, students, studentsRange, teachers
    )
    var periods: MutableList<Period> = ArrayList()
    var selectedPeriod: Period? = null

    inner class Period(json: JSONObject): Serializable {
        /**
         * Any name containing "1" gives period 1, and every other name gives 2. The period picks
         * the date suffix and the base maxima below.
         */
        private val period = if (json.getString("name").contains("1")) 1 else 2

        val id = json.getInt("id")
        val dateTime = json.getString("date_time")
        /**
         * For example, "1th period" becomes "1st", followed by the period-1 date range.
         */
        val name = json.getString("name")
                .replace("1th period", "1st", true)
                .replace("2nd period", "2nd", true)
                .plus(if (period == 1) " (1.9.2017 - 31.1.2018)" else " (1.2.2018 - 31.8.2018)")


        //thermal

        var thermal_emissions = json.getString("thermal_emissions").toFloat()
        var thermal_absolute = json.getString("thermal_abs").toFloat()
        /**
         * This is emissions per unit of absolute quantity. recalc divides by it to rebuild the
         * absolute value, so this ratio stays fixed.
         */
        val thermal_factor = thermal_emissions / thermal_absolute

        val thermal_min = 0
        /**
         * A factor of 0.05 or less, or NaN (which fails the comparison), falls back to 0.258. For
         * example, period 1 with factor 0.2 gives 1600 × 0.258 = 412.8, which rounds to 413, while
         * factor 0.3 gives 480.
         */
        val thermal_max = (((if (period == 1) 1600 else 2659) *
                if (thermal_factor > 0.05) thermal_factor else 0.258f).roundToInt())

        var thermal_nm = thermal_emissions / students
        /**
         * This is 100 minus nm as a percentage of the maximum. For example, nm 100 with a maximum
         * of 400 gives 75, and an nm above the maximum gives a negative score.
         */
        var thermal_edu = 100F - (100F * thermal_nm) / thermal_max

        //electric

        var electric_emissions = json.getString("electric_emissions").toFloat()
        var electric_absolute = json.getString("electric_abs").toFloat()
        val electric_factor = electric_emissions / electric_absolute

        val electric_min = 0
        /**
         * A NaN factor (0/0) can't be rounded, so the fixed maxima are used instead, as for
         * mobility.
         */
        val electric_max = if (electric_factor.isNaN()) {
            if (period == 1) 376 else 719
        } else {
            (((if (period == 1) 376 else 719) * electric_factor).roundToInt())
        }

        var electric_nm = electric_emissions / students
        var electric_edu = 100F - (100F * electric_nm) / electric_max

        //paper

        var paper_emissions = json.getString("paper_emissions").toFloat()
        var paper_absolute = json.getString("paper_abs").toFloat()
        val paper_factor = paper_emissions / paper_absolute

        val paper_min = 0
        /**
         * The NaN fallbacks are the rounded base values. Otherwise the Double base times the Float
         * factor is rounded, so 2.22 × 1.5 = 3.33 gives 3.
         */
        val paper_max = if (paper_factor.isNaN()) {
            if (period == 1) 2 else 5
        } else {
            (((if (period == 1) 2.22 else 5.74) *
                    paper_factor).roundToInt())
        }

        var paper_nm = paper_emissions / students
        var paper_edu = 100F - (100F * paper_nm) / paper_max

        //mobility

        var mobility_emissions = json.getString("mobility_emissions").toFloat()
        var mobility_absolute = json.getString("mobility_abs").toFloat()
        val mobility_factor = mobility_emissions / mobility_absolute

        val mobility_min = 0
        val mobility_max = if (mobility_factor.isNaN()) {
            if (period == 1) 1835 else 1806
        } else {
            (((if (period == 1) 1835 else 1806) *
                    mobility_factor).roundToInt())
        }

        var mobility_nm = mobility_emissions / students
        var mobility_edu = 100F - (100F * mobility_nm) / mobility_max

        //COMBINATION OF FACTORS

        var total_nm = (thermal_nm + electric_nm + paper_nm + mobility_nm)
        /**
         * These four shares of total_nm add up to 1. recalc never reassigns them, so they keep
         * their construction-time values.
         */
        var weight_thermal = thermal_nm / total_nm
        var weight_electric = electric_nm / total_nm
        var weight_paper = paper_nm / total_nm
        var weight_mobility = mobility_nm / total_nm

        /**
         * A NaN sum (e.g. all emissions zero, so the weights are 0/0) can't be rounded and gives
         * 0, as recalc keeps the previous eduSum for one.
         */
        var eduSum = ((thermal_edu * weight_thermal)
                + (electric_edu * weight_electric)
                + (paper_edu * weight_paper)
                + (mobility_edu * weight_mobility)
                ).let { if (it.isNaN()) 0 else it.roundToInt() }

        /**
         * Nothing changes when value equals the current nm rounded. For example, with 200 students
         * and value 5, emissions become 1000 and nm becomes 5. The edu score is recomputed against
         * the unchanged maximum.
         */
        fun recalc(value: Int, type: String, up: Boolean) {

            when(type) {
                THERMAL -> if (value != thermal_nm.roundToInt()) {
                    thermal_emissions = students * value.toFloat()
                    thermal_nm = value.toFloat()
                    thermal_edu = 100F - (100F * thermal_nm) / thermal_max
                    // Dividing by the fixed factor keeps the emissions-to-absolute ratio the same
                    // as at construction.
                    thermal_absolute = (thermal_emissions / thermal_factor)
                }


                ELECTRIC -> if (value != electric_nm.roundToInt()) {
                    electric_emissions = students * value.toFloat()
                    electric_nm = value.toFloat()
                    electric_edu = 100F - (100F * electric_nm) / electric_max
                    electric_absolute = (electric_emissions / electric_factor)
                }

                PAPER ->  if (value != paper_nm.roundToInt()) {
                    paper_emissions = students * value.toFloat()
                    paper_nm = value.toFloat()
                    paper_edu = 100F - (100F * paper_nm) / paper_max
                    paper_absolute = (paper_emissions / paper_factor)
                }

                MOBILITY -> if (value != mobility_nm.roundToInt()) {
                    mobility_emissions = students * value.toFloat()
                    mobility_nm = value.toFloat()
                    mobility_edu = 100F - (100F * mobility_nm) / mobility_max
                    mobility_absolute = (mobility_emissions / mobility_factor)
                }

                else -> Log.d("School", "WTF? $value $type")
            }

            // Only the log uses this new total, because the weights are not rederived from it.
            total_nm = (thermal_nm + electric_nm + paper_nm + mobility_nm)

            Log.d("School", "NMs -> total $total_nm | " +
                    "thermal $thermal_nm | " +
                    "electric $electric_nm | " +
                    "paper $paper_nm | " +
                    "mobility $mobility_nm")

            val sum = ((thermal_edu * weight_thermal)
                    + (electric_edu * weight_electric)
                    + (paper_edu * weight_paper)
                    + (mobility_edu * weight_mobility))
            if (!sum.isNaN())
                eduSum = sum.roundToInt()
        }
    }

    /**
     * Integer division truncates, so 70 and 75 average to 72. An empty periods list leaves i at 0,
     * and the division then throws an ArithmeticException.
     */
    fun allPeriodEduCalc(): Int {
        var eduSum = 0
        var i = 0
        periods.forEach {
            eduSum += it.eduSum
            i++
        }
        return eduSum / i
    }
}
