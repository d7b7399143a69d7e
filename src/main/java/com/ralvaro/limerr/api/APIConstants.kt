/*
 * Holds the server base address and the relative endpoint paths that the @POST annotations in
 * ApiInterface refer to. Because each value is a compile-time constant, it can be used inside an
 * annotation argument, which an ordinary val could not.
 */
package com.ralvaro.limerr.api

/**
 * This class is used for API service integration
 */
object APIConstants {

    /**
     * The trailing slash matters: when a relative path such as "logout" is resolved against this
     * base, the path is appended after "v1/" instead of replacing the last segment.
     */
    const val BASE_URL = "https://adminpos.example/api/mobile/v1/"

    const val MANAGERLOGIN = "managerlogin"

    const val RIDERLIST = "riderlist"

    const val MANAGERCHECKSTARTOFDAY = "manager-checkstartofday"

    const val CANCELORDERREASON = "cancel-order-reason"

    const val LOGOUT = "logout"

    const val MANAGERORDERDETAIL = "manager-order-detail"

    const val ORDERASSIGN = "orderassign"

    const val MANAGERSTARTOFDAY = "manager-start-of-day"

    const val MANAGERSAVEENDOFDAY = "manager-saveendofday"

    const val DASHBOARD = "dashboard"

    const val STORESTATUSCHANGE = "store-status-change"

    const val MANAGERPLUMENUITEM = "manager-plumenuitem"

    const val MANAGERPLUCATEGORYLIST = "manager-plucategorylist"

    const val MANAGERPLUMENUITEMSTATUSUPDATE = "manager-plumenuitem-status-update"

    const val MANAGERPLUCATEGORYSTATUSUPDATE = "manager-plucategory-status-update"

    const val MANAGERORDERLIST = "manager-order-list"

    const val MANAGERORDERSTATUSUPDATE = "manager-order-status-update"
}
