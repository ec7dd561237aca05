/*
 * Carries an error's id, user message and log details, with details settable after construction
 * and all three shown in toString.
 */
package rs.lib.mp

/**
 * An error a task ends with: [id] for the code, [userMessage] for the user, [details] for logs.
 */
open class RsError(val id: String, val userMessage: String?) {
    var details: String? = null
        private set

    fun setDetails(details: String?) {
        this.details = details
    }

    override fun toString(): String = "RsError(id=$id, message=$userMessage, details=$details)"
}
