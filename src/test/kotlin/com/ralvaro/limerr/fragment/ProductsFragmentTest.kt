/*
 * Declares a shared base for tests of screens opened from MainActivity's navigation drawer, then
 * tests the products screen with it. The base opens MainActivity and taps the drawer row with a
 * given title. It also reads the recorded API calls, detects the progress layer, idles the main
 * looper, reads rows, switch images and dialog text, pulls to refresh and ends the session on the
 * server. ProductsFragmentTest reaches the screen through open(), which logs in and waits for
 * product rows. Its tests drive the category buttons, paging by scroll, the Mobile and POS
 * switches and refresh, and check both the rows shown and the menu requests, written as
 * "department/page".
 */
package com.ralvaro.limerr.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.MainActivity
import com.ralvaro.limerr.adapter.AdapterFragProductsVertical
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.model.menuitem.MenuItem
import com.ralvaro.limerr.model.menuitem.TenderProfile
import com.ralvaro.limerr.slidingrootnav.menu.AdapterNavigationDrawer
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Base of the drawer fragments' tests (Products, Categories, Settings): helpers for MainActivity's screens. */
abstract class DrawerScreenTest : AppTest() {

    /** MainActivity (after logIn) with the drawer row titled [title] tapped, as the user opens a screen. */
    fun openFromDrawer(title: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        settle()
        val drawer = activity.findViewById<RecyclerView>(R.id.rvNavigationDrawer)
        // Position of the first item with that title; an unknown title gives -1, and row() then
        // fails.
        val position = (drawer.adapter as AdapterNavigationDrawer).navigationDrawerItemsArrayList.indexOfFirst { it.title == title }
        // Scrolls so that row's holder is laid out before row() looks it up.
        drawer.scrollToPosition(position)
        settle()
        drawer.row(position).performClick()
        settle()
        return activity
    }

    /** The API calls the stand-in received so far (a copy: it records them on its own thread). */
    fun calls() = synchronized(server.requests) { server.requests.toList() }

    /** True while an API call's progress layer is up (from the call until its answer is handled). */
    fun MainActivity.busy() =
        findViewById<ViewGroup>(android.R.id.content).findViewWithTag<View>(BaseActivity.PROGRESS_TAG) != null

    /** Runs the main looper a little past now, so frames (layout) and due tasks run. */
    fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Throws when no holder is laid out at that position, so callers scroll there first.
     */
    fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** The row's (Mobile, POS) switch images. */
    fun View.switches(mobile: Int, pos: Int) =
        listOf(mobile, pos).map { shadowOf(findViewById<TextView>(it).compoundDrawables[1]).createdFromResId }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Scrolls to the bottom a second after the last page request, as a user reaching the end does. */
    fun NestedScrollView.scrollToBottom() {
        // Idles more than a second first, so the scroll counts as a new request for the next page.
        settle(1100)
        // The only child's height is the full content height, so this reaches the bottom.
        scrollTo(0, getChildAt(0).height)
    }

    /** Pulls to refresh: the listener the fragment registered. */
    fun SwipeRefreshLayout.pull() {
        // The listener sits in a private field, so reflection calls the fragment's own refresh
        // handler directly.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Message text of the latest dialog; throws if no dialog has been shown.
     */
    fun latestDialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Ends the stored session on the server, so the next call is answered with a failing status. */
    fun revokeToken() {
        // Requires a stored token, so logIn must have run.
        val token = PreferenceManager(app).getUserToken()!!
        // Logs out with that token as a bearer header and waits for the answer.
        ApiClient.getClient().logout(hashMapOf("Authorization" to "Bearer $token"), hashMapOf()).blockingFirst()
    }

    companion object {
        /**
         * Resource ids compared against createdFromResId of the switch drawables.
         */
        const val ON = R.drawable.bg_img_switch_on
        const val OFF = R.drawable.bg_img_switch_off
    }
}

class ProductsFragmentTest : DrawerScreenTest() {

    private lateinit var activity: MainActivity
    /**
     * These getters look the views up again on each use.
     */
    private val products get() = activity.findViewById<RecyclerView>(R.id.rvFragProductsVertical)
    private val buttons get() = activity.findViewById<RecyclerView>(R.id.rvFragProductsHorizontal)
    private val scroll get() = activity.findViewById<NestedScrollView>(R.id.nsvFragProducts)

