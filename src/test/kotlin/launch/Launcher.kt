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
    private fun shoot(activity: Activity, name: String) {
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Test
    fun mainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shoot(activity, "main")
    }

    @Test
    fun subscriptionScreen() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("arg_mock_sku", true)
        shoot(Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get(), "subscription")
    }

    @Test
    fun locationPermissionRationaleScreen() {
        val intent = Intent(Intent.ACTION_VIEW_PERMISSION_USAGE)
            .putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, Manifest.permission_group.LOCATION)
        shoot(Robolectric.buildActivity(LocationPermissionRationaleActivity::class.java, intent).setup().get(), "location_rationale")
    }
}
