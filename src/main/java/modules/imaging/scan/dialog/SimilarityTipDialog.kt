/*
 * A TipDialog with the default button and a fixed note on what the similarity value means.
 */
package modules.imaging.scan.dialog

import android.content.Context

class SimilarityTipDialog(context: Context) :
    TipDialog(context, "相似度表示识别结果与图片内容的吻合程度，数值越高越可信。")
