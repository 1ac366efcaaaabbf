package com.dy.rider.ui.work

import com.dy.rider.App
import com.dy.rider.AppTest
import com.dy.rider.http.RetrofitClient
import com.dy.rider.utils.UserInfoStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** signIn plus the user info a finished sign-in stores (the work screens send the rider's id). */
fun AppTest.signInRider(token: String = "tk-ding-7001") {
    signIn(token)
    val user = runBlocking { RetrofitClient.service.getUserInfo(RequestBody.create(MediaType.parse("multipart/form-data"), token)) }.data!!
    UserInfoStore.setUserInfo(user)
    App.userType = user.user_type
}

/** What the server holds: one API call as the signed-in rider, its "data". */
fun AppTest.api(op: String, vararg parts: Pair<String, String>): JsonObject {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { parts.forEach { addFormDataPart(it.first, it.second) } }.addFormDataPart("op", op).build()
    val request = Request.Builder().url(server.baseUrl + "index.php?op=$op").header("token", App.token).post(body).build()
    return OkHttpClient().newCall(request).execute().use { JsonParser().parse(it.body()!!.string()).asJsonObject }
}

fun AppTest.flowOf(orderId: String): String =
    api("expressOrderDetail", "order_id" to orderId).getAsJsonObject("data")["flow_driver_type"].asString

/** The app's start for a signed-in rider: MainActivity with its work tab, lists loaded; the start-up update dialog put off. */
fun AppTest.openMain(vararg mapPackages: String): com.dy.rider.ui.activity.MainActivity {
    signInRider()
    val pm = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
    for (p in mapPackages) pm.installPackage(android.content.pm.PackageInfo().apply {
        packageName = p
        applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = p }
    })
    // the rider stands at 呈贡停车场
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    org.robolectric.Shadows.shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(
        android.location.LocationManager.GPS_PROVIDER,
        android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 24.8886; longitude = 102.8217 })
    val main = launchMain()
    until { com.dy.rider.Host.dialog()?.findViewById<android.view.View>(com.dy.rider.R.id.tvVersionCancel) }
        .performClick()
    return main
}

/** MainActivity on its first page (WorkFragment is one shared instance, whose pager would restore the last page). */
fun launchMain(): com.dy.rider.ui.activity.MainActivity {
    val main = com.dy.rider.Host.launch(com.dy.rider.ui.activity.MainActivity::class.java)
    eventually { main.page<com.dy.rider.ui.fragment.WorkFragment>().requireView().findViewById<androidx.viewpager.widget.ViewPager>(com.dy.rider.R.id.vp).currentItem = 0 }
    eventually { loaded(main.page<com.dy.rider.ui.fragment.NewWorksFragment>().requireView()) }
    return main
}

inline fun <reified F : androidx.fragment.app.Fragment> androidx.fragment.app.FragmentActivity.page(): F =
    supportFragmentManager.fragments.filterIsInstance<F>().first()

/** Row i of a screen's list, laid out. */
fun android.view.View.row(i: Int, list: Int = com.dy.rider.R.id.rvWork): android.view.View {
    val rv = findViewById<androidx.recyclerview.widget.RecyclerView>(list)
    rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Waits until a list has shown its rows. */
fun loaded(list: android.view.View) = eventually {
    settle()
    @Suppress("UNCHECKED_CAST")
    val adapter = list.findViewById<androidx.recyclerview.widget.RecyclerView>(com.dy.rider.R.id.rvWork).adapter
        as com.chad.library.adapter.base.BaseQuickAdapter<Any, *>
    org.junit.Assert.assertTrue(adapter.data.isNotEmpty())
}

fun android.view.View.rowCount(list: Int = com.dy.rider.R.id.rvWork): Int =
    findViewById<androidx.recyclerview.widget.RecyclerView>(list).adapter!!.itemCount

/** Texts of the rows, one string each. */
fun android.view.View.rowTexts(list: Int = com.dy.rider.R.id.rvWork): List<String> =
    (0 until rowCount(list)).map { com.dy.rider.Host.texts(row(it, list)).joinToString(" ") }

fun android.app.Dialog.view(id: Int): android.view.View = findViewById(id)

/** Taps once no list is refreshing (the lists ignore taps meanwhile), then runs the host [millis]. */
fun tap(v: android.view.View, millis: Long = 300) {
    settle()
    v.performClick()
    com.dy.rider.Host.run(millis)
}

private fun busy(v: android.view.View): Boolean = v.isShown &&
    (v is com.scwang.smart.refresh.layout.SmartRefreshLayout && v.state != com.scwang.smart.refresh.layout.constant.RefreshState.None ||
        v is android.view.ViewGroup && (0 until v.childCount).any { busy(v.getChildAt(it)) })

fun settle() = until { com.dy.rider.Host.activities.none { !it.isDestroyed && busy(it.window.decorView) }.takeIf { it } }

/** Retries [check] while the host runs, until it passes (at most [millis]). */
fun eventually(millis: Long = 8000, check: () -> Unit) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        try {
            return check()
        } catch (e: Throwable) {
            if (e !is AssertionError && e !is RuntimeException || System.currentTimeMillis() > end) throw e
            com.dy.rider.Host.run(100)
        }
    }
}

fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString()

/** How often the rider looked up the numbers of an order (kept by the server, not served). */
fun AppTest.lookupsOf(orderNo: String): Int {
    val state = com.dy.rider.stubserver.StubServer::class.java.getDeclaredField("state")
        .apply { isAccessible = true }.get(server) as com.dy.rider.stubserver.StubState
    return synchronized(state) { state.orders.first { it.orderNo == orderNo }.mobileLookups.size }
}

/** The row of a list whose texts contain [text]. */
fun android.view.View.rowWith(text: String, list: Int = com.dy.rider.R.id.rvWork): android.view.View =
    row(rowTexts(list).indexOfFirst { it.contains(text) }, list)

/** A visible TextView labelled [label] under [v] (pad keys, dialog buttons). */
fun key(v: android.view.View, label: String): android.view.View = when {
    v is android.widget.TextView && v.text.toString() == label && v.isShown -> v
    v is android.view.ViewGroup -> (0 until v.childCount).asSequence()
        .mapNotNull { runCatching { key(v.getChildAt(it), label) }.getOrNull() }.first()
    else -> throw NoSuchElementException(label)
}

/** The next intent started for an outside app (permission prompts, which the host answers, skipped). */
fun started(): android.content.Intent? {
    val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
    while (true) {
        val intent = app.nextStartedActivity ?: return null
        if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
    }
}

/** Runs the host until [get] gives something (at most [millis] of real time). */
fun <T> until(millis: Long = 8000, get: () -> T?): T {
    val end = System.currentTimeMillis() + millis
    while (true) {
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        com.dy.rider.Host.run(100)
    }
}
