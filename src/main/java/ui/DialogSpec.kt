/*
 * A mutable holder of dialog texts and one callback. Every field starts null and is set one at a
 * time by the code that builds the dialog.
 */
package ui

/**
 * What an alert dialog shows; [actionButton] runs [stopAction].
 */
class DialogSpec {
    var title: String? = null
    var message: String? = null
    var positiveButton: String? = null
    var actionButton: String? = null
    var stopAction: (() -> Unit)? = null
}
