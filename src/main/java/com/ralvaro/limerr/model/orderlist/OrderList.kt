/*
 * Serializable order models that Gson fills from the API. Every field is nullable and defaults to
 * null, so any key missing from the response leaves its property null. An order holds its
 * customer, its delivery address and its item lines. Each nested type is Serializable as well,
 * which lets a whole order travel in an Intent or a Bundle.
 */
package com.ralvaro.limerr.model.orderlist

import java.io.Serializable

/**
 * delivery_type: "2" delivery, "1" pickup, "0" in store. Amounts arrive as strings.
 */
data class OrderList(
    val id: String? = null,
    val created_at: String? = null,
    val delivery_type: String? = null,
    val total_price: String? = null,
    val delivery_charge: String? = null,
    val total_tax: String? = null,
    val total_item_qty: String? = null,
    val staff_note: String? = null,
    val order_status: String? = null,
    val order_type: ArrayList<OrderType>? = null,
    val customer: Customer? = null,
    val customer_address: CustomerAddress? = null,
    val order_detail: ArrayList<OrderDetail>? = null
) : Serializable

data class OrderType(
    val order_type_name: String? = null
) : Serializable

data class Customer(
    val name: String? = null,
    val phone: String? = null
) : Serializable

data class CustomerAddress(
    val phone: String? = null,
    val house_no: String? = null,
    val society_name: String? = null,
    val city: String? = null,
    val state: String? = null,
    val pincode: String? = null,
    val lat: String? = null,
    val lng: String? = null
) : Serializable
