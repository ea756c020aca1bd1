/*
 * Shows and adjusts one emission category of a School's selected period (position 0 thermal, 1
 * electric, 2 paper, 3 mobility) as a page inside the AdjustActivity pager. newInstance packs the
 * School and position into arguments, onCreate unpacks them, onCreateView builds the page through
 * bind, and onResume lays a guide over the seek bar until the user dismisses it. Moving the seek
 * bar turns its position into a new CO2 value and reports it to the host through OnAdjustListener,
 * with its category and whether it rose. The host can then push a recalculated School back through
 * update, which refreshes the texts and recolours the read-only education bar against the School
 * first received.
 */
package si.peltatra.edufootprint.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_adjust.view.*

import kotlin.math.roundToInt

import si.peltatra.edufootprint.AdjustActivity
import si.peltatra.edufootprint.R
import si.peltatra.edufootprint.model.School

import smartdevelop.ir.eram.showcaseviewlib.GuideView

/**
 * A simple [Fragment] subclass.
 * Use the [AdjustFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AdjustFragment : Fragment() {

    /**
     * School currently shown; set from arguments in onCreate and replaced on every update call.
     */
    private var school: School? = null
    private var position: Int? = null
    /**
     * School as first received from arguments; update compares the current education points
     * against it to pick the bar colour.
     */
    private var original: School? = null

    /**
     * Root view kept so onResume and update can reach the widgets; null until onCreateView runs,
     * and update skips all view work while it is.
     */
    private var fragmentView: View? = null

    private var listener: OnAdjustListener? = null
    /**
     * Last CO2 value per category, seeded in bind from the period's emissions and overwritten on
     * each seek change, so the up flag always compares with the previous value of the same
     * category.
     */
    private var oldThermal = 0f
    private var oldElectric = 0f
    private var oldPaper = 0f
    private var oldMobil = 0f
    val TAG = AdjustFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both school and original refer to this same deserialized School until update
            // replaces school.
            school = it.getSerializable(School.KEY) as School
            original = school
            position = it.getInt(School.POSITION)
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is written only in onDismiss, so the guide reappears on every resume until the
        // user taps it away.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val guideShown = prefs.getBoolean("guideShownAlready", false)

        if (!guideShown) {
            GuideView.Builder(context)
                .setTitle(getString(R.string.info_play_edu))
                .setTitleTextSize(26)
                .setTitleTypeFace(ResourcesCompat.getFont(context!!, R.font.jura_semibold))
                .setContentText(getString(R.string.info_play_edu_overlay))
                .setContentTextSize(20)
                .setContentTypeFace(ResourcesCompat.getFont(context!!, R.font.jura_semibold))
                .setTargetView(fragmentView!!.seekItem)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(object : GuideView.GuideListener {
                    override fun onDismiss(view: View) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("guideShownAlready", true).apply()
                    }
                })
                .build().show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_adjust, container, false)
        // bind runs before fragmentView is set, so it works on the local view only.
        bind(view)
        fragmentView = view
        return view
    }

    /**
     * Picks the limits, texts and icons for the page's category, fills the labels, and wires the
     * buttons and both bars. Any other position falls back to a fixed 0..600 range with thermal
     * texts and seeds no old value.
     */
    private fun bind(view: View) {
        val min : Int
        val max :Int
        val title: String
        val edu: Int
        val absText: String
        val nm: Int

        when(position) {
            0 -> {
                min = school!!.selectedPeriod!!.thermal_min
                max = school!!.selectedPeriod!!.thermal_max
                title = getString(R.string.title_thermal_ps)
                nm = school!!.selectedPeriod!!.thermal_nm.roundToInt()
                edu = school!!.selectedPeriod!!.thermal_edu.roundToInt()
                // Per-student figure: the absolute value is rounded to a whole number first and
                // then divided by the student count.
                absText = getString(
                    R.string.val_energy,
                    school!!.selectedPeriod!!.thermal_absolute.roundToInt() / school!!.students)
                view.imgLow.setImageResource(R.drawable.ic_thermal_low)
                view.imgHigh.setImageResource(R.drawable.ic_thermal_high)
                oldThermal = school!!.selectedPeriod!!.thermal_emissions
            }
            1 -> {
                min = school!!.selectedPeriod!!.electric_min
                max = school!!.selectedPeriod!!.electric_max
                title = getString(R.string.title_electric_ps)
                nm = school!!.selectedPeriod!!.electric_nm.roundToInt()
                edu = school!!.selectedPeriod!!.electric_edu.roundToInt()
                absText = getString(
                    R.string.val_energy,
                    school!!.selectedPeriod!!.electric_absolute.roundToInt() / school!!.students)
                view.imgLow.setImageResource(R.drawable.ic_electric_low)
                view.imgHigh.setImageResource(R.drawable.ic_electric_high)
                oldElectric = school!!.selectedPeriod!!.electric_emissions
            }
            2 -> {
                min = school!!.selectedPeriod!!.paper_min
                max = school!!.selectedPeriod!!.paper_max
                title = getString(R.string.title_paper_ps)
                nm = school!!.selectedPeriod!!.paper_nm.roundToInt()
                edu = school!!.selectedPeriod!!.paper_edu.roundToInt()
                absText = getString(
                    R.string.val_paper,
                    school!!.selectedPeriod!!.paper_absolute / school!!.students)
                view.imgLow.setImageResource(R.drawable.ic_paper_low)
                view.imgHigh.setImageResource(R.drawable.ic_paper_high)
                oldPaper = school!!.selectedPeriod!!.paper_emissions
            }
            3 -> {
                min = school!!.selectedPeriod!!.mobility_min
                max = school!!.selectedPeriod!!.mobility_max
                title = getString(R.string.title_mobility_ps)
                nm = school!!.selectedPeriod!!.mobility_nm.roundToInt()
                edu = school!!.selectedPeriod!!.mobility_edu.roundToInt()
                absText = getString(
                    R.string.val_mobility,
                    school!!.selectedPeriod!!.mobility_absolute.roundToInt() / school!!.students)
                view.imgLow.setImageResource(R.drawable.ic_mobility_low)
                view.imgHigh.setImageResource(R.drawable.ic_mobility_high)
                oldMobil = school!!.selectedPeriod!!.mobility_emissions
            }
            else /* generic*/ -> {
                min = 0
                max = 600
                title = getString(R.string.title_thermal_ps)
                nm = school!!.selectedPeriod!!.thermal_nm.roundToInt()
                edu = school!!.selectedPeriod!!.thermal_edu.roundToInt()
                absText =  getString(
                    R.string.val_energy,
                    school!!.selectedPeriod!!.thermal_absolute.roundToInt() / school!!.students)
                view.imgLow.setImageResource(R.drawable.ic_thermal_low)
                view.imgHigh.setImageResource(R.drawable.ic_thermal_high)
            }
        }

        view.itemLabel.text = title
        // The plural form is chosen by edu, which also fills in the number.
        view.eduVal.text = resources.getQuantityString(R.plurals.val_edu_points, edu, edu)
        view.emission.text = getString(R.string.val_emission, nm)
        view.valAbs.text = absText
        positionTriangles(view)

        view.btnBack.setOnClickListener {
            setPagerItem()
        }
        view.btnNext.setOnClickListener {
            setPagerItem(true)
        }

        view.seekItem.maxPosition = max
        // The bar runs opposite to emissions: with min 0, max 600 and nm 150 the thumb starts at
        // 450. The listener applies the inverse, so position 450 maps back to 150.
        view.seekItem.colorBarPosition = max - nm - min

        view.seekItem.setOnColorChangeListener { value, _, _ ->
            val newCo2Val = max - min - value
            when (position) {
                0 -> {
                    // The old value is overwritten only after reporting, so the next change is
                    // compared with this one.
                    onAdjust(newCo2Val, School.THERMAL, newCo2Val > oldThermal)
                    oldThermal = newCo2Val.toFloat()
                }
                1 -> {
                    onAdjust(newCo2Val, School.ELECTRIC, newCo2Val > oldElectric)
                    oldElectric = newCo2Val.toFloat()
                }
                2 -> {
                    onAdjust(newCo2Val, School.PAPER, newCo2Val > oldPaper)
                    oldPaper = newCo2Val.toFloat()
                }
                3 -> {
                    onAdjust(newCo2Val, School.MOBILITY, newCo2Val > oldMobil)
                    oldMobil = newCo2Val.toFloat()
                }
                else -> Log.d(TAG, "seekItem colorChange inside unexpected case")

            }
        }

        view.rangeEdu.setMinStartValue(edu.toFloat())
        view.rangeEdu.apply()
        // The education bar only displays values; update moves and recolours it.
        view.rangeEdu.isEnabled = false
    }

    /**
     * Moves the host pager one page forward or back, wrapping between the first and last of four
     * pages (forward from 3 goes to 0, back from 0 goes to 3). The host must be an AdjustActivity
     * with a pager view.
     */
    private fun setPagerItem(up: Boolean = false) {
        val pager: ViewPager = (activity as AdjustActivity).findViewById(R.id.pager)
        val pos = when (up) {
            true -> when {
                pager.currentItem < 3 -> pager.currentItem + 1
                else -> 0
            }
            false -> when {
                pager.currentItem > 0 -> pager.currentItem - 1
                else -> 3
            }
        }
        pager.setCurrentItem(pos, true)
    }

    private fun positionTriangles(view: View) {
        val triangle = view.triangleEdu
        val eduRange = view.rangeEdu

        // Posted to the page, this runs once layout has assigned widths; before layout, right minus
        // left is 0 and every triangle would sit at the left edge.
        view.post {
            val edu = when(position) {
                0 -> school!!.selectedPeriod!!.thermal_edu.roundToInt()
                1 -> school!!.selectedPeriod!!.electric_edu.roundToInt()
                2 -> school!!.selectedPeriod!!.paper_edu.roundToInt()
                3 -> school!!.selectedPeriod!!.mobility_edu.roundToInt()
                else -> 0
            }

            val barLength: Int = eduRange.right - eduRange.left
            // Places the education marker at edu percent of the bar width: width 800, left 40 and
            // edu 25 give x = 240.
            triangle.x = ((barLength * edu) / 100 + eduRange.left).toFloat()
            Log.d(TAG, "ColorSeek thumbX: ${view.seekItem.thumbX}")
            val ml = view.seekItem.thumbX
            // The seek bar may not be laid out yet; retry once it has a thumb position
            if (ml == 0f) {
                Handler().postDelayed({
                    // The thumb position is read again after the delay; pages other than the first
                    // shift the marker by half the thumb offset.
                    view.triangle.x = (if (position!! > 0) view.seekItem.thumbX + view.seekItem.thumbXOffset / 2 else view.seekItem.thumbX)
                }, 200)
            }
            else {
                view.triangle.x = (if (position!! > 0) ml + view.seekItem.thumbXOffset / 2 else ml)
            }
        }
    }

    /**
     * Replaces the current School and, if the page is built, refreshes the texts and education bar
     * for category pos, which is passed in rather than taken from the position field. Any other
     * pos shows zero points and zero emissions and leaves the bar untouched.
     */
    fun update(s: School, pos: Int) {
        school = s
        if (fragmentView != null) {
            var edu: Int
            var nm: Int
            var originalEdu: Int
            when (pos) {
                0 -> {
                    originalEdu = original!!.selectedPeriod!!.thermal_edu.roundToInt()
                    edu = s.selectedPeriod!!.thermal_edu.roundToInt()
                    nm = s.selectedPeriod!!.thermal_emissions.roundToInt()
                    fragmentView!!.rangeEdu.setMinStartValue(school!!.selectedPeriod!!.thermal_edu)
                    fragmentView!!.valAbs.text = getString(
                        R.string.val_energy,
                        school!!.selectedPeriod!!.thermal_absolute.roundToInt() / school!!.students
                    )
                }
                1 -> {
                    originalEdu = original!!.selectedPeriod!!.electric_edu.roundToInt()
                    edu = school!!.selectedPeriod!!.electric_edu.roundToInt()
                    nm = s.selectedPeriod!!.electric_emissions.roundToInt()
                    fragmentView!!.rangeEdu.setMinStartValue(school!!.selectedPeriod!!.electric_edu)
                    fragmentView!!.valAbs.text = getString(
                        R.string.val_energy,
                        school!!.selectedPeriod!!.electric_absolute.roundToInt() / school!!.students
                    )
                }
                2 -> {
                    originalEdu =
                        original!!.selectedPeriod!!.paper_edu.roundToInt()
                    edu = school!!.selectedPeriod!!.paper_edu.roundToInt()
                    nm = s.selectedPeriod!!.paper_emissions.roundToInt()
                    fragmentView!!.rangeEdu.setMinStartValue(school!!.selectedPeriod!!.paper_edu)
                    fragmentView!!.valAbs.text = getString(
                        R.string.val_paper,
                        school!!.selectedPeriod!!.paper_absolute / school!!.students
                    )
                }
                3 -> {
                    originalEdu = original!!.selectedPeriod!!.mobility_edu.roundToInt()
                    edu = school!!.selectedPeriod!!.mobility_edu.roundToInt()
                    nm = s.selectedPeriod!!.mobility_emissions.roundToInt()
                    fragmentView!!.rangeEdu.setMinStartValue(school!!.selectedPeriod!!.mobility_edu)
                    fragmentView!!.valAbs.text = getString(
                        R.string.val_mobility,
                        school!!.selectedPeriod!!.mobility_absolute.roundToInt() / school!!.students)
                }
                else -> {
                    originalEdu = 0
                    edu = 0
                    nm = 0
                }
            }
            // Uses the plain val_edu string here, not the plural form that bind uses.
            fragmentView!!.eduVal.text = getString(R.string.val_edu, edu)
            // Here the emission figure is divided by the student count, while bind shows nm as it
            // is.
            fragmentView!!.emission.text = getString(R.string.val_emission,
                nm / school!!.students
            )

            fragmentView!!.rangeEdu.apply {
                // The colour shows the change against the School first received: equal is neutral,
                // more points is positive, fewer is negative.
                if (edu == originalEdu) {
                    setBarHighlightColor(Color.parseColor("#129861"))
                    setLeftThumbDrawable(R.drawable.slider_neutral)
                } else if (edu > originalEdu) {
                    setBarHighlightColor(Color.parseColor("#87D62C"))
                    setLeftThumbDrawable(R.drawable.slider_positive)
                } else {
                    setBarHighlightColor(Color.parseColor("#d62c2c"))
                    setLeftThumbDrawable(R.drawable.slider_negative)
                }
            }
            // apply commits the new start value, colour and thumb to the bar.
            fragmentView!!.rangeEdu.apply()
        }
    }



    /**
     * Forwards to the host; does nothing between onDetach and the next onAttach.
     */
    private fun onAdjust(newCo2Val: Int, type: String, up: Boolean) {
        listener?.onAdjust(newCo2Val, type, up)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnAdjustListener; any other host fails at attach time.
        if (context is OnAdjustListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnAdjustListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnAdjustListener {
        /**
         * newCo2Val is the CO2 value derived from the seek bar, type is one of the School category
         * keys, and up is true when the value exceeds the previous one for that category.
         */
        fun onAdjust(newCo2Val: Int, type: String, up: Boolean)
    }

    /**
     * Only place the fragment gets its School and position; onCreate reads the same keys back.
     */
    companion object {
        @JvmStatic
        fun newInstance(school: School, position: Int) =
            AdjustFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(School.KEY, school)
                    putInt(School.POSITION, position)
                }
            }
    }
}
