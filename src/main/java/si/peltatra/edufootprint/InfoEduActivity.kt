/*
 * Shows the educational information screen, whose content comes from the activity_info_edu layout,
 * under a toolbar with a back arrow and a custom title. Menu handling is the same shared main menu
 * used by the app's other screens.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

class InfoEduActivity : AppCompatActivity() {

    private val TAG = InfoEduActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_edu)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        // An empty activity title leaves the visible label to the toolbarTitle view set just
        // below.
        title = ""

        // This local name shadows the activity's title property from here on, so the assignment
        // above must come first to reach the activity.
        val title = findViewById<TextView>(R.id.toolbarTitle)
        title.text = getString(R.string.action_edu)

    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {

            android.R.id.home -> {
                // The up arrow acts as the back button and closes this screen.
                onBackPressed()
            }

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
        return super.onCreateOptionsMenu(menu)
    }
}
