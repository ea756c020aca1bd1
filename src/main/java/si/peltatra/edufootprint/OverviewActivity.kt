/*
 * Shows a school's CO2 footprint summary. onCreate reads a School from the launching intent and
 * fills an arc, a colour bar, labels and four read-only range bars (thermal, electric, paper,
 * mobility) from the school's selected period. It also loads the school's image. After the bars
 * are laid out, positionTriangles moves a marker above each bar. The school field is set once in
 * onCreate and read later by three click listeners, which pass it and the colour bar's current
 * colour to other screens. The options menu opens further screens without extras.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt
import si.peltatra.edufootprint.classes.ColorSeekBar
import si.peltatra.edufootprint.classes.SeekArc
import si.peltatra.edufootprint.model.School

class OverviewActivity : AppCompatActivity() {

    /**
     * Used only by the debug log in onOptionsItemSelected.
     */
    private val TAG = this::class.java.simpleName
    /**
     * Stays null until onCreate reads the intent extras. The click listeners read this field when
     * clicked, so without extras they send a null school.
     */
    private var school : School? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overview)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        title = ""
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.label_co2_footprint)


        val extras = intent.extras
        // On a new instance school is still null here, so only the extras check decides. The cast
        // below needs the School.KEY extra to be present and to hold a School.
        if (extras != null || school != null) {
            school = extras.getSerializable(School.KEY) as School

            // Every !! on selectedPeriod requires the School to carry a selected period; if it is
            // null, onCreate fails with an exception.
            findViewById<SeekArc>(R.id.arc).progress = school?.selectedPeriod!!.eduSum
            // The colour bar's colour is only meaningful after it has initialised. The listener
            // first moves the bar to eduSum, then copies the resulting colour to the arc, so the
            // arc and the bar show the same colour.
            findViewById<ColorSeekBar>(R.id.colorSeek).setOnInitDoneListener(object : ColorSeekBar.OnInitDoneListener {
                override fun done() {
                    findViewById<ColorSeekBar>(R.id.colorSeek).setColorBarPosition(school?.selectedPeriod!!.eduSum)
                    findViewById<SeekArc>(R.id.arc).progressColor = findViewById<ColorSeekBar>(R.id.colorSeek).color
                }
            })

            // Shows the rank with a trailing period, e.g. pos 3 becomes "3.".
            findViewById<TextView>(R.id.lblPosition).text = "${school?.pos}."
            // eduSum is passed twice: once to pick the plural form and once as the number that is
            // formatted into it.
            findViewById<TextView>(R.id.lblScore).text = resources.getQuantityString(R.plurals.val_edu_points, school?.selectedPeriod!!.eduSum, school?.selectedPeriod!!.eduSum)
            findViewById<TextView>(R.id.lblSchoolName).text = school?.name

            findViewById<TextView>(R.id.lblPopulation).text = resources.getQuantityString(R.plurals.overview_population, school?.students!!, school?.students!!)

            // The same drawable serves as placeholder and error image. Only a successful load
            // triggers the 300 ms scale animation to full size; on error the callback does
            // nothing.
            Picasso.get()
                    .load(school?.image)
                    .placeholder(R.drawable.os_ivan_skvarca)
                    .error(R.drawable.os_ivan_skvarca)
                    .into(findViewById<CircularImageView>(R.id.imgSchool), object : Callback {
                        override fun onSuccess() {
                            findViewById<CircularImageView>(R.id.imgSchool).animate()
                                    .setDuration(300)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .start()
                        }

                        override fun onError(e: Exception) {}
                    })

            // roundToInt rounds halves up, e.g. 42.5 becomes 43. The label and plural form use the
            // rounded value, while the range bar below receives the unrounded Float.
            val thermalRoundEdu = school?.selectedPeriod!!.thermal_edu.roundToInt()
            findViewById<TextView>(R.id.eduVal).text = resources.getQuantityString(R.plurals.val_edu_points, thermalRoundEdu, thermalRoundEdu)

            // apply() commits the start value. Disabling the bar makes it display-only, so the
            // user cannot drag it away from the school's value.
            findViewById<CrystalSeekbar>(R.id.rangeEdu).setMinStartValue(school?.selectedPeriod!!.thermal_edu).apply()
            findViewById<CrystalSeekbar>(R.id.rangeEdu).isEnabled = false

            // Emission and energy values are rounded to whole numbers before formatting.
            findViewById<TextView>(R.id.emission).text = getString(R.string.val_emission, school?.selectedPeriod!!.thermal_emissions.roundToInt())
            findViewById<TextView>(R.id.thermalEnergyVal).text = getString(R.string.val_energy, school?.selectedPeriod!!.thermal_absolute.roundToInt())

            val electricRoundEdu = school?.selectedPeriod!!.electric_edu.roundToInt()
            findViewById<TextView>(R.id.electricEduVal).text = resources.getQuantityString(R.plurals.val_edu_points, electricRoundEdu, electricRoundEdu)

            findViewById<CrystalSeekbar>(R.id.rangeEduElectric).setMinStartValue(school?.selectedPeriod!!.electric_edu).apply()
            findViewById<CrystalSeekbar>(R.id.rangeEduElectric).isEnabled = false

            findViewById<TextView>(R.id.emissionElectric).text = getString(R.string.val_emission, school?.selectedPeriod!!.electric_emissions.roundToInt())
            findViewById<TextView>(R.id.electricEnergyVal).text = getString(R.string.val_energy, school?.selectedPeriod!!.electric_absolute.roundToInt())

            val paperRoundEdu = school?.selectedPeriod!!.paper_edu.roundToInt()
            findViewById<TextView>(R.id.paperEduVal).text = resources.getQuantityString(R.plurals.val_edu_points, paperRoundEdu, paperRoundEdu)

            findViewById<CrystalSeekbar>(R.id.rangeEduPaper).setMinStartValue(school?.selectedPeriod!!.paper_edu).apply()
            findViewById<CrystalSeekbar>(R.id.rangeEduPaper).isEnabled = false

            findViewById<TextView>(R.id.emissionPaper).text = getString(R.string.val_emission, school?.selectedPeriod!!.paper_emissions.roundToInt())
            // Unlike the other absolute values, paper_absolute is passed to the format string as
            // it is, with no rounding.
            findViewById<TextView>(R.id.paperEnergyVal).text = getString(R.string.val_paper, school?.selectedPeriod!!.paper_absolute)

            val mobilityRoundEdu = school?.selectedPeriod!!.mobility_edu.roundToInt()
            findViewById<TextView>(R.id.mobilityEduVal).text = resources.getQuantityString(R.plurals.val_edu_points, mobilityRoundEdu, mobilityRoundEdu)

            findViewById<CrystalSeekbar>(R.id.rangeEduMobility).setMinStartValue(school?.selectedPeriod!!.mobility_edu).apply()
            findViewById<CrystalSeekbar>(R.id.rangeEduMobility).isEnabled = false

            findViewById<TextView>(R.id.emissionMobility).text = getString(R.string.val_emission, school?.selectedPeriod!!.mobility_emissions.roundToInt())
            findViewById<TextView>(R.id.mobilityEnergyVal).text = getString(R.string.val_mobility, school?.selectedPeriod!!.mobility_absolute.roundToInt())

            // Runs last, after the school field is set. The !! relies on the assignment above.
            positionTriangles(school!!)

        }



        // The tooltip button and the playClick area below start AdjustActivity with identical
        // extras. The colour is read at click time, so it reflects whatever the init listener set.
        findViewById<ImageButton>(R.id.btnTooltip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View ) {
                val intent = Intent(this@OverviewActivity, AdjustActivity::class.java)
                intent.putExtra(School.KEY, school)
                intent.putExtra("barColor", findViewById<ColorSeekBar>(R.id.colorSeek).color)
                this@OverviewActivity.startActivity(intent)

            }
        })

        // Tapping the school name opens SchoolInfoActivity with the same two extras.
        findViewById<TextView>(R.id.lblSchoolName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@OverviewActivity, SchoolInfoActivity::class.java)
                intent.putExtra(School.KEY, school)
                intent.putExtra("barColor", findViewById<ColorSeekBar>(R.id.colorSeek).color)
                this@OverviewActivity.startActivity(intent)

            }
        })

        findViewById<ConstraintLayout>(R.id.playClick).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@OverviewActivity, AdjustActivity::class.java)
                intent.putExtra(School.KEY, school)
                intent.putExtra("barColor", findViewById<ColorSeekBar>(R.id.colorSeek).color)
                this@OverviewActivity.startActivity(intent)

            }
        })

    }

    // Places each category's triangle marker above its bar at the category's edu percentage
    private fun positionTriangles(school: School) {
        // Declared outside the loop because each branch below assigns them. Every iteration
        // overwrites all three before they are used.
        var arrow: View? = null
        var seekItem: View? = null
        var perc: Int? = null
        val ARROW_WIDTH = 13f
        // Converts the 13 dp inset to pixels for the current screen, e.g. 26 px at density 2.0.
        val iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARROW_WIDTH, resources.displayMetrics)

        // Positions are set once the bars have been laid out (a view runs what it is posted after
        // its first layout); before layout, a view's left and right are both 0 and every marker
        // would land at the same spot.
        findViewById<View>(R.id.seekMobility).post(object : Runnable {
            override fun run() {
                // The order here does not matter: each constant selects its own marker, bar and
                // percentage.
                val list = listOf(School.THERMAL, School.ELECTRIC, School.PAPER, School.MOBILITY)
                for (s in list) {

                    // A constant matching no branch would keep the previous iteration's values.
                    // This list only contains the four handled constants.
                    if (s == School.THERMAL) {
                        arrow = findViewById<ImageView>(R.id.triangleThermal)
                        seekItem = findViewById<ColorSeekBar>(R.id.seekItem)
                        perc = school.selectedPeriod!!.thermal_edu.roundToInt()
                    } else if (s == School.ELECTRIC) {
                        arrow = findViewById<ImageView>(R.id.triangleElectric)
                        seekItem = findViewById<ColorSeekBar>(R.id.seekElectric)
                        perc = school.selectedPeriod!!.electric_edu.roundToInt()
                    } else if (s == School.PAPER) {
                        arrow = findViewById<ImageView>(R.id.trianglePaper)
                        seekItem = findViewById<ColorSeekBar>(R.id.seekPaper)
                        perc = school.selectedPeriod!!.paper_edu.roundToInt()
                    } else if (s == School.MOBILITY) {
                        arrow = findViewById<ImageView>(R.id.triangleMobility)
                        seekItem = findViewById<ColorSeekBar>(R.id.seekMobility)
                        perc = school.selectedPeriod!!.mobility_edu.roundToInt()
                    }


                    // The usable track is the bar's width minus one icon width at each end.
                    // Example: left 100, right 600 and iconWidth 26 give 548 px, and perc 50 gives
                    // 274. The Int multiplies a Float, so the result is a Float with no
                    // truncation.
                    val percentageDivision = perc!! * (seekItem!!.right - seekItem!!.left - iconWidth * 2) / 100
                    // Example continued: x = 100 + 26 + 274 = 400. With perc 0 the marker sits at
                    // left + iconWidth; with perc 100 it sits at right - iconWidth.
                    arrow!!.x = seekItem!!.left + iconWidth + percentageDivision

                }
            }
        })

    }


    /**
     * Inflates menu_main into the given menu. The return value is left to the superclass.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Search only writes a debug log. The menu screens are started without the school extra.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            android.R.id.home -> {
                // Handles the toolbar's back-arrow item, enabled in onCreate, like the system back
                // key.
                onBackPressed()
            }
            R.id.action_search -> {
                Log.d(TAG, "Search clicked")
            }
            R.id.action_schools -> {
                val intent = Intent(this, SchoolsActivity::class.java)
                startActivity(intent)
            }

            R.id.action_info_edu -> {
                val intent = Intent(this, InfoEduActivity::class.java)
                startActivity(intent)

            }
            R.id.action_info -> {
                val intent = Intent(this, InfoActivity::class.java)
                startActivity(intent)

            }

            R.id.action_tips -> {
                val intent = Intent(this, TipsActivity::class.java)
                startActivity(intent)

            }
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

}
