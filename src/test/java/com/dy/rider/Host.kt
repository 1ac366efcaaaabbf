/*
 * Drives Robolectric activities in tests the way the system and a user would. launch runs an
 * activity through setup and records both it and its controller. run repeatedly idles the main
 * looper, grants each new permission request once, launches activities started within the app's
 * own package and destroys finishing ones. until repeats run until a condition holds or time runs
 * out, and reset tears everything down between tests.
 */
package com.dy.rider

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap

/** The host: launches activities as the system would, answers permission prompts as the user, and runs the looper. */
object Host {
    /**
     * Only reset prunes this list, so current scans back past finished entries.
     */
    val activities = mutableListOf<Activity>()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /**
     * Identity comparison, because lastRequestedPermission keeps returning the same request
     * object; each object is answered only once.
     */
    private val answered: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
    val current: Activity? get() = activities.lastOrNull { !it.isFinishing && !it.isDestroyed }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // setup drives create, start, postCreate, resume and visible before the activity is
        // returned.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers += controller
        activities += controller.get()
        return controller.get()
    }

    /** Runs the main looper for [millis] of real time, granting asked permissions and starting asked activities. */
    fun run(millis: Long = 300, grant: Boolean = true) {
        val end = System.currentTimeMillis() + millis
        do {
            // Each pass moves the looper clock 50 ms, while a pass takes about 20 ms of real time
            // plus work. Delayed posts therefore come due faster than wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (grant) activities.toList().forEach { answerPermissions(it) }
            followStarts()
            // Filtered before closing, so finishing activities are destroyed in the same pass.
            controllers.filter { it.get().isFinishing }.forEach { close(it) }
            // Yields real time to other threads, such as those delivering server replies.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // A final idle runs everything already due before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the host until [done] holds (server answers come on other threads), at most [millis]. */
    fun until(millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // done is checked before each 100 ms run, so a condition that already holds costs nothing.
        // On timeout it returns silently, and callers check the state themselves afterwards.
        while (!done() && System.currentTimeMillis() < end) run(100)
    }

    private fun answerPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // add returns false when this request was already answered.
        if (!answered.add(request)) return
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Reports every requested permission as granted directly to the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private fun followStarts() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.peekNextStartedActivity() ?: return
            val name = intent.component?.className
            // Stops at the first intent for a class outside the app, such as a pick intent. That
            // intent and any after it stay queued for tests to take with nextStartedActivity.
            if (name == null || !name.startsWith("com.dy.rider")) return
            // Consumes the peeked intent before launching, so the loop moves on to the next one.
            app.nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            launch(Class.forName(name) as Class<Activity>, intent)
        }
    }

    /**
     * The latest dialog, or null when it has been dismissed.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Collects the non-blank text of every shown TextView depth first, buttons and EditTexts
     * included, since both extend TextView.
     */
    fun texts(view: View?): List<String> = when {
        view == null || !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Already destroyed activities are skipped, and lifecycle errors are swallowed by runCatching.
     */
    private fun close(controller: ActivityController<out Activity>) =
        runCatching { if (!controller.get().isDestroyed) controller.pause().stop().destroy() }

    /** Destroys what the last run left, so no stale screen keeps its bus registrations. */
    fun reset() {
        controllers.forEach { close(it) }
        controllers.clear()
        activities.clear()
        answered.clear()
    }
}
