/*
 * Fragment base whose final onCreateView runs doCreateView then fires afterBuild, so every
 * subclass announces its built view.
 */
package ba

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal

/**
 * A fragment that builds its view in [doCreateView] and tells [afterBuild] when it is built.
 */
abstract class BaseFragment : Fragment() {
    var screenName: String? = null
    val afterBuild = Signal<Any?>()

    /**
     * Falls back to the class's simple name when no screen name is set.
     */
    protected val logTag: String
        get() = screenName ?: javaClass.simpleName

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = doCreateView(inflater, container, savedInstanceState)
        // Fires before the view is returned, so listeners run before onViewCreated.
        afterBuild.dispatch(null)
        return view
    }

    protected abstract fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    /**
     * Whether the hosting screen shows its toolbar over this fragment.
     */
    open fun shouldShowToolbar(): Boolean = true
}
