/*
 * Holds only the pool and its size bounds and builds nothing itself, so [threadPool] stays null
 * until a caller assigns it.
 */
package app.scan.base.crop.task

import java.util.concurrent.ThreadPoolExecutor

/**
 * The shared pool that crops pictures off the main thread; ScanCameraActivity creates the
 * instance and its pool on first use, under [lock].
 */
class ImageCropExecutor {

    var threadPool: ThreadPoolExecutor? = null

    companion object {
        val lock = Any()
        var instance: ImageCropExecutor? = null
        /**
         * Bounds for whoever builds the pool: one core thread, at most two.
         */
        const val corePoolSize = 1
        const val maxPoolSize = 2
    }
}
