/*
 * Opens the rationale screen as the system does for a permission-usage request, passing the
 * permission group as an extra, and checks which texts show. The location group shows a title and
 * a message, and the toolbar's up arrow finishes the screen. Any other group hides both texts.
 */
package yo.activity.permission

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class LocationPermissionRationaleActivityTest {
    /**
     * setup() takes the activity through create, start and resume before get() returns it.
     */
    private fun start(group: String) = Robolectric.buildActivity(
        LocationPermissionRationaleActivity::class.java,
        Intent(Intent.ACTION_VIEW_PERMISSION_USAGE).putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, group)
    ).setup().get()

    @Test
    fun locationGroupShowsTitleAndMessageAndUpGoesBack() {
        val activity = start(Manifest.permission_group.LOCATION)
        val title = activity.findViewById<TextView>(R.id.text1)
        assertEquals("Get accurate weather forecast right for your location.", title.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text2).visibility)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherGroupsHideBothTexts() {
        val activity = start(Manifest.permission_group.CAMERA)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text1).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text2).visibility)
    }
}
