/*
 * Shows the alarm list screen, which here is only a title and a text view holding a localized
 * empty-list message.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import i18n.StringResources

/**
 * The alarm clock's list of alarms.
 */
class AlarmListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Texts are looked up through StringResources by their English wording.
        title = StringResources.get("Alarms")
        setContentView(TextView(this).apply { text = StringResources.get("No alarms") })
    }

    companion object {
        fun start(activity: Activity) {
            // Opens the screen on top of the given activity.
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }
    }
}
