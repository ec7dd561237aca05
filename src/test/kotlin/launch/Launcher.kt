/*
 * Builds each screen under Robolectric with native graphics on a 360×640 dp xhdpi screen and saves
 * it as a PNG. shoot idles the looper and draws the window's decor view at its laid-out size. The
 * overflow menu is a popup, so its content is measured with AT_MOST specs bounded by the window
 * size, laid out at the origin, and drawn over the popup's background into its own bitmap.
 */
package launch

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import yo.activity.MainActivity
import yo.activity.permission.LocationPermissionRationaleActivity
import yo.activity.subscription.SubscriptionActivity
import java.io.File

/**
 * Starts the app's screens under Robolectric and writes a screenshot of each to target/screens/.
 * Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    /**
     * Idling first lets posted work settle; the bitmap takes the decor view's laid-out size, and
     * PNG quality 100 is lossless.
     */
    private fun shoot(activity: Activity, name: String) {
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // Creates target/screens if it is missing.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Test
    fun mainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shoot(activity, "main")
        activity.findViewById<android.view.View>(yo.app.R.id.menu_button).performClick()
        ShadowLooper.idleMainLooper()
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        val menu = popup.contentView
        // Turns a size into an AT_MOST spec, so the menu may take less room but never more than
        // the window.
        val atMost = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.AT_MOST) }
        menu.measure(atMost(activity.window.decorView.width), atMost(activity.window.decorView.height))
        menu.layout(0, 0, menu.measuredWidth, menu.measuredHeight)
        val bitmap = Bitmap.createBitmap(menu.measuredWidth, menu.measuredHeight, Bitmap.Config.ARGB_8888)
        // The background is drawn first and resized to the bitmap, so the menu rows sit on the
        // popup's own backdrop.
        popup.background?.let { it.setBounds(0, 0, bitmap.width, bitmap.height); it.draw(Canvas(bitmap)) }
        menu.draw(Canvas(bitmap))
        // No mkdirs here: mainScreen already saved "main" through shoot, which created the folder.
        val file = File("target/screens/main_menu.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Test
    fun subscriptionScreen() {
        // The arg_mock_sku extra is set to true.
        val intent = Intent(Intent.ACTION_MAIN).putExtra("arg_mock_sku", true)
        shoot(Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get(), "subscription")
    }

    @Test
    fun locationPermissionRationaleScreen() {
        // Opens the rationale screen the way the permission-usage action would, for the location
        // permission group.
        val intent = Intent(Intent.ACTION_VIEW_PERMISSION_USAGE)
            .putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, Manifest.permission_group.LOCATION)
        shoot(Robolectric.buildActivity(LocationPermissionRationaleActivity::class.java, intent).setup().get(), "location_rationale")
    }
}
