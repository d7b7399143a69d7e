/*
 * Exercises OrderDetailActivity against the orders that server answers with: fields, buttons and
 * totals per order, the status code each action sends, the reject and assign-driver dialogs, dial
 * and map intents, the ringing player and back handling on a forced screen. Before each test,
 * ringable gives the media player a length, logs in and sets the currency symbol. open builds the
 * activity with the extras the app uses and waits for the detail scroll view to become visible, so
 * tests read a filled screen. It also keeps the controller for lifecycle steps. statusSent reads
 * the parameters of the last status-update request, so each check sees the request of the latest
 * action.
 */
package com.ralvaro.limerr.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.api.ApiParameters
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.utils.Constant
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

class OrderDetailActivityTest : AppTest() {

    /**
     * Replaced by every open, so only the most recently opened screen can be paused or resumed.
     */
    private lateinit var controller: ActivityController<OrderDetailActivity>

    @Before
    fun ringable() {
        // Every data source reports a 1000 ms length and no preparation delay, so the player can
        // start ringing at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        logIn()
        Constant.CURRENCY_SYMBOL = "$" // MainActivity, which runs first, sets the user's symbol
    }

    /** Opens the order as OrdersAllFragment does and waits for its detail. */
    private fun open(id: String, forced: Boolean = false): OrderDetailActivity {
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("order_id", id)
            .putExtra("isFromNotificationOrForcefully", forced)
        controller = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<View>(R.id.nsvOrderDetail).visibility == View.VISIBLE }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * as? yields null when there is no dialog or the latest one is not an AlertDialog, which lets
     * waitFor poll on it.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as? AlertDialog
    private fun yes() = alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Passes only once the activity is finishing with RESULT_OK and the latest toast carries
     * message.
     */
    private fun finishedOk(activity: Activity, message: String) {
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    /**
     * last throws if no status update was sent, so a missing request fails the test.
     */
    private fun statusSent() = server.requests.last { it.first == "manager-order-status-update" }.second

    /** The latest custom dialog's list, once filled. */
    private fun dialogRows(listId: Int) =
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId).also { list -> waitFor { list.childCount > 0 } }

    @Test
    fun pendingDeliveryOrderFillsTheScreenAndIsAccepted() {
        // Order 1015 is opened as forced and pending: its toolbar shows "#1015" and the buttons
        // read Accept and Reject.
        val activity = open("1015", forced = true)
        assertEquals(listOf("#1015", "2026-12-05 16:25:00", "Cash", "Ana Ruiz", "5550300", "10, Elm Court, Springfield, IL - 62700",
            "Ring the bell twice", "4", "$22.60", "$1.13", "$30.00", "$53.00", "Accept", "Reject"),
            listOf(R.id.tvLayoutToolbar, R.id.tvOrderDetailDateTime, R.id.tvOrderDetailPaymentMode, R.id.tvOrderDetailName,
                R.id.tvOrderDetailPhone, R.id.tvOrderDetailAddress, R.id.tvOrderDetailAdditionalInformation,
                R.id.tvOrderDetailTotalQuantity, R.id.tvOrderDetailItemsTotal, R.id.tvOrderDetailTax, R.id.tvOrderDetailDeliveryFees,
                R.id.tvOrderDetailOrderAmount, R.id.btnOrderDetailAccept, R.id.btnOrderDetailCancel).map { activity.text(it) })
        val items = activity.findViewById<RecyclerView>(R.id.rvOrderDetail)
        assertEquals(2, items.childCount)
        assertEquals("Margherita", (items.getChildAt(0).findViewById<TextView>(R.id.tvItemOrderDetailName)).text.toString())
        // A pending order does not show the assign-driver card.
        assertFalse(activity.shown(R.id.cvOrderDetailAssignDriver))

        activity.click(R.id.btnOrderDetailAccept)
        // Accept on a pending order asks for confirmation first. Confirming sends status 4 with an
        // empty reason id.
        yes()
        finishedOk(activity, "Order status updated")
        assertEquals(mapOf("order_id" to "1015", "order_status" to "4", "cancel_order_reason_id" to ""), statusSent())
    }

    @Test
    fun buttonsTotalsAndPaymentFollowStatusAndDeliveryType() {
        // id to (buttons, assign card, delivery fee row, amount, payment)
        val expected = mapOf(
            "1013" to listOf("Preparing/Cancel", false, false, "$9.00", "Cash"),
            "1011" to listOf("Complete/Cancel", true, true, "$56.00", "Cash"),
            "1010" to listOf("Complete/Cancel", false, false, "$16.00", "Cash"),
            "1009" to listOf("Complete/Cancel", false, true, "$44.00", "Online"),
            "1003" to listOf("none", false, false, "$9.00", "Online"))
        // The order id is passed as the assertion message, so a failure names the order it came
        // from.
        for ((id, want) in expected) {
            val a = open(id)
            // "none" is recorded when the whole button row is hidden, as for 1003.
            val buttons = if (a.shown(R.id.llOrderDetailAcceptCancelButtons))
                a.text(R.id.btnOrderDetailAccept) + "/" + a.text(R.id.btnOrderDetailCancel) else "none"
            assertEquals(id, want, listOf(buttons, a.shown(R.id.cvOrderDetailAssignDriver), a.shown(R.id.llOrderDetailDeliveryFees),
                a.text(R.id.tvOrderDetailOrderAmount), a.text(R.id.tvOrderDetailPaymentMode)))
        }
    }

