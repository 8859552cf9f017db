/*
 * Pages over a fixed fragment list, one page per fragment, with tab titles from setTitle when
 * given, else from titleList.
 */
package com.welrerel.babyw.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(
    // 创建传递的数据类型和滑动的tableLayout的标题
    var list: List<Fragment>,
    var titleList: Array<String>,
    fm: FragmentManager?
) : FragmentPagerAdapter(fm!!) {
    override fun getCount(): Int {
        return list.size
    }
    private var titles: Array<String>? =null
    fun setTitle(list: Array<String>){
        titles= list
    }
    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are indexed by page position, so the chosen array needs at least list.size
        // entries.
        return (titles ?: titleList)[position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }
}
