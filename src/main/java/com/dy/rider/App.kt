/*
 * Application subclass that sets process-wide defaults. Its init block runs at construction,
 * before onCreate. It makes ClassicsHeader and ClassicsFooter the default header and footer for
 * every SmartRefreshLayout built afterwards, and it registers activity tracking. onCreate then
 * stores the application context in the companion, configures Logger and initializes the Baidu map
 * SDK. The companion's userInfoBean, userType and token are plain mutable statics that any code
 * can read or overwrite.
 */
package com.dy.rider

import android.app.Application
import android.content.Context
import android.util.Log
import com.baidu.mapapi.SDKInitializer
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.utils.ActivityLifecycleCallbacksAdapter
import com.dy.rider.utils.ActivityManage
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlin.properties.Delegates

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        mInstance = this.applicationContext
        initLogger()
        SDKInitializer.initialize(this);
    }

    private fun initLogger() {
        val formatStrategy: FormatStrategy =
            PrettyFormatStrategy.newBuilder().logStrategy(object : LogStrategy {
                private var index: Int = 0
                private val prefix: Array<String> = arrayOf(". ", " .")
                override fun log(priority: Int, tag: String?, message: String) {
                    // Flipping index with xor 1 goes 0→1→0, so consecutive log lines alternate
                    // between the two tag prefixes; methodCount(0) means no call-stack lines are
                    // printed.
                    index = index xor 1
                    // tag!! throws a NullPointerException if a null tag reaches this strategy.
                    Log.println(priority, prefix[index] + tag!!, message)
                }
            }).showThreadInfo(true).methodCount(0).methodOffset(7).tag("FineVideo").build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    companion object {
        var userInfoBean: UserInfoBean? = null
        var userType = 0
        var token: String = ""
        /**
         * Delegates.notNull makes any read before onCreate assigns this throw
         * IllegalStateException.
         */
        var mInstance: Context by Delegates.notNull()
    }


    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, _: RefreshLayout ->
            ClassicsHeader(
                context
            )
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, _: RefreshLayout ->
            ClassicsFooter(
                context
            )
        }
        registerActivityCallbacks()
    }


    private fun registerActivityCallbacks() {
        // The first lambda, given the activity and its saved state, adds it to
        // ActivityManage.activities and the last one removes it; the null slots leave the other
        // lifecycle events unhandled.
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksAdapter(
            { activity, savedInstanceState -> ActivityManage.activities.add(activity) },
            null,
            null,
            null,
            null,
            null,
            {
                ActivityManage.activities.remove(it)
            }))
    }

}
