/*
 * Drives the app under Robolectric from its launcher intent, following every activity the app
 * starts and printing what each top activity shows. start resolves an intent to its activity class
 * and sets that activity up. follow idles the main looper and takes up to ten started intents in
 * turn. show walks the visible view tree for texts that are not blank. The taps property then
 * clicks views by their id name, following and printing after each click.
 */
package com.zenbefen.android.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import android.os.Looper

/**
 * Starts the app under Robolectric the way a launcher does: the application boots from the
 * manifest, the launcher activity starts, and each activity the app asks for is started in turn
 * (the host's part). It prints the activity on top and the texts it shows. Run it with the
 * README's start command; it is no test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        Host.start()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Without a launcher entry in the manifest there is nothing to start, so the run ends
        // after printing the application line.
        if (launch == null) {
            println("no launcher activity in the manifest yet")
            return
        }
        var top: ActivityController<out Activity> = follow(start(launch))
        show(top.get())
        // -Dtaps=agree_button,…: the views to tap, by id name, one after the other.
        for (name in System.getProperty("taps", "").split(',').filter { it.isNotBlank() }) {
            // When no view with this id name is found, the run prints that and goes on with the
            // next name instead of failing.
            val id = app.resources.getIdentifier(name, "id", app.packageName)
            println("tap $name")
            top.get().window.decorView.findViewById<View>(id)?.performClick() ?: println("  no view $name")
            top = follow(top)
            show(top.get())
        }
    }

    /** Idles the main thread and starts each activity the app asks for, as the host does. */
    private fun follow(current: ActivityController<out Activity>): ActivityController<out Activity> {
        var top = current
        // The ten hops are a limit, so an app that keeps starting activities cannot loop forever;
        // a pass that finds no started intent just idles again.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            top = start(next)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return top
    }

    private fun show(activity: Activity) {
        println("on top: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
    }

    private fun start(intent: Intent): ActivityController<out Activity> {
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        // targetActivity is set when the manifest entry is an activity-alias, whose own name is
        // not a class that can be loaded.
        val name = info.targetActivity ?: info.name
        println("starting $name")
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with everything under it, so hidden
     * layouts print nothing; Buttons count as TextViews here.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
