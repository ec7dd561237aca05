/*
 * Starts a native ad load and reports whether one is running.
 */
package adapi

interface AdLoaderHandle {
    fun load(request: AdRequestHolder)
    fun isLoading(): Boolean
}
