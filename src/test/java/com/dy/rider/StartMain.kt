package com.dy.rider

import android.content.Intent
import com.dy.rider.stubserver.StubServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/** Starts the app in its host: the stand-in server on this machine, then the manifest's LAUNCHER activity under Robolectric. */
object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val server = StubServer().apply { start() }
        val result = try { JUnitCore.runClasses(AppRun::class.java) } finally { server.stop() }
        result.failures.forEach { println("FAILURE: ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Not matched by surefire's test name patterns: run only by StartMain. */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Host.launch(Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java),
            Intent(launcher))
        Host.run(3000)
        val activity = Host.current
        println("Showing: ${activity?.javaClass?.name}")
        Host.texts(activity?.window?.decorView).forEach { println("  view: $it") }
        Host.dialog()?.let { dialog -> Host.texts(dialog.window?.decorView).forEach { println("  dialog: $it") } }
    }
}
