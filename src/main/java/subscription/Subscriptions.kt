/*
 * Builds intents for the subscription screen, passing the start page and the sale flags as extras.
 */
package subscription

import android.app.Activity
import android.content.Context
import android.content.Intent
import yo.activity.subscription.SubscriptionActivity

/**
 * Opens the subscription screen.
 */
object Subscriptions {
    /**
     * [pageIndex] is the pager page the screen starts on.
     */
    fun createIntent(context: Context, pageIndex: Int): Intent =
        Intent(context, SubscriptionActivity::class.java).putExtra("pageIndex", pageIndex)

    /**
     * Opens the screen's sale offer; [reminder] offers to remind the user later.
     */
    fun show(context: Context, reminder: Boolean) {
        // The sale offer always starts on page 0.
        val intent = createIntent(context, 0).putExtra("saleMode", true).putExtra("reminder", reminder)
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun launchForResult(activity: Activity, pageIndex: Int, requestCode: Int) {
        // The result comes back to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(createIntent(activity, pageIndex), requestCode)
    }
}
