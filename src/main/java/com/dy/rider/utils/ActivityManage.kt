/*
 * Keeps one shared activity list and finishes either every entry or only those whose exact runtime
 * class is among the given classes, so subclasses do not match.
 */
package com.dy.rider.utils

import android.app.Activity

object ActivityManage {
    val activities = mutableListOf<Activity>()

    fun finish(vararg clazz : Class<out Activity>){
        activities.forEach {act->
            if (clazz.contains(act::class.java)){
                act.finish()
            }
        }
    }
    fun finishAll(){
        activities.forEach { act->
            act.finish()
        }
    }
}
