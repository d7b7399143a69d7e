/*
 * Tests the categories screen inside MainActivity, opened through the drawer with DrawerScreenTest
 * helpers: loading page by page on scrolling to the bottom, the two status switches on each row,
 * pull-to-refresh, the no-data state, and answers that arrive late or stale. open logs in, opens
 * the screen, waits for the first rows and settles, so every test starts with page one shown.
 * pages lists the page_no of each category list request in the order calls() recorded them.
 */
package com.ralvaro.limerr.fragment

import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CategoriesFragmentTest : DrawerScreenTest() {

    private lateinit var activity: MainActivity
    /**
     * Getters look the views up again on each use, so they always read the current activity's
     * views.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.rvFragCategories)
    private val scroll get() = activity.findViewById<NestedScrollView>(R.id.nsvFragCategories)

    private fun open() {
        logIn()
        activity = openFromDrawer("Categories")
        waitFor { (list?.adapter?.itemCount ?: 0) > 0 }
        settle()
    }

    private fun pages() = calls().filter { it.first == "manager-plucategorylist" }.map { it.second["page_no"] }

    /**
     * A row's switch states as ON or OFF, mobile app first, then POS.
     */
    private fun switches(row: Int) = list.row(row).switches(R.id.tvItemFragCategoriesMobileApp, R.id.tvItemFragCategoriesPOS)

    private fun tap(row: Int, id: Int) = list.row(row).findViewById<View>(id).performClick()

    @Test
    fun listsCategoriesPageByPage() {
        open()
        assertEquals(listOf("Pizzas", "Burgers", "Salads", "Drinks", "Desserts"),
            (0..4).map { list.row(it).text(R.id.tvItemFragCategoriesName) })
        // Row 2's image view is expected to show the img_splash_logo resource at FIT_CENTER.
        val blank = list.row(2).findViewById<ImageView>(R.id.ivItemFragCategoriesImage)
        assertEquals(R.drawable.img_splash_logo, shadowOf(blank.drawable).createdFromResId)
        assertEquals(ImageView.ScaleType.FIT_CENTER, blank.scaleType)
        assertEquals(listOf(listOf(ON, ON), listOf(OFF, ON), listOf(ON, OFF)), listOf(0, 2, 4).map { switches(it) })

        // Reaching the bottom loads page 2, growing the list from 5 rows to 7 with Specials last.
        scroll.scrollToBottom()
        waitFor { list.adapter!!.itemCount == 7 }
        settle()
        assertEquals("Specials", list.row(6).text(R.id.tvItemFragCategoriesName))
        // A second scroll to the bottom sends no new request: pages stay 1 and 2.
        scroll.scrollToBottom()
        settle()
        assertEquals(listOf("1", "2"), pages())
    }

    @Test
    fun switchSendsTheOtherFlagUnchangedAndRefreshReloadsFromPageOne() {
        open()
        // Flipping row 0's mobile switch from ON to OFF sends mobile_status 0 with its POS flag of
        // 1 unchanged. Row 1 then flips POS from OFF to ON and keeps mobile at 1.
        tap(0, R.id.tvItemFragCategoriesMobileApp)
        waitFor { ShadowToast.getTextOfLatestToast() == "Category status updated" }
        tap(1, R.id.tvItemFragCategoriesPOS)
        // Waits for both requests and for the activity to stop being busy before reading the rows.
        waitFor { calls().count { it.first == "manager-plucategory-status-update" } == 2 && !activity.busy() }
        settle()
        assertEquals(listOf(mapOf("id" to "1", "pos_status" to "1", "mobile_status" to "0"),
            mapOf("id" to "2", "pos_status" to "0", "mobile_status" to "1")),
            calls().filter { it.first == "manager-plucategory-status-update" }.map { it.second })
        assertEquals(listOf(listOf(OFF, ON), listOf(ON, OFF)), (0..1).map { switches(it) })

        // A refresh after page 2 goes back to page one's 5 rows, recording pages 1, 2 and 1.
        scroll.scrollToBottom()
        waitFor { list.adapter!!.itemCount == 7 }
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragCategories).pull()
        waitFor { list.adapter!!.itemCount == 5 }
        settle()
        assertEquals(listOf("1", "2", "1"), pages())
        // The reloaded rows show what the stand-in now holds.
        assertEquals(listOf(listOf(OFF, ON), listOf(ON, OFF)), (0..1).map { switches(it) })
    }

    @Test
    fun failingStatusWithNothingLoadedShowsNoData() {
        open()
        // After revokeToken the refreshed list request fails. With nothing loaded, the list is
        // hidden and the no-category message is shown.
        revokeToken()
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragCategories).pull()
        val noData = activity.findViewById<View>(R.id.rlLayoutNoData)
        waitFor { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        assertEquals(app.getString(R.string.no_category_found), noData.text(R.id.tvLayoutNoData))
    }

    @Test
    fun pageAskedForOfflineOrDuringARefreshLoadsLater() {
        open()
        // The page asked for while offline leaves no recorded request. Scrolling up and down again
        // asks for it, so pages still read 1 and 2.
        offline { scroll.scrollToBottom() }
        scroll.scrollTo(0, 0)
        scroll.scrollToBottom()
        waitFor { list.adapter!!.itemCount == 7 }
        assertEquals(listOf("1", "2"), pages())

        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragCategories).pull()
        // The refresh is the third list request and resets the list to five rows.
        waitFor { pages().size == 3 && list.adapter!!.itemCount == 5 }
        scroll.scrollTo(0, 0)
        scroll.scrollToBottom() // page 2, then a refresh before its answer is handled
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragCategories).pull()
        waitFor { list.adapter!!.itemCount > 0 }
        Thread.sleep(300) // lets a stale answer arrive too
        settle()
        // Only page one's five categories remain, so the stale page 2 answer was not added after
        // the refresh.
        assertEquals(listOf("Pizzas", "Burgers", "Salads", "Drinks", "Desserts"),
            (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.tvItemFragCategoriesName) })
    }

    @Test
    fun leavingWhileTheListLoadsEndsItsRequest() {
        open()
        activity.findViewById<SwipeRefreshLayout>(R.id.srlFragCategories).pull()
        // The list request is still open when the fragment is replaced, so its answer comes back
        // with no screen to show it on.
        activity.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, ProductsFragment()).commitNow()
        Thread.sleep(300) // the list's answer arrives after the screen is gone
        // The late answer is handled during settle, which runs inside failingOnUncaught.
        failingOnUncaught { settle() }
    }
}
