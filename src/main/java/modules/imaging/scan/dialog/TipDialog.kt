/*
 * Shows dialog_tip with the given text and button label; every subclass changes only the text, the
 * label or onConfirm.
 */
package modules.imaging.scan.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.renvatia.ennui.R

/**
 * A plain dialog: a text and one button, which closes it unless [onConfirm] is overridden.
 */
open class TipDialog(context: Context, text: String, button: String = "我知道了") : Dialog(context) {

    init {
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_tip_text).text = text
        findViewById<TextView>(R.id.tv_tip_close).apply {
            this.text = button
            // onConfirm is called only on a click, after construction has finished, so an override
            // can use its subclass's own constructor properties.
            setOnClickListener { onConfirm() }
        }
    }

    open fun onConfirm() {
        dismiss()
    }
}
