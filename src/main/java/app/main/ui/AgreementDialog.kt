/*
 * Shows the agreement layout as a dialog that only its two buttons can close, and tells the
 * optional [listener] which one was pressed, always after the dialog is dismissed.
 */
package app.main.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.renvatia.ennui.MainActivity
import com.renvatia.ennui.R

/**
 * Asks for consent to the user agreement on a first start. Agreeing stores "agree" in the
 * "sp_data" preferences that SplashActivity reads and opens MainActivity; disagreeing stores nothing.
 */
class AgreementDialog(context: Context) : Dialog(context) {

    var listener: Listener? = null

    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    init {
        setContentView(R.layout.dialog_agreement)
        // Without this, back or a tap outside would close the dialog with neither callback called
        // and no choice stored.
        setCancelable(false)
        findViewById<View>(R.id.agreement_agree).setOnClickListener {
            // apply() writes to disk in the background, but later reads of "sp_data" in this
            // process see the new value at once.
            context.getSharedPreferences("sp_data", Context.MODE_PRIVATE).edit()
                .putBoolean("agree", true).apply()
            context.startActivity(Intent(context, MainActivity::class.java))
            dismiss()
            // Runs last, after MainActivity was started and the dialog dismissed; a null listener
            // simply hears nothing.
            listener?.onAgree()
        }
        findViewById<View>(R.id.agreement_disagree).setOnClickListener {
            dismiss()
            listener?.onDisagree()
        }
    }
}
