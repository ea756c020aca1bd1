/*
 * Shows the project information screen: a toolbar with a back arrow and a custom title, a grid of
 * partner logos, and handlers that open web pages through ACTION_VIEW intents. onCreate sets up
 * the toolbar and attaches PartnersAdapter to the grid. Each logo view the adapter builds carries
 * its own click listener for that partner's site. The options menu is the shared main menu, and
 * its items start the app's other screens.
 */
package si.peltatra.edufootprint

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import si.peltatra.edufootprint.classes.FixedGridView

class InfoActivity : AppCompatActivity() {

    private val TAG = InfoActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        // Clearing the activity title stops the action bar from drawing its own text, so only the
        // toolbarTitle view set below shows a label.
        title = ""

        val title = findViewById<TextView>(R.id.toolbarTitle)
        title.text = getString(R.string.info_label)

        val gridPartners = findViewById<FixedGridView>(R.id.gridPartners)
        val partnerAdapter = PartnersAdapter(this)
        gridPartners.adapter = partnerAdapter
    }



    /**
     * Opens the address in whatever app handles ACTION_VIEW for it; the unused View parameter
     * matches the signature Android requires for handlers named in a layout's onClick attribute.
     */
    fun openSpecto(view: View){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-studio.example")))
    }

    fun openInterreg(view: View){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://project-portal.example/")))
    }

    fun openTreviso(view: View){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lead-partner.example/")))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {

            android.R.id.home -> {
                // The toolbar's up arrow acts like the system back button and closes this screen.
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
        // Every branch falls through to here, so the superclass result is returned whichever item
        // was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Declared inner so getView can use the activity's layoutInflater and startActivity.
     */
    inner class PartnersAdapter(private val context: Context): BaseAdapter(){

        /**
         * Logo resource IDs in display order; index n here pairs with branch n of the URL when in
         * getView, so reordering one list means reordering the other.
         */
        val partnerList = listOf(R.drawable.info_areanatejo, R.drawable.info_iri_ul, R.drawable.info_svimed, R.drawable.info_pashko, R.drawable.info_egtc, R.drawable.info_iiaocc, R.drawable.info_ambiente, R.drawable.info_rete_iside)

        override fun getCount(): Int {
            return  partnerList.size
        }

        override fun getItem(position: Int): Any? {
            return partnerList.elementAt(position)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Inflates a new item view on every call without reusing convertView, then sets the logo
         * and a click listener; for example, position 2 shows the third drawable and opens
         * partner-c.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = layoutInflater.inflate(R.layout.item_partner, null)
            view.findViewById<ImageView>(R.id.imgPartner).setImageResource(partnerList[position])

            // Each partner logo opens its own website
            var url = "https://www.app-studio.example"
            when (position){
                0 -> url = "http://www.partner-a.example"
                1 -> url = "http://www.partner-b.example"
                2 -> url = "http://www.partner-c.example"
                3 -> url = "http://www.partner-d.example"
                4 -> url = "http://www.partner-e.example"
                5 -> url = "http://www.partner-f.example"
                6 -> url = "http://www.partner-g.example"
                7 -> url = "http://www.partner-h.example"
            }
            // The lambda captures url as chosen above for this position, so each logo keeps its
            // own link.
            view.findViewById<ImageView>(R.id.imgPartner).setOnClickListener{

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

            }

            return view
        }


    }

}
