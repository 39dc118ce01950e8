package com.obvaria.sbt_integration.model

import java.io.Serializable

/**
 * One booking on its way to the server: a child on a route's stop, for a booking type (typeDate)
 * and the weekdays, comma-separated.
 */
data class OrderBooking(
    val idStop: Int,
    val idRoute: Int,
    val idStudent: Int,
    val typeDate: String,
    val weekDays: String,
    val route: String,
    val stop: String,
    val child: String,
    var price: Double,
    val date: String,
    val postcode: String,
    var currency: String,
    var currencySymbol: String
) : Serializable
