/*
 * Shows a one-time dialog when the billing model reports a pending subscription change: a
 * resubscribe prompt when there is no purchase, and a thanks message when there is one. register
 * attaches a listener to onSubscriptionChange and also checks once at that moment, so a change
 * that was pending before registration is still shown. unregister detaches the listener. Each
 * dialog wraps itself in the fragment's onNativeDialogOpened and onNativeDialogClosed calls.
 */
package app.menu

import android.app.Activity
import android.app.AlertDialog

import i18n.StringResources

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

import ui.Toasts
import core.Log2

import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionDialogs(private val fragment: MainFragment) {
    private val subscriptionListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            checkPendingSubscriptionChange()
        }
    }

    private fun checkPendingSubscriptionChange() {
        val billingModel = YoModel.billingModel
        // Nothing is shown when no change is pending or when unlockedForPeople is true.
        val isApplied = billingModel.isSubscriptionChangePending && !billingModel.unlockedForPeople
        if (!isApplied) return


        if (billingModel.purchase == null) {
            showSubscriptionCancelledDialog()
        } else {
            showSubscriptionThanksDialog()
        }
        // The purchase is read before the pending change is applied, so the dialog matches the
        // state that triggered it.
        billingModel.applyPendingSubscriptionChange()
    }

    private fun showSubscriptionCancelledDialog() {
        Log2.log("openSubscriptionCancelledResponseDialog(), before native-window open")
        // Every onNativeDialogOpened here is matched by onNativeDialogClosed in the dismiss listener,
        // whichever button closes it.
        fragment.onNativeDialogOpened()

        val builder =
                AlertDialog.Builder(requireHostActivity())
        builder.setMessage(StringResources.get("Your subscription is over.") + " " + StringResources.get("Would you like to subscribe again?"))
        builder.setTitle("YoWindow")
        builder.setIcon(R.drawable.ic_yowindow)
        // Yes opens page 0 through the fragment, and No only dismisses the dialog.
        builder.setPositiveButton(StringResources.get("Yes")) { _, _ -> openMainPage() }
        builder.setNegativeButton(StringResources.get("No")) { _, _ -> }
        builder.setOnDismissListener { fragment.onNativeDialogClosed() }
        builder.create().show()
    }

    private fun showSubscriptionThanksDialog() {
        Log2.log("openSubscriptionThanksDialog(), before native-window open")
        fragment.onNativeDialogOpened()
        val builder = AlertDialog.Builder(requireHostActivity())
        val title: String = StringResources.get("YoWindow Unlimited")
        var message = ""
        // trimIndent drops the blank first and last lines and leaves the activated text plus one
        // newline, so the newline added next puts a blank line before the thanks text.
        message += """
            ${StringResources.get("Subscription activated.")}
            
            """.trimIndent()
        message += "\n" + StringResources.get("Thank you for supporting the project.") + " "
        message += StringResources.get("Enjoy YoWindow with no limitations!") + " :-)"
        builder.setMessage(message)
        builder.setTitle(title)
        builder.setIcon(R.drawable.ic_yowindow)
        builder.setPositiveButton("OK") { _, _ -> }
        val dialog = builder.create()
        dialog.setOnDismissListener { fragment.onNativeDialogClosed() }
        dialog.show()
    }


    private fun openMainPage() {
        fragment.openPage(0)
    }

    fun register() {
        val controller = YoModel.requireBillingController()
        YoModel.billingModel.onSubscriptionChange.add(subscriptionListener)
        checkPendingSubscriptionChange()
        // Each register call turns billing test mode off, which undoes any earlier
        // setTestMode(true).
        controller.service.setTestMode(false)
    }

    fun unregister() {
        YoModel.billingModel.onSubscriptionChange.remove(subscriptionListener)
    }



    private fun requireHostActivity(): Activity {
        return fragment.requireActivity()
    }

    /**
     * Shows a toast for a string resource id and passes duration to Toasts unchanged.
     */
    fun showMessage(textId: Int, duration: Int) {
        Toasts.show(fragment.requireActivity(), textId, duration)
    }

    fun setTestMode(value: Boolean) {
        YoModel.requireBillingController().service.setTestMode(value)
    }
}
