/*
 * Base class for the Robolectric tests. Each test reads the current application through app and
 * starts with blankj's state pointed at it. Helpers wait on the main looper, read the latest toast
 * and collect visible texts.
 */
package testsupport

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Each test gets a new application; blankj's Utils and SPUtils keep the first one in static
 * fields, so they are pointed at the new one and its default preferences emptied.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * A getter, not a stored value, since the application is replaced for each test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetBlankjState() {
        Utils.init(app)
        SPUtils.getInstance().clear(true)
    }

    /** Runs the main looper, frames included, until [done] holds, letting background work finish. */
    fun awaitMain(done: () -> Boolean) {
        // At most 200 rounds, each moving the looper's clock 20 ms and sleeping 25 ms of real
        // time, about 5 seconds of real waiting before it fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** The text of the latest toast, whether a plain one or blankj's, which shows its own view. */
    fun latestToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast() ?: return null
        // A blankj toast carries its own view, whose first text is taken; a plain toast has no
        // view and gives its set text.
        return toast.view?.let { textsOf(it).firstOrNull() } ?: ShadowToast.getTextOfLatestToast()
    }

    companion object {
        /** Every text shown under [view], in layout order. */
        fun textsOf(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            // A TextView, Button included, yields its own text, and its children are not searched.
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