    private fun open() {
        logIn()
        activity = openFromDrawer("Products")
        // The elvis covers the list or its adapter not existing yet.
        waitFor { (products?.adapter?.itemCount ?: 0) > 0 }
        settle()
    }

    /**
     * Each menu request becomes "department/page", for example "1/2" for the first category's
     * second page.
     */
    private fun menuRequests() = calls().filter { it.first == "manager-plumenuitem" }
        .map { it.second["department_id"] + "/" + it.second["page_no"] }

    private fun names() = (0 until products.adapter!!.itemCount).map { products.row(it).text(R.id.tvItemFragProductsVerticalName) }

    /**
     * A category button counts as selected when its text is white.
     */
    private fun selected() = (0..1).map { (buttons.row(it) as Button).currentTextColor == ContextCompat.getColor(app, R.color.colorWhite) }

    /**
     * Index 0 is the Mobile switch, index 1 the POS switch.
     */
    private fun switches(row: Int) = products.row(row).switches(R.id.tvItemFragProductsVerticalMobileApp, R.id.tvItemFragProductsVerticalPOS)

    private fun tap(row: Int, id: Int) = products.row(row).findViewById<View>(id).performClick()

    @Test
    fun listsTheFirstCategorysProductsPageByPage() {
        open()
        assertEquals(listOf("Pizzas", "Burgers"), (0..1).map { (buttons.row(it) as Button).text.toString() })
        // The first category is selected when the screen opens.
        assertEquals(listOf(true, false), selected())
        assertEquals(listOf("Margherita", "Pepperoni", "Four Cheese", "Hawaiian", "Veggie Supreme"), names())

        scroll.scrollToBottom()
        // Page 2 adds two products, for seven rows.
        waitFor { products.adapter!!.itemCount == 7 }
        settle()
        assertEquals("Marinara", products.row(6).text(R.id.tvItemFragProductsVerticalName))
        scroll.scrollToBottom()
        settle()
        // The second scroll to the end asked for no page 3.
        assertEquals(listOf("1/1", "1/2"), menuRequests())
    }

    @Test
    fun rowsShowTenderPriceOrStandardPriceImageAndSwitches() {
        open()
        // Margherita: tender "10" at 0.00 -> standard; Pepperoni: tender 10.50 over 11.00; Four Cheese: no tender.
        assertEquals(listOf("$9.50", "$10.50", "$12.00", "$11.50", "$9.99"),
            (0..4).map { products.row(it).text(R.id.tvItemFragProductsVerticalMainPrice) })
        // Row 3 has no image and shows the splash logo, centred without stretching; row 0's image
        // is stretched to fill.
        val blank = products.row(3).findViewById<ImageView>(R.id.ivItemFragProductsVerticalImage)
        assertEquals(R.drawable.img_splash_logo, shadowOf(blank.drawable).createdFromResId)
        assertEquals(ImageView.ScaleType.FIT_CENTER, blank.scaleType)
        assertEquals(ImageView.ScaleType.FIT_XY,
            products.row(0).findViewById<ImageView>(R.id.ivItemFragProductsVerticalImage).scaleType)
        // Row 2 shows Mobile off and POS on; row 3 the reverse.
        assertEquals(listOf(OFF, ON), switches(2))
        assertEquals(listOf(ON, OFF), switches(3))
    }

    @Test
    fun switchSendsTheOtherFlagUnchangedFlipsAndRefreshReadsItBack() {
        open()
        tap(0, R.id.tvItemFragProductsVerticalMobileApp)
        waitFor { ShadowToast.getTextOfLatestToast() == "Product status updated" }
        tap(1, R.id.tvItemFragProductsVerticalPOS)
        // Waits for both updates to be recorded and the progress layer to be gone.
        waitFor { calls().count { it.first == "manager-plumenuitem-status-update" } == 2 && !activity.busy() }
        settle()
        // Each request flips only the tapped flag and sends the other as it was: id 101's mobile
        // goes to "0", id 102's POS to "0".
        assertEquals(listOf(mapOf("id" to "101", "pos_status" to "1", "mobile_status" to "0"),
            mapOf("id" to "102", "pos_status" to "0", "mobile_status" to "1")),
            calls().filter { it.first == "manager-plumenuitem-status-update" }.map { it.second })
        assertEquals(listOf(listOf(OFF, ON), listOf(ON, OFF)), (0..1).map { switches(it) })

        scroll.scrollToBottom()
        waitFor { products.adapter!!.itemCount == 7 }
        // Refresh drops back to the first page's five rows.
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragProducts).pull()
        waitFor { products.adapter!!.itemCount == 5 }
        settle()
        // Refresh asks for page 1 of the same category again.
        assertEquals(listOf("1/1", "1/2", "1/1"), menuRequests())
        // The reloaded rows show what the stand-in now holds.
        assertEquals(listOf(listOf(OFF, ON), listOf(ON, OFF)), (0..1).map { switches(it) })

