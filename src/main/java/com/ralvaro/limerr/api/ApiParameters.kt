/*
 * Builds the form-field and header maps passed to ApiInterface, with one builder per endpoint.
 * Each call returns a new HashMap, so callers may change it without affecting later requests.
 * Values that come from stored state, namely the bearer token and the store id, are read from
 * PreferenceManager on every call, so those builders reflect the current login rather than the
 * login at construction time. Every value is a String, because the maps are sent as form fields.
 */
package com.ralvaro.limerr.api

import android.content.Context

import com.ralvaro.limerr.utils.PreferenceManager

import java.util.HashMap

class ApiParameters(val mcontext: Context) {

    /**
     * This key is sent only by managerlogin.
     */
    val KEY_DEVICE_TYPE = "device_type"
    val DEVICE_TYPE = "2"

    /**
     * The token is read on every call. If no token is stored, the !! throws a NullPointerException
     * instead of sending an empty header.
     */
    fun header(): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("Authorization", "Bearer " + PreferenceManager(mcontext).getUserToken()!!)
        return mRequest
    }

    /**
     * These are the only credentials-bearing fields. The result is the one map sent without a
     * header map.
     */
    fun managerlogin(username: String, password: String, device_token: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put(KEY_DEVICE_TYPE, DEVICE_TYPE)
        mRequest.put("username", username)
        mRequest.put("password", password)
        mRequest.put("device_token", device_token)
        return mRequest
    }

    /**
     * The page number is passed through as given, with no range check or default.
     */
    fun managerorderlist(order_status: String, page_no: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("order_status", order_status)
        mRequest.put("page_no", page_no)
        return mRequest
    }

    fun managerorderdetail(order_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("order_id", order_id)
        return mRequest
    }

    /**
     * All three fields are always put, so a caller that is not cancelling must still supply some
     * value for cancel_order_reason_id.
     */
    fun managerorderstatusupdate(order_id: String, order_status: String, cancel_order_reason_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("order_id", order_id)
        mRequest.put("order_status", order_status)
        mRequest.put("cancel_order_reason_id", cancel_order_reason_id)
        return mRequest
    }

    /**
     * The endpoint needs no body fields, but the form-encoded call still takes a map.
     */
    fun cancelorderreason(): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        return mRequest
    }

    fun riderlist(): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        // This throws a NullPointerException if there is no saved login data or if its store_id is
        // null.
        mRequest.put("store_id", PreferenceManager(mcontext).getUserLoginData()?.store_id!!)
        return mRequest
    }

    fun orderassign(order_id: String, rider_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("order_id", order_id)
        mRequest.put("rider_id", rider_id)
        return mRequest
    }

    /**
     * A null page_no leaves the map empty, so the server receives no page field at all. For
     * example, managerplucategorylist() yields {} and managerplucategorylist("2") yields
     * {page_no=2}.
     */
    fun managerplucategorylist(page_no: String? = null): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        page_no?.let { mRequest.put("page_no", it) }
        return mRequest
    }

    fun managerplucategorystatusupdate(id: String, pos_status: String, mobile_status: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("id", id)
        mRequest.put("pos_status", pos_status)
        mRequest.put("mobile_status", mobile_status)
        return mRequest
    }

    /**
     * The search value is always included, even when it is an empty string.
     */
    fun managerplumenuitem(department_id: String, page_no: String, search: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("department_id", department_id)
        mRequest.put("page_no", page_no)
        mRequest.put("search", search)
        return mRequest
    }

    /**
     * This has the same three fields as the category status update, and it is sent to the
     * menu-item endpoint instead.
     */
    fun managerplumenuitemstatusupdate(id: String, pos_status: String, mobile_status: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("id", id)
        mRequest.put("pos_status", pos_status)
        mRequest.put("mobile_status", mobile_status)
        return mRequest
    }

    /**
     * Logout sends no body fields, so the session is identified only by the header.
     */
    fun logout(): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        return mRequest
    }

    /**
     * The three date values are forwarded as given, without parsing or checking their order.
     */
    fun dashboard(start_date: String, end_date: String, filter_date: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("start_date", start_date)
        mRequest.put("end_date", end_date)
        mRequest.put("filter_date", filter_date)
        return mRequest
    }

    fun storestatuschange(status: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("status", status)
        return mRequest
    }

    fun managercheckstartofday(terminal_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("terminal_id", terminal_id)
        return mRequest
    }

    /**
     * Only terminal_id varies. The three cash fields are always the literal "0".
     */
    fun managerstartofday(terminal_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("terminal_id", terminal_id)
        mRequest.put("opening_cash", "0")
        mRequest.put("change_fund", "0")
        mRequest.put("manager_cash", "0")
        return mRequest
    }

    /**
     * As with start of day, the cash fields are fixed at "0", and close_program is always "1".
     */
    fun managersaveendofday(terminal_id: String): HashMap<String, String> {
        var mRequest = HashMap<String, String>()
        mRequest.put("terminal_id", terminal_id)
        mRequest.put("cash_left", "0")
        mRequest.put("change_fund_left", "0")
        mRequest.put("manager_cash_left", "0")
        mRequest.put("close_program", "1")
        return mRequest
    }

}
