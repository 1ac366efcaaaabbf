/*
 * Implements Application.ActivityLifecycleCallbacks by passing each callback to an optional lambda
 * given to the constructor. Callers pass only the events they need as named arguments. Each
 * override calls its lambda with the same arguments when one is set, and does nothing when it is
 * null.
 */
package com.dy.rider.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

 /**
  * Every lambda defaults to null. Nothing in the class reassigns them after construction.
  */
 class ActivityLifecycleCallbacksAdapter (
    private var onActivityCreated: ((activity: Activity, savedInstanceState: Bundle?) -> Unit)? = null,
    private var onActivityStarted: ((activity: Activity) -> Unit)? = null,
    private var onActivityResumed: ((activity: Activity) -> Unit)? = null,
    private var onActivitySaveInstanceState: ((activity: Activity, outState: Bundle) -> Unit)? = null,
    private var onActivityPaused: ((activity: Activity) -> Unit)? = null,
    private var onActivityStopped: ((activity: Activity) -> Unit)? = null,
    private var onActivityDestroyed: ((activity: Activity) -> Unit)? = null,
) : Application.ActivityLifecycleCallbacks{

     override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
         onActivityCreated?.invoke(activity, savedInstanceState)
     }

     override fun onActivityStarted(activity: Activity) {
         onActivityStarted?.invoke(activity)
     }

     override fun onActivityResumed(activity: Activity) {
         onActivityResumed?.invoke(activity)
     }

     /**
      * outState is the Bundle the system keeps for this activity, so a lambda that writes into it
      * persists per-activity state.
      */
     override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
         onActivitySaveInstanceState?.invoke(activity, outState)
     }

     override fun onActivityPaused(activity: Activity) {
         onActivityPaused?.invoke(activity)
     }

     override fun onActivityStopped(activity: Activity) {
         onActivityStopped?.invoke(activity)
     }

     override fun onActivityDestroyed(activity: Activity) {
         onActivityDestroyed?.invoke(activity)
     }

}
