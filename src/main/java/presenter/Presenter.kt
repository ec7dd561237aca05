/*
 * Base for screen parts that subclasses complete with permission requests and page opening; the
 * host attaches itself through setFragment, and dispose marks the presenter done and drops that
 * fragment.
 */
package presenter

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import permission.PermissionCallback
import rs.lib.mp.event.Signal

/**
 * Joins a part of the screen ([view], named [id]) to the fragment that hosts it: [onChange] tells
 * the part that the host changed; permission requests and page changes go to the host.
 */
abstract class Presenter(val activity: Activity, val view: View, val id: String) {
    val onChange = Signal<Any?>()
    private var fragment: Fragment? = null
    /**
     * One controller per presenter, made with it and kept for its whole life.
     */
    private val controller = Controller()
    private var disposed = false

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun getFragment(): Fragment? = fragment

    fun getController(): Controller = controller

    fun isDisposed(): Boolean = disposed

    abstract fun requestPermissions(permissions: Array<String>, callback: PermissionCallback)

    abstract fun openPage(days: Int)

    open fun dispose() {
        // After dispose getFragment returns null; isDisposed lets late callbacks tell this apart
        // from a fragment not yet set.
        disposed = true
        fragment = null
    }

    /**
     * The part's way back to its host: [finish] runs the host's callback.
     */
    class Controller {
        private var callback: (() -> Unit)? = null

        fun setCallback(callback: () -> Unit) {
            this.callback = callback
        }

        fun finish() {
            // With no callback set, finish does nothing.
            callback?.invoke()
        }
    }
}