    @Test
    fun preparingSendsSixAndCompleteSendsOneAfterConfirming() {
        // Preparing (1013) sends 6 at once, while Complete (1009) sends 1 only after the confirm
        // dialog is answered, hence yes only for status "1".
        for ((id, status) in listOf("1013" to "6", "1009" to "1")) {
            val a = open(id)
            a.click(R.id.btnOrderDetailAccept)
            if (status == "1") yes()
            finishedOk(a, "Order status updated")
            assertEquals(mapOf("order_id" to id, "order_status" to status, "cancel_order_reason_id" to ""), statusSent())
        }
    }

    @Test
    fun rejectSendsTwoWithTheChosenReasonAndKeepsTheReasons() {
        val activity = open("1014")
        activity.click(R.id.btnOrderDetailCancel)
        // While the reasons load, a view tagged PROGRESS_TAG sits in the dialog's content; once
        // the list is filled it is gone.
        val content = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
        assertNotNull(content.findViewWithTag(BaseActivity.PROGRESS_TAG))
        val reasons = dialogRows(R.id.rvDialogOrderDetailCancelOrderReason)
        assertNull(content.findViewWithTag(BaseActivity.PROGRESS_TAG))
        assertEquals(4, reasons.childCount)
        (reasons.getChildAt(1) as TextView).run {
            assertEquals("Item out of stock", text.toString())
            performClick()
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        finishedOk(activity, "Order status updated")
        assertEquals(mapOf("order_id" to "1014", "order_status" to "2", "cancel_order_reason_id" to "2"), statusSent())

        val next = open("1013")
        next.click(R.id.btnOrderDetailCancel)
        // The second screen's dialog again lists four reasons, yet only one cancel-order-reason
        // request is recorded, so the first fetch's list is reused.
        assertEquals(4, dialogRows(R.id.rvDialogOrderDetailCancelOrderReason).childCount)
        assertEquals(1, server.requests.count { it.first == "cancel-order-reason" })
    }

    @Test
    fun assignDriverAssignsTheRiderOfTheTappedRow() {
        val activity = open("1011")
        activity.click(R.id.btnOrderDetailAssignDriver)
        val riders = dialogRows(R.id.rvDialogOrderDetailAssignDriver)
        assertEquals(3, riders.childCount)
        // The row at index 1 is Sofia Marin, and its button sends rider_id 2 for order 1011.
        val row = riders.getChildAt(1)
        assertEquals("Sofia Marin", row.findViewById<TextView>(R.id.tvItemDialogOrderDetailAssignDriverName).text.toString())
        row.findViewById<View>(R.id.btnItemDialogOrderDetailAssignDriver).performClick()
        finishedOk(activity, "Rider assigned")
        assertEquals(mapOf("order_id" to "1011", "rider_id" to "2"), server.requests.last { it.first == "orderassign" }.second)
    }

    @Test
    fun failingStatusUpdateShowsTheServerMessage() {
        val activity = open("1013")
        // Logging out with the app's own parameters leaves the screen's session rejected.
        // Accepting then shows the server's "Unauthenticated." in an AlertDialog and the screen
        // stays open.
        ApiParameters(app).run { ApiClient.getClient().logout(header(), logout()).blockingFirst() }
        activity.click(R.id.btnOrderDetailAccept)
        waitFor { alert()?.isShowing == true }
        assertEquals("Unauthenticated.", alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun phoneDialsAndOnlyADeliveryAddressOpensTheMap() {
        val delivery = open("1015")
        delivery.click(R.id.tvOrderDetailPhone)
        // The phone opens the dialer through ACTION_DIAL with a tel: URI built from the shown
        // number.
        assertEquals(Intent.ACTION_DIAL + " tel:5550300", shadowOf(delivery).nextStartedActivity.run { "$action $dataString" })
        delivery.click(R.id.tvOrderDetailAddress)
        // The address of delivery order 1015 opens a maps URL built from its coordinates.
        assertEquals("http://maps.google.com/maps?q=loc:39.780,-89.650", shadowOf(delivery).nextStartedActivity.dataString)

        val pickup = open("1014")
        pickup.click(R.id.tvOrderDetailPhone)
        assertEquals("tel:5550202", shadowOf(pickup).nextStartedActivity.dataString)
        pickup.click(R.id.tvOrderDetailAddress)
        // The address of order 1014 starts nothing.
        assertNull(shadowOf(pickup).nextStartedActivity)
    }

    @Test
    fun pendingOrderRingsPausesWithTheScreenAndHoldsBackWhenForced() {
        val activity = open("1014", forced = true)
        // A forced pending order rings in a loop. Pausing the controller stops the sound and
        // resuming starts it again.
        assertTrue(activity.mediaPlayer.isPlaying && activity.mediaPlayer.isLooping)
        controller.pause()
        assertFalse(activity.mediaPlayer.isPlaying)
        controller.resume()
        assertTrue(activity.mediaPlayer.isPlaying)

        // While forced and pending, neither back nor the toolbar's back icon finishes the screen.
        activity.onBackPressed()
        activity.click(R.id.ivLayoutToolbarStart)
        assertFalse(activity.isFinishing)

        val notForced = open("1014")
        // Without the forced flag, back finishes at once with RESULT_OK.
        notForced.onBackPressed()
        assertTrue(notForced.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(notForced).resultCode)
        // Order 1013 is forced but not pending (it shows Preparing/Cancel), so the back icon
        // finishes it.
        val forcedAccepted = open("1013", forced = true)
        forcedAccepted.click(R.id.ivLayoutToolbarStart)
        assertTrue(forcedAccepted.isFinishing)
    }

    @Test
    fun forcedScreenWhoseDetailFailedStillGoesBack() {
        // Order 9999's detail fails and shows an alert; back must still finish the forced screen,
        // even though it never filled.
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("order_id", "9999").putExtra("isFromNotificationOrForcefully", true)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        waitFor { alert()?.isShowing == true }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
