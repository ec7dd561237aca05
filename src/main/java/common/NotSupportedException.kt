/*
 * An unchecked exception whose message is always "Not supported".
 */
package common

class NotSupportedException : RuntimeException("Not supported")
