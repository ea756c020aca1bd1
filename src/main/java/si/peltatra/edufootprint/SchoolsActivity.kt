/*
 * Shows a list of schools fetched from the server and opens PeriodsActivity for the tapped school.
 * onCreate sets up the toolbar and list, then calls getSchoolList only when a network is
 * available; otherwise it shows the network error label and hides the progress view. getSchoolList
 * posts a request, fills schoolList from the JSON reply, sorts it and hands it to SchoolsAdapter,
 * whose holders number each row and start the next screen on a tap. The options menu opens the
 * app's other screens.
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
import kotlinx.android.synthetic.main.activity_schools.*
import kotlinx.android.synthetic.main.item_school.view.*
import si.peltatra.edufootprint.helpers.Globals
import si.peltatra.edufootprint.helpers.isNetworkAvailable
import si.peltatra.edufootprint.model.School

class SchoolsActivity : AppCompatActivity() {

    private val TAG = javaClass.simpleName

    /**
     * Filled only by the request callback, then passed by reference to SchoolsAdapter, so the
     * adapter reads this same list.
     */
    private var schoolList: MutableList<School> = mutableListOf()

    override fun onCreate(iState: Bundle?) {
        super.onCreate(iState)
        setContentView(R.layout.activity_schools)

        // Set toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        // The activity title is cleared so that only the custom toolbarTitle text shows in the
        // toolbar.
        title = ""

        toolbarTitle.text = getString(R.string.title_schools)

        // The RecyclerView needs a layout manager before it can show rows; this one stacks them
        // vertically.
        recyclerSchools.layoutManager = LinearLayoutManager(this)

        when (isNetworkAvailable()) {
            true -> getSchoolList()
            else -> {
                lblNetwork.text = getString(R.string.error_network)
                // Scaling the label's height to 1 reveals it, and scaling the progress view to 0
                // on both axes hides it, each over 300 ms.
                lblNetwork.animate().setDuration(300).scaleY(1f).start()
                progressSchools.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
            }
        }
    }

    private fun getSchoolList() {
        // Sends the form field type=get_schools asynchronously; of the callback's request,
        // response and result, only the result is read.
        Fuel.post(Globals.URL_GET_DATA, listOf("type" to "get_schools")).responseJson { _, _, result ->
            // A failed request (no reply, an error status, no JSON) shows the error label.
            val mJson = result.component1()?.obj()
            if (mJson == null) {
                lblNetwork.text = getString(R.string.error_request)
                lblNetwork.animate().setDuration(300).scaleY(1f).start()
                progressSchools.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
                return@responseJson
            }
            // getBoolean throws if is_ok is missing or not a boolean.
            val isOk = mJson.getBoolean("is_ok")

            when (isOk) {
                true -> {
                    val mItems = mJson.getJSONArray("items")
                    Log.d(TAG, "Schools #: ${mItems.length()}")

                    (0 until mItems.length()).mapTo(schoolList) { School(mItems.getJSONObject(it)) }
                    // Sorting by id before the adapter sees the list makes the shown row numbers
                    // follow id order.
                    schoolList.sortBy { it.id }

                    // The adapter is created only after the list is complete, so no change
                    // notification is needed.
                    recyclerSchools.adapter = SchoolsAdapter(schoolList)

                    recyclerSchools.animate().setDuration(300).scaleY(1f).start()
                    progressSchools.animate().setDuration(300).scaleX(0f).scaleY(0f).start()
                }

                else -> AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.error_request))
                        .setMessage(mJson.getString("msg"))
                        .setPositiveButton(android.R.string.ok, { di, _ ->
                            di.dismiss()
                            // The dialog cannot be cancelled, so an error reply, shown with the
                            // server's msg text, ends only by pressing OK, which also leaves this
                            // screen.
                            onBackPressed()
                        })
                        .show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            // SearchView
            R.id.action_search -> Log.d(TAG, "Search clicked")
            R.id.action_info_edu -> startActivity(Intent(this, InfoEduActivity::class.java))
            R.id.action_info -> startActivity(Intent(this, InfoActivity::class.java))
            R.id.action_schools -> startActivity(Intent(this, SchoolsActivity::class.java))
            R.id.action_tips -> startActivity(Intent(this, TipsActivity::class.java))
        }
        // Every item is still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(iMenu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, iMenu)
        return super.onCreateOptionsMenu(iMenu)
    }

    /* ************************
     * SCHOOLS RECYCLER ADAPTER
     ************************** */
    private class SchoolsAdapter(private val schools: List<School>) : RecyclerView.Adapter<SchoolsAdapter.SchoolHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolHolder {
            // Inflated with no parent, so the row layout's own root layout parameters are not
            // applied.
            val view = View.inflate(parent.context, R.layout.item_school, null)
            return SchoolHolder(view)
        }

        override fun onBindViewHolder(holder: SchoolHolder, position: Int) {
            holder.bind(schools[position])
        }

        override fun getItemCount(): Int {
            return schools.size
        }


        class SchoolHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: School) {
                // Row numbers are 1-based: position 0 shows "1.".
                itemView.lblCount.text = "${position + 1}."
                itemView.lblSchool.text = item.name
                // This list shows no points, so the label is removed from the layout.
                itemView.lblPts.visibility = View.GONE
                itemView.setOnClickListener {
                    // position is read when the row is tapped, so tapping the third row stores pos
                    // 3 in the School before it is sent to PeriodsActivity under School.KEY.
                    item.pos = position + 1

                    val mIntent = Intent(itemView.context, PeriodsActivity::class.java)
                    mIntent.putExtra(School.KEY, item)

                    itemView.context.startActivity(mIntent)
                }
            }
        }
    }

}
