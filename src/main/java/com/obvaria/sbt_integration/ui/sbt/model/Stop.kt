/*
 * A named stop with its latitude and longitude, Serializable.
 */
package com.obvaria.sbt_integration.ui.sbt.model

import java.io.Serializable

data class Stop(val name: String, val latitude: Double, val longitude: Double) : Serializable
