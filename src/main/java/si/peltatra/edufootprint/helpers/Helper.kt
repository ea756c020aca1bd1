/*
 * Provides shared top-level helpers: one shows a bottom sheet filled from the info layout, one
 * reports whether a connection exists, and one lets a JSONArray of objects drive for-loops.
 */
package si.peltatra.edufootprint.helpers

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import si.peltatra.edufootprint.R
import si.peltatra.edufootprint.classes.App

fun showBottomDialog(activity: Activity, title: String, message: String, hint: String? = null) {
    val dialog = BottomSheetDialog(activity)
    val view = activity.layoutInflater.inflate(R.layout.fragment_info, null)
    view.findViewById<TextView>(R.id.infoTitle).text = title
    view.findViewById<TextView>(R.id.infoMsg).text = message
    // A null hint hides its view entirely rather than showing empty text.
    when (hint) {
        null -> view.findViewById<TextView>(R.id.infoHint).visibility = View.GONE
        else -> view.findViewById<TextView>(R.id.infoHint).text = hint
    }

    dialog.setContentView(view)
    dialog.show()
}

fun isNetworkAvailable(): Boolean {
    // The service comes back untyped, so anything other than a ConnectivityManager falls through
    // to false.
    val c = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
    if (c is ConnectivityManager) {
        val networkInfo = c.getActiveNetworkInfo()
        // The answer is true only when an active network exists and reports connected.
        return networkInfo != null && networkInfo.isConnected
    }
    return false
}

// Lets a JSONArray of objects be used in for-loops
operator fun JSONArray.iterator(): Iterator<JSONObject> = (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()
