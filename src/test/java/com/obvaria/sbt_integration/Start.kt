/*
 * Entry point that runs OpenLauncher through JUnit, prints any failure traces and exits with 0 on
 * success and 1 otherwise. OpenLauncher finds the app's launcher activity through the package
 * manager and drives it with Robolectric's setup to the resumed state. It waits until the children
 * spinner has an adapter, which happens once the server's answer has been applied on the main
 * looper. It then prints every visible spinner's entries and every non-empty text in the content
 * view.
 */
package com.obvaria.sbt_integration

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/**
 * The start: `mvn -q test-compile exec:exec@start` starts the tracker stand-in, opens the app's
 * launcher screen under Robolectric pointed at it and prints what the screen shows.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(OpenLauncher::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

class OpenLauncher : AppTest() {
    @Test
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        waitFor { activity.findViewById<Spinner>(R.id.spnSelectChildChangeRouteSbt).adapter != null }
        println("${screen.simpleName} on the tracker stand-in shows:")
        show(activity.window.decorView.findViewById(android.R.id.content))
    }

    private fun show(view: View) {
        if (!view.isShown) return
        // Spinner must be tested before ViewGroup because a Spinner is a ViewGroup; buttons print
        // as TextViews, and a hidden view ends the walk for its whole subtree.
        when (view) {
            is Spinner -> println("  [${(0 until view.adapter.count).joinToString(" | ") { "${view.adapter.getItem(it)}" }}]")
            is TextView -> if (view.text.isNotEmpty()) println("  ${view.text}")
            is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        }
    }
}
