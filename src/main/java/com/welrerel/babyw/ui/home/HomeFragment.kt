/*
 * Builds the home page: a banner pager on top and a tab pager with one TabFragment per
 * Constant.sTabList entry, each given its application and album id. As CoursePresenter's view it
 * asks for banners when the view is created, rebuilds the banner adapter on the UI thread for each
 * answer, and sends banner taps back by position.
 */
package com.welrerel.babyw.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.BannerDo
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.mvp.contract.CourseContract
import com.welrerel.babyw.mvp.presenter.CoursePresenter

/**
 * The banner on top, then one TabFragment per home tab of Constant.sTabList.
 */
class HomeFragment : Fragment(), CourseContract.View {
    private var mCoursePresent: CourseContract.Presenter? = null
    private var mBannerPager: ViewPager? = null
    private val mTabFragments = ArrayList<TabFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        mBannerPager = root.findViewById(R.id.banner_vp)
        // onCreateView runs again when the view is recreated, so old fragments are dropped before
        // new ones are added.
        mTabFragments.clear()
        for (tab in Constant.sTabList) {
            val fragment = TabFragment()
            val args = Bundle()
            args.putString("applicationId", tab[0])
            args.putString("applicationAlbumId", tab[1])
            fragment.arguments = args
            mTabFragments.add(fragment)
        }
        val tabVp = root.findViewById<ViewPager>(R.id.tab_vp)
        // Keeps every tab's page alive rather than only its neighbours; with three entries the
        // limit is 3.
        tabVp.offscreenPageLimit = mTabFragments.size
        // Titles come from index 2 of each entry, in the same order as the fragments.
        tabVp.adapter = TabPagerAdapter(mTabFragments, Constant.sTabList.map { it[2] }.toTypedArray(), childFragmentManager)
        root.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(tabVp)

        // Banner answers arrive through this presenter after this method has returned.
        mCoursePresent = CoursePresenter(this, requireContext())
        mCoursePresent?.queryBannerList()
        return root
    }

    /** The fallback pair: 0 the VIP help picture, 1 the recommended course. */
    override fun refreshBanner(courseDo: CourseDo) {
        // A drawable id and a URL string share one list, and Glide loads either kind.
        showBanner(listOf(R.drawable.img_banner_vip, courseDo.courseCoverImageUrl)) {
            mCoursePresent?.jumpPlayerForBannerDefault(requireActivity(), it)
        }
    }

    override fun refreshBannerList(list: List<BannerDo>) {
        showBanner(list.map { it.bannerImageUrl }) {
            mCoursePresent?.jumpPlayerForBannerList(requireActivity(), it)
        }
    }

    private fun showBanner(images: List<Any>, onClick: (Int) -> Unit) {
        // Answers can arrive after the fragment is detached, when requireActivity would throw.
        if (!isAdded) return
        requireActivity().runOnUiThread {
            // A fresh adapter per answer replaces all pages, so the latest answer wins.
            mBannerPager?.adapter = object : PagerAdapter() {
                override fun getCount() = images.size

                override fun isViewFromObject(view: View, obj: Any) = view === obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val img = ImageView(container.context)
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Loads are tied to this fragment's lifecycle, and the VIP drawable shows
                    // until the image arrives.
                    Glide.with(this@HomeFragment).load(images[position]).placeholder(R.drawable.img_banner_vip).into(img)
                    img.setOnClickListener { onClick(position) }
                    container.addView(img)
                    return img
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
        }
    }

    override fun refreshCourseList(json: String) {
    }

    override fun courseNone() {
    }

    override fun refreshListView() {
    }

    override fun setPresenter(presenter: CourseContract.Presenter?) {
        mCoursePresent = presenter
    }

    /** Redraws every tab's list, for example after the VIP state changed. */
    fun updateListView() {
        // Reaches only the fragments made in onCreateView; before that the list is empty and
        // nothing happens.
        for (fragment in mTabFragments) {
            fragment.refreshListView()
        }
    }
}
