/*
 * Only enabled can change after construction; visibility and text are fixed.
 */
package ui

/**
 * A button's state: shown when [visible], tappable when [enabled].
 */
class CouponState(val visible: Boolean, val text: String?) {
    var enabled = true
}
