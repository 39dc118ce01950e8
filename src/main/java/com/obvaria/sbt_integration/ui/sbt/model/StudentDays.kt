/*
 * A student's id and name with a list of day strings.
 */
package com.obvaria.sbt_integration.ui.sbt.model

data class StudentDays(val idStudent: Int, val name: String, val days: ArrayList<String>)
