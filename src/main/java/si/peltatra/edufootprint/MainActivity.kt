/*
 * Serves as the home screen: four buttons and the overflow menu both start the schools,
 * educational info, project info and tips screens. The toolbar gets no up arrow here, so the menu
 * handler has no home branch. onCreateOptionsMenu also connects the search item's SearchView to
 * the system search service.
 */
package si.peltatra.edufootprint

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

class MainActivity : AppCompatActivity() {

    private val TAG = MainActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        // A blank title means the action bar shows no activity name above the layout.
        title = ""


        findViewById<TextView>(R.id.btnSchools).setOnClickListener {
            startActivity(Intent(this, SchoolsActivity::class.java))
        }

        findViewById<TextView>(R.id.btnEdu).setOnClickListener {
            startActivity(Intent(this, InfoEduActivity::class.java))
        }

        findViewById<TextView>(R.id.btnInfo).setOnClickListener {
            startActivity(Intent(this, InfoActivity::class.java))
        }

        findViewById<TextView>(R.id.btnTips).setOnClickListener {
            startActivity(Intent(this, TipsActivity::class.java))
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Menu entries repeat the four buttons' targets; selecting search only writes a debug log
        // line.
        when (item?.itemId) {

            R.id.action_search -> {
                Log.d(TAG, "Search clicked")
            }

            R.id.action_schools -> {
                startActivity(Intent(this, SchoolsActivity::class.java))
            }

            R.id.action_info_edu -> {
                startActivity(Intent(this, InfoEduActivity::class.java))
            }

            R.id.action_info -> {
                startActivity(Intent(this, InfoActivity::class.java))
            }

            R.id.action_tips -> {
                startActivity(Intent(this, TipsActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        // The search service returns the searchable configuration registered for this activity's
        // componentName, and SearchView uses it to direct submitted queries.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        (menu?.findItem(R.id.action_search)?.actionView as SearchView).apply { setSearchableInfo(searchManager.getSearchableInfo(componentName)) }
        return super.onCreateOptionsMenu(menu)
    }
}
