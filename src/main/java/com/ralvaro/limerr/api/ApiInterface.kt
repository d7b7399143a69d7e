/*
 * Declares the Retrofit endpoints the app calls. Every call is a form-encoded POST whose body
 * fields come from a string map. All of them except managerlogin also take a header map. The maps
 * are built by the method of the same name in ApiParameters, and the header map comes from its
 * header(). Each method returns an RxJava Observable of the full retrofit Response wrapping a
 * CommonResponse envelope, so callers can check both the HTTP status and the envelope before
 * reading the typed payload.
 */
package com.ralvaro.limerr.api

import com.ralvaro.limerr.model.CancelOrderReason
import com.ralvaro.limerr.model.CategoryList
import com.ralvaro.limerr.model.CheckStartOfDay
import com.ralvaro.limerr.model.Dashboard
import com.ralvaro.limerr.model.RiderList
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.menuitem.MenuItem
import com.ralvaro.limerr.model.orderlist.OrderList
import com.ralvaro.limerr.model.userdata.UserData

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime. Each Observable is cold, so no request is sent
 * until it is subscribed. Because the type is wrapped in Response, non-2xx replies arrive as
 * normal emissions and only transport or parsing failures reach onError.
 */
interface ApiInterface {

    /* No header */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERLOGIN)
    fun managerlogin(@FieldMap managerlogin: HashMap<String, String>): Observable<Response<CommonResponse<UserData?>>>

    /**
     * Both the envelope and the list are declared nullable, so callers must null-check before
     * iterating.
     */
    @FormUrlEncoded
    @POST(APIConstants.CANCELORDERREASON)
    fun cancelorderreason(@HeaderMap header: HashMap<String, String>, @FieldMap cancelorderreason: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CancelOrderReason>?>?>>

    /**
     * The field map is expected to carry the store_id that ApiParameters.riderlist() reads from
     * the saved login data.
     */
    @FormUrlEncoded
    @POST(APIConstants.RIDERLIST)
    fun riderlist(@HeaderMap header: HashMap<String, String>, @FieldMap cancelorderreason: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<RiderList>?>?>>

    /**
     * Paired with managerstartofday: both take the same terminal_id field, and the payload here is
     * a non-null CheckStartOfDay.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERCHECKSTARTOFDAY)
    fun managercheckstartofday(@HeaderMap header: HashMap<String, String>, @FieldMap managercheckstartofday: HashMap<String, String>): Observable<Response<CommonResponse<CheckStartOfDay>>>

    /**
     * Sends an empty field map. Only the bearer header identifies the session being ended.
     */
    @FormUrlEncoded
    @POST(APIConstants.LOGOUT)
    fun logout(@HeaderMap header: HashMap<String, String>, @FieldMap logout: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * Returns one OrderList, not a list, and it may be null even when the envelope is present.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERORDERDETAIL)
    fun managerorderdetail(@HeaderMap header: HashMap<String, String>, @FieldMap managerorderdetail: HashMap<String, String>): Observable<Response<CommonResponse<OrderList?>?>>

    /**
     * The generic payload is Any? because callers only rely on the envelope, not on a typed body.
     */
    @FormUrlEncoded
    @POST(APIConstants.ORDERASSIGN)
    fun orderassign(@HeaderMap header: HashMap<String, String>, @FieldMap orderassign: HashMap<String, String>): Observable<Response<CommonResponse<Any?>?>>

    /**
     * The cash fields are sent as fixed "0" strings built by ApiParameters.managerstartofday.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERSTARTOFDAY)
    fun managerstartofday(@HeaderMap header: HashMap<String, String>, @FieldMap managerstartofday: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * Like the start-of-day call, this sends fixed "0" cash fields plus close_program set to "1".
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERSAVEENDOFDAY)
    fun managersaveendofday(@HeaderMap header: HashMap<String, String>, @FieldMap managersaveendofday: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * The date range and filter are sent as plain strings. Their format is whatever the caller
     * passes to ApiParameters.dashboard.
     */
    @FormUrlEncoded
    @POST(APIConstants.DASHBOARD)
    fun dashboard(@HeaderMap header: HashMap<String, String>, @FieldMap dashboard: HashMap<String, String>): Observable<Response<CommonResponse<Dashboard>>>

    @FormUrlEncoded
    @POST(APIConstants.STORESTATUSCHANGE)
    fun storestatuschange(@HeaderMap header: HashMap<String, String>, @FieldMap storestatuschange: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * The page_no field may be absent, because ApiParameters omits it when given null.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERPLUCATEGORYLIST)
    fun managerplucategorylist(@HeaderMap header: HashMap<String, String>, @FieldMap managerplucategorylist: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CategoryList>>>>

    /**
     * The search field is always present, even when it is empty, because
     * ApiParameters.managerplumenuitem puts it unconditionally.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERPLUMENUITEM)
    fun managerplumenuitem(@HeaderMap header: HashMap<String, String>, @FieldMap managerplumenuitem: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<MenuItem>>>>

    /**
     * This shares its id/pos_status/mobile_status field shape with the category status update
     * below.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERPLUMENUITEMSTATUSUPDATE)
    fun managerplumenuitemstatusupdate(@HeaderMap header: HashMap<String, String>, @FieldMap managerplumenuitemstatusupdate: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstants.MANAGERPLUCATEGORYSTATUSUPDATE)
    fun managerplucategorystatusupdate(@HeaderMap header: HashMap<String, String>, @FieldMap managerplucategorystatusupdate: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * The page number is sent as a string, and each call returns one page of orders.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERORDERLIST)
    fun managerorderlist(@HeaderMap header: HashMap<String, String>, @FieldMap managerorderlist: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<OrderList>>>>

    /**
     * The cancel_order_reason_id field is always included, whatever the new status is.
     */
    @FormUrlEncoded
    @POST(APIConstants.MANAGERORDERSTATUSUPDATE)
    fun managerorderstatusupdate(@HeaderMap header: HashMap<String, String>, @FieldMap managerorderstatusupdate: HashMap<String, String>): Observable<Response<CommonResponse<Any?>?>>


}
