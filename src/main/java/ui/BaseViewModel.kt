/*
 * Forwards the androidx onCleared callback, which runs once when the owning screen is finished for
 * good, to onDispose for subclasses.
 */
package ui

import androidx.lifecycle.ViewModel

/**
 * A view model that releases what it holds in [onDispose] when its screen is gone for good.
 */
abstract class BaseViewModel : ViewModel() {
    protected open fun onDispose() {
    }

    override fun onCleared() {
        onDispose()
    }
}
