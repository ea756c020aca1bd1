/*
 * Shows details of one school taken from the School in the launch extras. The arc shows the
 * selected period's eduSum in the colour from the "barColor" extra, next to the rank, name,
 * address, student count, surface and about text. Picasso loads the school image and scales it
 * into view once loading succeeds.
 */
package si.peltatra.edufootprint

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_school_info.*

import si.peltatra.edufootprint.model.School

class SchoolInfoActivity : AppCompatActivity() {
    private val TAG = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_info)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        title = ""
        toolbarTitle.text = getString(R.string.label_school_info)

        intent.extras?.let {
            // The sender must have set selectedPeriod, because the arc line below dereferences it
            // with !!.
            val school = it.get(School.KEY) as School

            // Bundle.getInt returns 0 when "barColor" is absent.
            arc.progressColor = it.getInt("barColor")
            arc.progress = school.selectedPeriod!!.eduSum
            // For example, pos 3 is shown as "3.".
            lblPosition.text = "${school.pos}."
            lblSchoolName.text = school.name
            lblAddress.text = school.address
            // The student count is passed twice: once to choose the plural form and once as the
            // format argument.
            lblStudents.text = resources.getQuantityString(R.plurals.overview_population, school.students, school.students)
            lblSurface.text = getString(R.string.val_surface, school.surface)
            lblAboutText.text = school.about

            // The bundled drawable shows while loading and stays if loading fails, because onError
            // does nothing.
            Picasso.get()
                .load(school.image)
                .placeholder(R.drawable.os_ivan_skvarca)
                .error(R.drawable.os_ivan_skvarca)
                .into(imgSchool, object : Callback {
                    override fun onSuccess() {
                        imgSchool.animate().setDuration(300).scaleX(1f).scaleY(1f).start()
                    }

                    override fun onError(e: Exception) { }
                })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
