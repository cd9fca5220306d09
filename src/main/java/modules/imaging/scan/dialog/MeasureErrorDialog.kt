/*
 * A TipDialog with the default button and a fixed notice about how accurate measurements are.
 */
package modules.imaging.scan.dialog

import android.content.Context

class MeasureErrorDialog(context: Context) :
    TipDialog(context, "测量结果受手机高度、握持角度和地面平整度影响，存在误差，仅供参考。")
