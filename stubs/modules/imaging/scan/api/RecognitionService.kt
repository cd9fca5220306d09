package modules.imaging.scan.api

import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.IOException

/**
 * Stand-in for the cloud image-recognition service behind the scan result screen, a server that
 * can't be had here. It answers from the picture itself: for "count" the number of separate dark
 * regions; for "text" the words that Debian's tesseract reads from the picture file (chi_sim+eng);
 * for the other types the name of the picture's dominant colour, with that colour's share of the
 * picture as the similarity. No picture, or one with nothing to report, is answered with null:
 * nothing found.
 */
object RecognitionService {

    class Recognition(val name: String, val similarity: Float)

    /** Longest side of the grid of pixels looked at. */
    private const val SAMPLE_SIDE = 120

    /** Pixels darker than this (0..255) make up the regions that are counted. */
    private const val DARK_LUMA = 96

    fun recognize(filePath: String, scanType: String): Recognition? {
        if (scanType == "text") return readText(filePath)
        val image = BitmapFactory.decodeFile(filePath)
        if (image == null || image.width <= 0 || image.height <= 0) return null
        val step = maxOf(1, (maxOf(image.width, image.height) + SAMPLE_SIDE - 1) / SAMPLE_SIDE)
        val width = (image.width + step - 1) / step
        val height = (image.height + step - 1) / step
        val pixels = IntArray(width * height) { image.getPixel((it % width) * step, (it / width) * step) }
        return when (scanType) {
            "count" -> countDarkRegions(pixels, width, height).takeIf { it > 0 }?.let { Recognition(it.toString(), 1f) }
            else -> dominantColour(pixels)
        }
    }

    private fun readText(filePath: String): Recognition? = try {
        val tesseract = ProcessBuilder("tesseract", filePath, "stdout", "-l", "chi_sim+eng")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val text = tesseract.inputStream.bufferedReader().use { it.readText() }.trim()
        if (tesseract.waitFor() == 0 && text.isNotEmpty()) Recognition(text, 1f) else null
    } catch (e: IOException) {
        null
    }

    private fun countDarkRegions(pixels: IntArray, width: Int, height: Int): Int {
        val dark = BooleanArray(pixels.size) { luma(pixels[it]) < DARK_LUMA }
        var regions = 0
        val queue = ArrayDeque<Int>()
        for (start in pixels.indices) {
            if (!dark[start]) continue
            regions++
            dark[start] = false
            queue.addLast(start)
            while (queue.isNotEmpty()) {
                val p = queue.removeFirst()
                val x = p % width
                val y = p / width
                for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    val n = ny * width + nx
                    if (nx in 0 until width && ny in 0 until height && dark[n]) {
                        dark[n] = false
                        queue.addLast(n)
                    }
                }
            }
        }
        return regions
    }

    private fun dominantColour(pixels: IntArray): Recognition? {
        val counts = pixels.filter { Color.alpha(it) > 0 }.groupingBy { colourName(it) }.eachCount()
        val top = counts.maxByOrNull { it.value } ?: return null
        return Recognition(top.key, top.value.toFloat() / counts.values.sum())
    }

    private fun luma(colour: Int): Int =
        (Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114) / 1000

    private fun colourName(colour: Int): String {
        val r = Color.red(colour)
        val g = Color.green(colour)
        val b = Color.blue(colour)
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        if (max < 50) return "黑色"
        if (max - min < 30) return if (max > 215) "白色" else "灰色"
        val delta = (max - min).toFloat()
        var hue = when (max) {
            r -> 60 * ((g - b) / delta)
            g -> 60 * ((b - r) / delta + 2)
            else -> 60 * ((r - g) / delta + 4)
        }
        if (hue < 0) hue += 360
        return when {
            hue < 15 || hue >= 345 -> "红色"
            hue < 45 -> "橙色"
            hue < 70 -> "黄色"
            hue < 165 -> "绿色"
            hue < 195 -> "青色"
            hue < 255 -> "蓝色"
            hue < 290 -> "紫色"
            else -> "粉色"
        }
    }
}
