/*
 * A student's id and name as the children-health endpoint returns them.
 */
package com.obvaria.sbt_integration.ui.health.model

data class ChildHealth(val idStudent: Int, val name: String)
