/*
 * Presents a view that is bound to a MainFragment. It re-dispatches every fragment event as its
 * own onChange, closes the app through the fragment when the controller callback fires, and sends
 * permission requests and page opens to the fragment. dispose detaches the listener before the
 * base class is disposed.
 */
package app.menu

import android.view.View

import permission.PermissionCallback
import presenter.Presenter

import rs.lib.mp.event.EventListener

import yo.lib.mp.model.ad.RewardedVideoOwner

class RewardedVideoPresenter(fragment: MainFragment, androidView: View) : Presenter(fragment.requireActivity(), androidView, "app") {
    private val eventListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            onChange.dispatch()
        }
    }

    private var rewardedVideoOwner: RewardedVideoOwner? = null
    init {
        setFragment(fragment)
        fragment.getEventSignal().add(eventListener)
        getController().setCallback {
            // Closing is skipped once dispose has run.
            if (!isDisposed()) fragment.closeApp()
        }
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        val mainFragment = getFragment() as MainFragment
        mainFragment.requestPermissions(permissions, callback)
    }

    override fun dispose() {
        val mainFragment = getFragment() as MainFragment
        // Removing the listener stops fragment events from reaching a disposed presenter.
        mainFragment.getEventSignal().remove(eventListener)
        rewardedVideoOwner?.dispose()
        rewardedVideoOwner = null
        super.dispose()
    }

    override fun openPage(days: Int) {
        val mainFragment = getFragment() as MainFragment
        mainFragment.openPage(days)
    }
}
