/*
 * Serves a ViewPager from one list of FragmentItem entries: getItem, getCount and getPageTitle all
 * index that list, so page i shows item i's fragment under item i's title. Only the visible page
 * is resumed.
 */
package com.dy.rider.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dy.rider.bean.FragmentItem

/**
 * One page per FragmentItem; the item's title is the tab title.
 */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class ViewpagerAdapter(
    context: Context,
    fm: FragmentManager,
    private val items: MutableList<FragmentItem>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
