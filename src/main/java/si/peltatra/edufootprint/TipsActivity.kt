/*
 * Shows the tips screen with a toolbar carrying a back arrow and the tips title. Its options menu
 * is the same menu_main used by the other screens and opens the info, school list and tips
 * screens, while the home arrow acts as Back.
 */
package si.peltatra.edufootprint

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : AppCompatActivity() {

    private val TAG = javaClass.simpleName

    override fun onCreate(iState: Bundle?) {
        super.onCreate(iState)
        setContentView(R.layout.activity_tips)

        // Set toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        // The activity title is cleared so that only toolbarTitle shows the screen's name.
        title = ""

        toolbarTitle.text = getString(R.string.tips_label)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                Log.d(TAG, "HomeAsUp pressed")
                // The home arrow behaves exactly like the system Back button.
                onBackPressed()
            }
            // SearchView
            R.id.action_search -> Log.d(TAG, "Search clicked")
            R.id.action_info_edu -> startActivity(Intent(this, InfoEduActivity::class.java))
            R.id.action_info -> startActivity(Intent(this, InfoActivity::class.java))
            R.id.action_schools -> startActivity(Intent(this, SchoolsActivity::class.java))
            // Choosing tips here starts TipsActivity again from itself.
            R.id.action_tips -> startActivity(Intent(this, TipsActivity::class.java))

        }
        // Every selection is still handed to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(iMenu: Menu?): Boolean {
        // The shared main menu is inflated into the toolbar's menu.
        menuInflater.inflate(R.menu.menu_main, iMenu)
        return super.onCreateOptionsMenu(iMenu)
    }

}
