/*
 * Walks the schools list, the periods list and the overview with replies from the data server,
 * then covers the error paths. Without a network, neither list sets an adapter and both show the
 * network error. When requests fail, both show the request error. A server-refused id shows the
 * server's message, and OK closes the periods screen.
 */
package si.peltatra.edufootprint

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import si.peltatra.edufootprint.model.School
import java.net.InetSocketAddress

class SchoolsTest : AppTest() {

    /**
     * Only attached rows are read; the lists here are short enough for all rows to be laid out.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun periods(school: School) = launch(PeriodsActivity::class.java, Intent().putExtra(School.KEY, school))

    @Test
    fun schoolsListInIdOrderOpensPeriodsHighestFirstThenOverview() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.btnSchools).performClick()
        val schools = follow(main, SchoolsActivity::class.java)
        val list = schools.findViewById<RecyclerView>(R.id.recyclerSchools)
        // Waits until the server's reply has filled all four rows.
        until { list.childCount == 4 }
        assertEquals(listOf("1.", "2.", "3.", "4."), rows(list).map { text(it, R.id.lblCount) })
        assertEquals(listOf("Primary School Hilltop", "Primary School Meadow", "Primary School Riverside", "Primary School Lakeside"),
            rows(list).map { text(it, R.id.lblSchool) })

        // The third row, school 3, opens its periods screen.
        rows(list)[2].performClick()
        val periods = follow(schools, PeriodsActivity::class.java)
        assertEquals("Primary School Riverside", periods.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val periodList = periods.findViewById<RecyclerView>(R.id.recyclerPeriods)
        until { periodList.childCount == 2 }
        assertEquals(listOf("1st (1.9.2017 - 31.1.2018)", "2nd (1.2.2018 - 31.8.2018)"), rows(periodList).map { text(it, R.id.lblCount) })
        // Each period row shows its score, the first period 57 and the second 50.
        assertEquals(listOf("57 edu", "50 edu"), rows(periodList).map { text(it, R.id.lblPts) })

        rows(periodList)[1].performClick()
        val overview = follow(periods, OverviewActivity::class.java)
        assertEquals("3.", overview.findViewById<TextView>(R.id.lblPosition).text.toString())
        // The overview keeps the school's rank and shows the chosen second period's score.
        assertEquals("50 edu points", overview.findViewById<TextView>(R.id.lblScore).text.toString())
    }

    @Test
    fun schoolWithoutPeriodsShowsTheEmptyLabel() {
        val periods = periods(school(2))
        // An adapter is set even when the school has no periods; the extra 400 ms lets the scale
        // animations finish.
        until { periods.findViewById<RecyclerView>(R.id.recyclerPeriods).adapter != null }
        idle(400)
        // The empty label is revealed by scaling it to full height while the list is collapsed to
        // zero.
        assertEquals(1f, periods.findViewById<View>(R.id.lblEmpty).scaleY)
        assertEquals(0f, periods.findViewById<View>(R.id.recyclerPeriods).scaleY)
    }

    @Test
    fun withoutNetworkBothListsShowTheErrorAndAskNothing() {
        val connectivity = shadowOf(context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A null active network makes the app's network check fail before any request is made.
        connectivity.setActiveNetworkInfo(null)
        val schools = launch(SchoolsActivity::class.java)
        val periods = periods(school(3))
        idle(1000)
        assertEquals(schools.getString(R.string.error_network), schools.findViewById<TextView>(R.id.lblNetwork).text.toString())
        assertEquals(1f, schools.findViewById<View>(R.id.lblNetwork).scaleY)
        assertNull(schools.findViewById<RecyclerView>(R.id.recyclerSchools).adapter)
        assertEquals(periods.getString(R.string.error_network), periods.findViewById<TextView>(R.id.lblEmpty).text.toString())
        assertNull(periods.findViewById<RecyclerView>(R.id.recyclerPeriods).adapter)
    }

    @Test
    fun failedRequestShowsTheErrorOnBothLists() {
        // Port 0 binds a free port on the loopback address; with no contexts, the server answers
        // every request with an error status.
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        // The http.proxyPort property is pointed at that server's port.
        System.setProperty("http.proxyPort", broken.address.port.toString())
        val schools = launch(SchoolsActivity::class.java)
        val periods = periods(school(3))
        // Waits until both screens have revealed their error labels; the server is stopped only
        // then.
        until { schools.findViewById<View>(R.id.lblNetwork).scaleY == 1f && periods.findViewById<View>(R.id.lblEmpty).scaleY == 1f }
        broken.stop(0)
        assertEquals(schools.getString(R.string.error_request), schools.findViewById<TextView>(R.id.lblNetwork).text.toString())
        assertEquals(periods.getString(R.string.error_request), periods.findViewById<TextView>(R.id.lblEmpty).text.toString())
        assertNull(schools.findViewById<RecyclerView>(R.id.recyclerSchools).adapter)
    }

    @Test
    fun refusedRequestShowsTheServersMessageAndOkLeaves() {
        // Id 99 is not in the server's data, so the server refuses the request with a message.
        val periods = periods(school(3).apply { id = 99 })
        until { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No school with id 99", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        // The positive button of the dialog finishes the periods screen.
        assertTrue(periods.isFinishing)
    }

    /**
     * The application context, as the app's own network check gets it.
     */
    private fun context() = si.peltatra.edufootprint.classes.App.getContext()
}
