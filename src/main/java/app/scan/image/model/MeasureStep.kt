/*
 * The ordinals follow declaration order, 0 to 2.
 */
package app.scan.image.model

/**
 * Steps of a measurement: aiming at the target's bottom for the distance, then at its top for
 * the height, then done.
 */
enum class MeasureStep {
    DISTANCE_AFTER,
    GET_HEIGHT,
    HEIGHT_AFTER
}
