/*
 * Plain check-box state that starts hidden, unchecked and without text.
 */
package ui

/**
 * The "remind me later" check box: shown when [isAvailable].
 */
class ShowAgainState {
    var isChecked = false
    var isAvailable = false
    var text: String? = null
}
