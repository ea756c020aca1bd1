/*
 * Keeps the running Application in a companion field set in onCreate, so getContext works only
 * after onCreate has run; called earlier, the unset lateinit field throws.
 */
package si.peltatra.edufootprint.classes

import android.app.Application
import android.content.Context

/**
 * The Application; keeps itself so that code without a Context of its own (School, the network
 * check) can reach the application context through App.getContext().
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        fun getContext(): Context = instance.applicationContext
    }
}
