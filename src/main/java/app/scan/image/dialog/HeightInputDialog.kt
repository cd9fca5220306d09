/*
 * Shows dialog_height_input and, on confirm, hands the typed text to the listener as a string,
 * then dismisses.
 */
package app.scan.image.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import com.renvatia.ennui.R

/**
 * Asks for the user's height in cm, which the distance measurement starts from.
 */
class HeightInputDialog(context: Context, private val listener: HeightInputListener) : Dialog(context) {

    interface HeightInputListener {
        fun onHeightInput(cameraHeight: String)
    }

    init {
        setContentView(R.layout.dialog_height_input)
        val input = findViewById<EditText>(R.id.et_height)
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // No parsing or check: " 170 " arrives as "170", and empty or non-numeric text is
            // passed as well. Back still closes the dialog, since Dialog is cancelable by default,
            // and then the listener is not called.
            listener.onHeightInput(input.text.toString().trim())
            dismiss()
        }
    }
}
