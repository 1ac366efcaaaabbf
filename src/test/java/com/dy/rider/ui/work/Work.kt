package com.dy.rider.ui.work

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dy.rider.App
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.http.RetrofitClient
import com.dy.rider.stubserver.StubServer
import com.dy.rider.stubserver.StubState
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.fragment.NewWorksFragment
import com.dy.rider.ui.fragment.WorkFragment
import com.dy.rider.utils.UserInfoStore
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** signIn plus the user info a finished sign-in stores (the work screens send the rider's id). */
fun AppTest.signInRider(token: String = "tk-ding-7001") {
    signIn(token)
    val user = runBlocking { RetrofitClient.service.getUserInfo(RequestBody.create(MediaType.parse("multipart/form-data"), token)) }.data!!
    UserInfoStore.setUserInfo(user)
    App.userType = user.user_type
}

/** The flow the server holds for an order (asked as the signed-in rider). */
fun AppTest.flowOf(orderId: String): String {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("order_id", orderId).build()
    val request = Request.Builder().url(server.baseUrl + "index.php?op=expressOrderDetail").header("token", App.token).post(body).build()
    val json = OkHttpClient().newCall(request).execute().use { JsonParser().parse(it.body()!!.string()).asJsonObject }
    return json.getAsJsonObject("data")["flow_driver_type"].asString
}

/** How often the rider looked up the numbers of an order (kept by the server, not served). */
fun AppTest.lookupsOf(orderNo: String): Int {
    val state = StubServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(server) as StubState
    return synchronized(state) { state.orders.first { it.orderNo == orderNo }.mobileLookups.size }
}

/** The app's start for a signed-in rider standing at 呈贡停车场, with [mapPackages] installed; the update dialog put off. */
fun AppTest.openMain(vararg mapPackages: String): MainActivity {
    signInRider()
    val app = RuntimeEnvironment.getApplication()
    for (p in mapPackages) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = p
        applicationInfo = ApplicationInfo().apply { packageName = p }
    })
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.8886; longitude = 102.8217 })
    val main = launchMain()
    until { Host.dialog()?.findViewById<View>(R.id.tvVersionCancel) }.performClick()
    return main
}

/** MainActivity on its first page (WorkFragment is one shared instance, whose pager would restore the last page). */
fun launchMain(): MainActivity {
    val main = Host.launch(MainActivity::class.java)
    eventually { main.page<WorkFragment>().requireView().findViewById<ViewPager>(R.id.vp).currentItem = 0 }
    eventually { loaded(main.page<NewWorksFragment>().requireView()) }
    return main
}

inline fun <reified F : Fragment> FragmentActivity.page(): F =
    supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<F>().first()

/** Waits until a list has shown its rows. */
fun loaded(list: View) = eventually {
    settle()
    assertTrue((list.findViewById<RecyclerView>(R.id.rvWork).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty())
}

/** Row i of a list, laid out. */
fun View.row(i: Int, list: Int = R.id.rvWork): View {
    val rv = findViewById<RecyclerView>(list)
    rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

fun View.rowCount(list: Int = R.id.rvWork): Int = findViewById<RecyclerView>(list).adapter!!.itemCount

/** Texts of the rows, one string each. */
fun View.rowTexts(list: Int = R.id.rvWork): List<String> = (0 until rowCount(list)).map { Host.texts(row(it, list)).joinToString(" ") }

/** The row of a list whose texts contain [text]. */
fun View.rowWith(text: String, list: Int = R.id.rvWork): View = row(rowTexts(list).indexOfFirst { it.contains(text) }, list)

fun Dialog.view(id: Int): View = findViewById(id)

/** The texts of the TextViews [ids] under this view. */
fun View.texts(vararg ids: Int): List<String> = ids.map { findViewById<TextView>(it).text.toString() }

/** Filters the shown list through the filter popup by park chip [index] (呈贡, 官渡, 西山停车场). */
fun filterByPark(work: View, index: Int) {
    tap(work.findViewById(R.id.ivWorkFilter))
    val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    tap(pop.findViewById<ViewGroup>(R.id.fwCarPark).getChildAt(index))
    tap(pop.findViewById(R.id.tvFilterSure))
}

/** A visible TextView labelled [label] under [v] (pad keys). */
fun key(v: View, label: String): View = when {
    v is TextView && v.text.toString() == label && v.isShown -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { runCatching { key(v.getChildAt(it), label) }.getOrNull() }.first()
    else -> throw NoSuchElementException(label)
}

/** Taps once no list is refreshing (the lists ignore taps meanwhile), then runs the host [millis]. */
fun tap(v: View, millis: Long = 300) {
    settle()
    v.performClick()
    Host.run(millis)
}

private fun busy(v: View): Boolean = v.isShown &&
    (v is SmartRefreshLayout && v.state != RefreshState.None || v is ViewGroup && (0 until v.childCount).any { busy(v.getChildAt(it)) })

fun settle() = until { Host.activities.none { !it.isDestroyed && busy(it.window.decorView) }.takeIf { it } }

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The next intent started for an outside app (permission prompts, which the host answers, skipped). */
fun started(): Intent? {
    val app = shadowOf(RuntimeEnvironment.getApplication())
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
        Host.run(100)
    }
}

/** Retries [check] while the host runs, until it passes (at most [millis]). */
fun eventually(millis: Long = 8000, check: () -> Unit) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        try {
            return check()
        } catch (e: Throwable) {
            if (e !is AssertionError && e !is RuntimeException || System.currentTimeMillis() > end) throw e
            Host.run(100)
        }
    }
}
