/*
 * Permission names; STUDENT's string is what User.permission holds for students.
 */
package com.obvaria.sbt_integration.utils

enum class UserTypes(val type: String) {
    STUDENT("student")
}
