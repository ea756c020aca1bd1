/*
 * Shows one school's educational score and lets the user change it across four swipeable pages:
 * thermal, electric, paper and mobility. The school comes from the launching intent and is kept in
 * `school`. Each page's `AdjustFragment` reports changes back through `onAdjust`. `onAdjust`
 * recalculates the selected period, redraws the arc, seek bar and score labels, and refreshes only
 * the page whose type changed. `originalEdu` and `previousEdu` record the score on entry and after
 * each adjustment.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_adjust.*

import si.peltatra.edufootprint.fragments.AdjustFragment
import si.peltatra.edufootprint.helpers.showBottomDialog
import si.peltatra.edufootprint.model.School

class AdjustActivity : AppCompatActivity(), AdjustFragment.OnAdjustListener {
    private val TAG = AdjustActivity::class.java.simpleName

    var oldEdu: Int = -1
    var oldCo2: Float = -1.0f
    /**
     * Filled from the intent extras in `onCreate`. `onAdjust` changes its `selectedPeriod` in
     * place, and this same object is handed to `SchoolInfoActivity`.
     */
    var school: School? = null
    /**
     * Holds the `eduSum` after the most recent adjustment. `onCreate` seeds it, and the end of
     * every `onAdjust` overwrites it.
     */
    var previousEdu: Int = -1
    /**
     * Holds the `eduSum` when the screen opened, the baseline for the signed difference in
     * `lblSubScore`. For example, 40 on entry and 47 now shows a difference of 7.
     */
    var originalEdu: Int = 0

    private var adjustAdapter: AdjustmentsAdapter? = null


    /**
     * Page positions 0 to 3 stand for thermal, electric, paper and mobility. That mapping is
     * repeated in the page titles, the tooltip and `onAdjust`, so all of them must change
     * together.
     */
    private class AdjustmentsAdapter(fm: FragmentManager, val school: School): FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return AdjustFragment.newInstance(school, position)
        }
        // Update children views after change in Co2
        fun update(s: School, type: String) {
            when (type) {
                School.THERMAL -> {
                    (getItem(0) as AdjustFragment).update(s, 0)
                }
                School.ELECTRIC -> {
                    (getItem(1) as AdjustFragment).update(s, 1)
                }
                School.PAPER -> {
                    (getItem(2) as AdjustFragment).update(s, 2)
                }
                School.MOBILITY -> {
                    (getItem(3) as AdjustFragment).update(s, 3)
                }
            }
        }

        /**
         * This fixed count has to match the four position cases handled elsewhere in this class.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        title = ""
        toolbarTitle.text = getString(R.string.title_thermal)
        // Get bundle, set views
        val extras = this.intent.extras
        extras?.let {
            // Precondition: the extras must hold a `School` under `School.KEY` with a non-null
            // `selectedPeriod`. Otherwise the `!!` calls below throw.
            school = extras.get(School.KEY) as School
            originalEdu = school!!.selectedPeriod!!.eduSum
            lblPosition2.text = "" + school?.pos + '.'
            arc.progressColor = extras.getInt("barColor")

            arc.progress = school!!.selectedPeriod!!.eduSum
            colorSeek2.colorBarPosition = school!!.selectedPeriod!!.eduSum
            // `eduSum` is passed twice: once to choose the plural form and once as the format
            // argument that is printed.
            lblScore.text = resources.getQuantityString(R.plurals.val_edu_points, school!!.selectedPeriod!!.eduSum, school!!.selectedPeriod!!.eduSum)
            lblSchoolName.text = school?.name
            // The student count likewise chooses the plural form and fills the number.
            lblStudents.text = resources.getQuantityString(R.plurals.overview_population, school!!.students, school?.students)
            previousEdu = school!!.selectedPeriod!!.eduSum
            // Picasso loads the image asynchronously and shows the bundled drawable while loading
            // or on failure. On success it animates the view's scale to 1 over 300 ms.
            Picasso.get()
                    .load(school?.image)
                    .placeholder(R.drawable.os_ivan_skvarca)
                    .error(R.drawable.os_ivan_skvarca)
                    .into(imgSchool2, object : Callback {
                        override fun onSuccess() {
                            imgSchool2.animate().setDuration(300).scaleX(1f).scaleY(1f).start()
                        }

                        override fun onError(e: Exception) {

                        }
                    })
        }

        val s = this.intent.extras.get(School.KEY) as School
        // With four pages, a limit of 4 keeps every page's fragment alive. `instantiateItem` in
        // `onAdjust` can then return the live fragment rather than a fresh one.
        pager.offscreenPageLimit = 4
        adjustAdapter = AdjustmentsAdapter(supportFragmentManager, s)
        pager.adapter = adjustAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Keeps the toolbar title in step with the visible page, using the same
            // position-to-type order as the adapter.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        toolbarTitle.text = getString(R.string.title_thermal)
                    }
                    1 -> {
                        toolbarTitle.text = getString(R.string.title_electric)
                    }
                    2 -> {
                        toolbarTitle.text = getString(R.string.title_paper)
                    }
                    3 -> {
                        toolbarTitle.text = getString(R.string.title_mobility)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        // Tapping the name opens `SchoolInfoActivity` with the school as currently adjusted, plus
        // the seek bar's current colour for that score.
        lyName.setOnClickListener {
            val i = Intent(this@AdjustActivity, SchoolInfoActivity::class.java)
            i.putExtra(School.KEY, school)
            i.putExtra("barColor", colorSeek2.color)
            startActivity(i)
        }
        // The tooltip content depends on the page showing at the moment of the tap.
        btnTooltip.setOnClickListener {
            when (pager.currentItem) {
                0 -> {
                    showBottomDialog(this@AdjustActivity, getString(R.string.title_thermal), getString(R.string.hint_thermal_msg), getString(R.string.hint_thermal_hint))
                }
                1 -> {
                    showBottomDialog(this@AdjustActivity, getString(R.string.title_electric), getString(R.string.hint_electric_msg), getString(R.string.hint_electric_hint))
                }
                2 -> {
                    showBottomDialog(this@AdjustActivity, getString(R.string.title_paper), getString(R.string.hint_paper_msg), getString(R.string.hint_paper_hint))
                }
                3 -> {
                    showBottomDialog(this@AdjustActivity, getString(R.string.title_mobility), getString(R.string.hint_mobility_msg), getString(R.string.hint_mobility_hint))
                }
            }
        }
    }

    // Receive adjustments
    override fun onAdjust(newCo2Val: Int, type: String, up: Boolean) {
        // `recalc` updates `selectedPeriod` from the new value, its type and the direction of
        // change. Every label below reads the recalculated `eduSum`. At the end, only the fragment
        // matching `type` is refreshed, via `instantiateItem`.
        school!!.selectedPeriod!!.recalc(newCo2Val, type, up)

        if (up && previousEdu < school!!.selectedPeriod!!.eduSum) {
        } else if (!up && previousEdu > school!!.selectedPeriod!!.eduSum) {
        }
        lblScore.text = resources.getQuantityString(R.plurals.val_edu_points, school!!.selectedPeriod!!.eduSum, school!!.selectedPeriod!!.eduSum)
        // The seek bar position is set first so its colour matches the new score. The arc then
        // copies that colour; reversing these lines would paint the arc with the previous score's
        // colour.
        colorSeek2.colorBarPosition = school!!.selectedPeriod!!.eduSum
        arc.progressColor = colorSeek2.color
        arc.progress = school!!.selectedPeriod!!.eduSum
        // Stored so the next adjustment can compare against this score.
        previousEdu = school!!.selectedPeriod!!.eduSum
        if (school!!.selectedPeriod!!.eduSum != originalEdu) {
            // Positive and negative differences use different strings. For example, 47 against 40
            // gives 7 through `val_edu_diff_pos`, and 35 against 40 gives -5 through `val_edu`.
            val diff = school!!.selectedPeriod!!.eduSum - originalEdu
            lblSubScore.text = if (diff > 0) getString(R.string.val_edu_diff_pos, diff) else getString(R.string.val_edu, diff)
            lblSubScore.visibility = View.VISIBLE
        } else {
            // A score equal to the original hides the label but keeps its space in the layout.
            lblSubScore.visibility = View.INVISIBLE
        }
        // Update views
        if (type == School.THERMAL) {
            (adjustAdapter!!.instantiateItem(pager, 0) as AdjustFragment).update(school!!, 0)
        } else if (type == School.ELECTRIC) {
            (adjustAdapter!!.instantiateItem(pager, 1) as AdjustFragment).update(school!!, 1)
        } else if (type == School.PAPER) {
            (adjustAdapter!!.instantiateItem(pager, 2) as AdjustFragment).update(school!!, 2)
        } else if (type == School.MOBILITY) {
            (adjustAdapter!!.instantiateItem(pager, 3) as AdjustFragment).update(school!!, 3)
        }
    }

    /**
     * Home acts as back and search only logs. The other entries start their activities. Every case
     * still falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_search->{
                Log.d(TAG, "Search clicked")
            }
            R.id.action_schools->{
                startActivity(Intent(this, SchoolsActivity::class.java))
            }
            R.id.action_info_edu->{
                startActivity(Intent(this, InfoEduActivity::class.java))
            }
            R.id.action_info-> {
                startActivity(Intent(this, InfoActivity::class.java))
            }
            R.id.action_tips-> {
                startActivity(Intent(this, TipsActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The main menu is inflated into the menu passed in by the framework.
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
