/*
 * Shows a simulated loading count on a progress bar and label, then opens MainActivity. onCreate
 * builds a runnable that the handler first runs after 500 ms; each run adds 2 to progress and
 * reposts itself 10 ms later until the count reaches 100, then starts MainActivity and finishes.
 * onDestroy clears the handler's queue.
 */
package si.peltatra.edufootprint

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {

    // Simulated loading progress, advanced by the handler until it reaches 100 %

    private var runnable: Runnable? = null
    private val handler = Handler()

    @SuppressLint("SetTextI18n")
    override fun onCreate(iState: Bundle?) {
        super.onCreate(iState)
        setContentView(R.layout.activity_splash)

        var progress = 0

        with(handler) {

            runnable = Runnable {

                try {
                    progress += 2
                    progressBar.progress = progress
                    lblProgress.text = "$progress %"
                } finally {
                    // The stop test needs progress to land exactly on 100; stepping from 0 by 2,
                    // that happens on the 50th run.
                    if (progress != 100) {
                        postDelayed(runnable, 10)
                    } else {
                        removeCallbacks(runnable)
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }

            postDelayed({ runnable!!.run() }, 500)

        }
    }

    // A destroyed splash (rotated or left) stops counting, so only one count starts MainActivity.
    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
