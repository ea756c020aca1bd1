/*
 * Shows one school's periods, fetched from the server and listed with their edu totals. onCreate
 * reads the School from the launch extras, titles the toolbar, and either sends the request or
 * shows the network error label. The response callback parses each item into school.periods, sorts
 * them by eduSum from highest to lowest, and hands the same School to PeriodsAdapter. Views are
 * revealed by scale animations while the progress indicator shrinks away. Tapping a row stores
 * that period as selectedPeriod on the shared School and opens OverviewActivity with it.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson

import kotlinx.android.synthetic.main.activity_periods.*
import kotlinx.android.synthetic.main.item_school.view.*

import si.peltatra.edufootprint.helpers.Globals
import si.peltatra.edufootprint.helpers.isNetworkAvailable
import si.peltatra.edufootprint.model.School

class PeriodsActivity : AppCompatActivity() {
    val TAG = this.javaClass.simpleName
    /**
     * Set only from the launch extras in onCreate, so it stays null when the activity starts
     * without extras.
     */
    var school: School? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_periods)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        title = ""
        recyclerPeriods.layoutManager = LinearLayoutManager(this@PeriodsActivity)

        // Without extras no request is sent and no label is revealed.
        intent.extras?.let {
            school = it.getSerializable(School.KEY) as School

            toolbarTitle.text = school?.name

            if (isNetworkAvailable())
                getSchoolPeriods(school!!)
            else {
                lblEmpty.text = getString(R.string.error_network)
                // Grows the label to full height over 300 ms and shrinks the progress indicator to
                // nothing on both axes; the same pair of animations ends every path that has no
                // list to show.
                lblEmpty.animate().setDuration(300).scaleY(1f).start()
                progressPeriods.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        school?.let {

        }
    }

    private fun getSchoolPeriods(school: School) {
        Log.d(TAG, "getSchoolPeriods start")
        // Posts the request type and the school id as form parameters; every screen update happens
        // inside the callback, once the reply arrives.
        Fuel.post(Globals.URL_GET_DATA,
            listOf(
                "type" to "get_school_data",
                "id" to school.id
            ))
            .responseJson { _, _, result ->
                result.fold({ data ->
                    Log.d(TAG, "Data ${data.content}")
                }, { error->
                    Log.d(TAG, "JSON data: ${error.localizedMessage}")
                })

                // A failed request (no reply, an error status, no JSON) shows the error label.
                val json = result.component1()?.obj()
                if (json == null) {
                    lblEmpty.text = getString(R.string.error_request)
                    lblEmpty.animate().setDuration(300).scaleY(1f).start()
                    progressPeriods.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
                    return@responseJson
                }
                // is_ok decides between filling the list and showing the server's msg text in a
                // dialog.
                val isOk = json.getBoolean("is_ok")

                if (isOk) {
                    val periods = json.getJSONArray("items")
                    Log.d(TAG, "Periods #: ${periods.length()}")

                    for (i in 0 until periods.length()) {
                        val p = periods.getJSONObject(i)
                        // Each JSON item becomes a School.Period appended to the School's own
                        // list, the same list the adapter will read.
                        school.periods.add(school.Period(p))
                    }

                    // For example, eduSum values 12, 40 and 25 end up in the order 40, 25, 12, so
                    // the highest total is the first row.
                    school.periods.sortByDescending { it.eduSum }

                    // The adapter holds the School itself and reads school.periods for both the
                    // row count and each row.
                    recyclerPeriods.adapter = PeriodsAdapter(school)

                    // An empty items array reveals the empty label instead of the list.
                    if (school.periods.size > 0)
                        recyclerPeriods.animate().setDuration(300).scaleY(1f).start()
                    else
                        lblEmpty.animate().setDuration(300).scaleY(1f).start()
                    progressPeriods.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
                } else {
                    // The dialog cannot be cancelled, so only OK closes it, and OK also leaves the
                    // screen through onBackPressed.
                    AlertDialog.Builder(this@PeriodsActivity)
                        .setCancelable(false)
                        .setTitle(getString(R.string.error_request))
                        .setMessage(json.getString("msg"))
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            onBackPressed()
                        }
                        .show()
                }
            }
    }

    /**
     * Each branch performs its action first and then returns whatever the superclass returns.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            R.id.action_search -> {
                Log.d(TAG, "Search clicked")
                super.onOptionsItemSelected(item)
            }
            R.id.action_schools -> {
                startActivity(Intent(this@PeriodsActivity, SchoolsActivity::class.java))
                super.onOptionsItemSelected(item)
            }
            R.id.action_info_edu -> {
                startActivity(Intent(this@PeriodsActivity, InfoEduActivity::class.java))
                super.onOptionsItemSelected(item)
            }
            R.id.action_info -> {
                startActivity(Intent(this@PeriodsActivity, InfoActivity::class.java))
                super.onOptionsItemSelected(item)
            }
            R.id.action_tips -> {
                startActivity(Intent(this@PeriodsActivity, TipsActivity::class.java))
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }



    /**
     * Uses the same menu_main resource whose item ids onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    class PeriodsAdapter(private val school: School) : RecyclerView.Adapter<PeriodsAdapter.PeriodHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodHolder {
            val view = View.inflate(parent.context, R.layout.item_school, null)
            return PeriodHolder(view)
        }

        override fun onBindViewHolder(holder: PeriodHolder, position: Int) {
            holder.bind(school, position)
        }

        override fun getItemCount(): Int {
            return school.periods.size
        }

        class PeriodHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(school: School, position: Int) = with(itemView) {
                // Position indexes the sorted list, so row 0 is the period with the largest
                // eduSum.
                val schoolPeriod = school.periods[position]

                lblCount.text = schoolPeriod.name
                // The school label in item_school is hidden because each row here is a period, not
                // a school.
                lblSchool.visibility = View.GONE
                lblPts.text = context.getString(R.string.val_edu, schoolPeriod.eduSum)

                setOnClickListener {
                    // Set before putExtra, so the School placed in the intent carries the tapped
                    // period.
                    school.selectedPeriod = schoolPeriod

                    val i = Intent(context, OverviewActivity::class.java)
                    i.putExtra(School.KEY, school)
                    context.startActivity(i)
                }
            }
        }
    }
}
