package com.obvaria.sbt_integration.model

/** A stop of a route near the postcode searched. */
data class RouteBooking(
    val idStop: Int,
    val idRoute: Int,
    val route: String,
    val stop: String,
    val latitude: Double,
    val longitude: Double,
    val time: String
)
