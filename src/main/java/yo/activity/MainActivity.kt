/*
 * Sets up the launcher activity. On a fresh start, but not on a restore after recreation, it
 * raises the stored session count. It shows the main layout with MainFragment as its content,
 * offers Back to that fragment first, and re-sends configuration changes through
 * onConfigurationChange.
 */
package yo.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.App
import app.menu.ConfigurationChangeEvent
import app.menu.MainFragment
import base.BaseActivity
import rs.lib.mp.event.Signal
import yo.app.R
import yo.lib.mp.model.options.GeneralSettings

/**
 * The launcher: hosts the main screen and counts its starts.
 */
class MainActivity : BaseActivity<Fragment>(App.getInstance().activityHost, R.id.main_content) {
    val onConfigurationChange = Signal<ConfigurationChangeEvent>()

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // savedInstanceState is null only on a fresh launch, so a rotation or other recreation
        // does not count as a new session; GeneralOptions schedules offers against this count.
        if (savedInstanceState == null) GeneralSettings.setActivitySessionCount(GeneralSettings.getActivitySessionCount() + 1)
        setContentView(R.layout.main_activity)
        // The callback is tied to this activity's lifecycle and is enabled from the start.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back closes the activity unless the fragment reports that it handled Back; a
                // missing fragment counts as not handled.
                if (mainFragment()?.onBackPressed() != true) finish()
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // super runs first, so the activity's own handling is done before listeners hear of the
        // change.
        onConfigurationChange.dispatch(ConfigurationChangeEvent(newConfig))
    }

    override fun createContentFragment(savedInstanceState: Bundle?): Fragment = MainFragment()

    private fun mainFragment(): MainFragment? = supportFragmentManager.findFragmentById(R.id.main_content) as MainFragment?
}
