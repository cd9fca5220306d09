/*
 * Decides whether the app may continue by reading the "agree" flag from the private "sp_data"
 * preferences. When the flag is not true, an AgreementDialog is shown, and either answer only
 * finishes this activity. Otherwise MainActivity is started and the splash finishes. This class
 * only reads the flag.
 */
package com.renvatia.ennui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.main.ui.AgreementDialog

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("sp_data", MODE_PRIVATE)

        // A missing key reads as false, so a first launch shows the dialog.
        if (!sp.getBoolean("agree", false)) {
            AgreementDialog(this).apply {
                listener = object : AgreementDialog.Listener {
                    override fun onAgree() {
                        finish()
                    }

                    override fun onDisagree() {
                        finish()
                    }
                }
            }.show()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }
}
