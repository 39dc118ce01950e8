/*
 * The signed-in user's permission string and the map positions of its schools.
 */
package com.obvaria.sbt_integration.model

/** The logged user: a parent or a student, with the schools it belongs to. */
data class User(val permission: String, val schools: ArrayList<School>)

data class School(val latitude: Double, val longitude: Double)
