/*
 * Defers content creation until the model is ready, skipping it for an activity that has already
 * gone. started records that content was built, which gates resetState in onDestroy.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import yo.lib.mp.model.AsyncAccess

/**
 * A screen that builds its content once the app's model is ready: [onCreateContent] sets the
 * views, then the fragment that [createContentFragment] gives goes into [contentFragmentId].
 * [resetState] runs when a started screen is destroyed.
 */
abstract class BaseActivity<F : Fragment>(
    private val modelAccess: AsyncAccess,
    private val contentFragmentId: Int = 0
) : AppCompatActivity() {
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modelAccess.whenReady { createContent(savedInstanceState) }
    }

    private fun createContent(savedInstanceState: Bundle?) {
        // Skips building when the activity is finishing or destroyed by the time the model is
        // ready.
        if (isFinishing || isDestroyed) return
        onCreateContent(savedInstanceState)
        // Set only after onCreateContent returns, so a throw there leaves resetState unrun.
        started = true
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) createContentFragment(savedInstanceState)?.let { showFragment(it) }
    }

    protected abstract fun onCreateContent(savedInstanceState: Bundle?)

    protected open fun createContentFragment(savedInstanceState: Bundle?): F? = null

    protected open fun resetState() {
    }

    fun isStarted(): Boolean = started

    protected fun showFragment(fragment: F) {
        supportFragmentManager.beginTransaction().replace(contentFragmentId, fragment).commitNow()
    }

    protected fun navigateBack() {
        finish()
    }

    override fun onDestroy() {
        if (started) resetState()
        super.onDestroy()
    }
}
