/*
 * A TipDialog with the default button and a fixed text on aiming the center point first for
 * distance, then for height.
 */
package app.scan.image.dialog

import android.content.Context
import modules.imaging.scan.dialog.TipDialog

class MeasureHelpDialog(context: Context) :
    TipDialog(context, "先让中心点对准目标底部并确认，得到距离；再对准目标顶部并确认，得到高度。测量前请设置好您的身高。")
