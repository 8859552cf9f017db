/*
 * Serves a fixed fragment list through a FragmentPagerAdapter; the page count and order are
 * exactly those of the list, and titles are supplied separately.
 */
package com.welrerel.babyw.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(var list: List<Fragment>, fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!){
    override fun getCount(): Int {
        return list.size
    }
    private var titles: Array<String>? = null
    public fun setTitle(list: Array<String>) {
        titles = list
    }

    /**
     * Titles are looked up by page position, so setTitle must provide one title per fragment, in
     * the same order.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        //生成页卡标题
        return titles!!.get(position)
    }

    override fun getItem(position: Int): Fragment {
        return list.get(position)
    }
}
