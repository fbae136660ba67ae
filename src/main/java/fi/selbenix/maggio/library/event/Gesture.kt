/*
 * The constants map one to one onto their lowercase event strings.
 */
package fi.selbenix.maggio.library.event

/**
 * How the user moved to a page; value is what events carry.
 */
enum class Gesture(val value: String) {
    TAP("tap"),
    LEFT_SWIPE("left_swipe"),
    RIGHT_SWIPE("right_swipe"),
}
