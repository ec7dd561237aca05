/*
 * Shows an explanation screen for the permission group named in the launching intent. After
 * inflating the layout and wiring the toolbar's navigation icon to go back, it reads the group
 * name extra and fills two text views with a localized title and message. Only the location group
 * has text.
 */
package yo.activity.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import base.BaseActivity
import i18n.localize
import k4.setVisible
import yo.app.R
import yo.lib.mp.model.YoModel

class LocationPermissionRationaleActivity : BaseActivity<Fragment>(YoModel.buildAsyncAccess()) {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.location_permission_rationale_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view: View -> this.handleNavigationClick(view) }

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = "YoWindow".localize()

        // Without the group extra, setup stops here and both text views keep whatever the layout
        // gives them.
        val groupName = intent.getStringExtra(Intent.EXTRA_PERMISSION_GROUP_NAME) ?: return

        showRationale(groupName)
    }

    private fun handleNavigationClick(view: View) {
        navigateBack()
    }

    private fun showRationale(groupName: String) {
        var title: String? = null
        var message: String? = null
        when (groupName) {
            Manifest.permission_group.LOCATION  -> {
                title = "Get accurate weather forecast right for your location.".localize()
                message = "YoWindow accesses device location in the background to display the weather at your current location inside the widgets and the live wallpaper.".localize()
            }
        }
        getTitleView().text = title
        getMessageView().text = message
        getTitleView().setVisible(!title.isNullOrEmpty())
        getMessageView().setVisible(!message.isNullOrEmpty())
    }

    @SuppressLint("WrongViewCast")
    private fun getTitleView(): TextView = findViewById(R.id.text1)

    @SuppressLint("WrongViewCast")
    private fun getMessageView(): TextView = findViewById(R.id.text2)
}
