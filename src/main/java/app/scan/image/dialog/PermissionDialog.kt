/*
 * Replaces TipDialog's confirm, which only dismisses, with a dismiss followed by the listener's
 * callback.
 */
package app.scan.image.dialog

import android.content.Context
import modules.imaging.scan.dialog.TipDialog

/**
 * Explains why the scan screens need the camera and storage; its button asks the listener to
 * request them again.
 */
class PermissionDialog(context: Context, private val listener: PermissionDialogListener) :
    TipDialog(context, "扫描识物需要相机和存储权限，用于拍摄和保存要识别的图片。", "去授权") {

    interface PermissionDialogListener {
        /**
         * The empty default body means an implementer that doesn't override it gets a closed
         * dialog and no request.
         */
        fun onPermissionRequest() {}
    }

    override fun onConfirm() {
        // The dialog is already closed when the listener runs.
        dismiss()
        listener.onPermissionRequest()
    }
}