        // With the session ended, the next switch tap gets a failing answer, whose message appears
        // in a dialog.
        revokeToken()
        tap(2, R.id.tvItemFragProductsVerticalPOS)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Unauthenticated.", latestDialogMessage())
    }

    @Test
    fun anotherCategoryIsSelectedAndLoadsFromPageOne() {
        open()
        scroll.scrollToBottom()
        waitFor { products.adapter!!.itemCount == 7 }
        // The second button, Burgers, loads its own page 1 as request "2/1".
        buttons.row(1).performClick()
        waitFor { menuRequests().size == 3 && products.adapter!!.itemCount > 0 }
        settle()
        assertEquals("2/1", menuRequests().last())
        assertEquals(listOf("Classic Burger", "Veggie Burger", "Double Burger"), names())
        assertEquals(listOf(false, true), selected())

        // Sides (id 6) has no products.
        buttons.scrollToPosition(5)
        settle()
        // Row 5 is Sides.
        buttons.row(5).performClick()
        val noData = activity.findViewById<View>(R.id.rlLayoutNoData)
        waitFor { menuRequests().size == 4 && noData.visibility == View.VISIBLE }
        assertEquals("6/1", menuRequests().last())
        // With no products, the list is hidden and the no-data view shows the product message.
        assertEquals(View.GONE, products.visibility)
        assertEquals(app.getString(R.string.no_product_found), noData.text(R.id.tvLayoutNoData))
    }

    @Test
    fun rowWithoutATenderPriceShowsTheStandardPrice() {
        open()
        // Two items with standard price 7.00: one with a tender profile and no pivot, one with an
        // empty Pivot; both must show $7.00.
        val items = arrayListOf(TenderProfile("10"), TenderProfile("10", TenderProfile.Pivot()))
            .mapTo(ArrayList()) { MenuItem(standard_price = "7.00", tender_profiles = arrayListOf(it)) }
        // A separate adapter reusing the screen's click callback; its holder is created under the
        // real list as parent.
        val adapter = AdapterFragProductsVertical(activity, items, (products.adapter as AdapterFragProductsVertical).productClickCallback)
        val holder = adapter.onCreateViewHolder(products, 0)
        // The same holder is rebound for each item, so a price left over from the first bind would
        // show.
        assertEquals(listOf("$7.00", "$7.00"),
            (0..1).map { adapter.onBindViewHolder(holder, it); holder.itemView.text(R.id.tvItemFragProductsVerticalMainPrice) })
    }

    @Test
    fun pageAskedForOfflineLoadsLaterAndAnotherCategoryDropsTheOldPage() {
        open()
        // The offline page-2 request is not recorded; the top-then-bottom scroll below asks for it
        // again and it loads.
        offline { scroll.scrollToBottom() }
        scroll.scrollTo(0, 0)
        scroll.scrollToBottom()
        waitFor { products.adapter!!.itemCount == 7 }
        assertEquals(listOf("1/1", "1/2"), menuRequests())
        // Refresh returns to five rows before page 2 is asked for once more.
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragProducts).pull()
        waitFor { products.adapter!!.itemCount == 5 }
        scroll.scrollTo(0, 0)
        scroll.scrollToBottom() // Pizzas' page 2, then Burgers before its answer is handled
        buttons.row(1).performClick()
        waitFor { products.adapter!!.itemCount > 0 }
        Thread.sleep(300) // lets a stale answer arrive too
        settle()
        // Only the Burgers rows remain; the Pizzas page answer that came after the switch added
        // none.
        assertEquals(listOf("Classic Burger", "Veggie Burger", "Double Burger"), names())
    }
}
