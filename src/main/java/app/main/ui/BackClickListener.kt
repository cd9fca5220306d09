/*
 * A reusable click handler that finishes the activity it was built with, whichever view was
 * clicked; [v] is ignored.
 */
package app.main.ui

import android.app.Activity
import android.view.View

/**
 * Closes the given screen, as the system back button would.
 */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
