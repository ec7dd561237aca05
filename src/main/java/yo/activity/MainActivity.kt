package yo.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.App
import app.menu.MainFragment
import base.BaseActivity
import yo.app.R
import yo.lib.mp.model.options.GeneralSettings

/**
 * The launcher: hosts the main screen and counts its starts.
 */
class MainActivity : BaseActivity<Fragment>(App.getInstance().activityHost, R.id.main_content) {
    override fun onCreateContent(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) GeneralSettings.setActivitySessionCount(GeneralSettings.getActivitySessionCount() + 1)
        setContentView(R.layout.main_activity)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mainFragment()?.onBackPressed() != true) finish()
            }
        })
    }

    override fun createContentFragment(savedInstanceState: Bundle?): Fragment = MainFragment()

    private fun mainFragment(): MainFragment? = supportFragmentManager.findFragmentById(R.id.main_content) as MainFragment?
}
