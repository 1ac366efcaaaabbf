/*
 * Pairs a title string with a Fragment; both properties can be reassigned.
 */
package com.dy.rider.bean

import androidx.fragment.app.Fragment

data class FragmentItem(var title: String, var fragment: Fragment)
