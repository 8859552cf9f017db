/*
 * Contract between the home course views and their presenter: the presenter queries courses and
 * banners, saves history and opens the player, while the view redraws banners and lists or handles
 * courseNone. HomeFragment takes refreshBanner for one fallback course and refreshBannerList for
 * server banners, passing tapped positions back to the matching jump methods.
 */
package com.welrerel.babyw.mvp.contract

import android.app.Activity
import com.welrerel.babyw.bean.BannerDo
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.bean.CourseEntity

interface CourseContract {
    interface View {
        fun refreshBanner(courseDo: CourseDo)
        fun refreshBannerList(list: List<BannerDo>)
        fun refreshCourseList(json: String)
        fun courseNone()
        fun refreshListView()
        fun setPresenter(presenter: Presenter?)
    }

    interface Presenter {
        fun queryCourseList()
        fun queryCourseList(appId: String, albumId: String)
        fun queryBannerList()
        fun jumpPlayerForBannerList(act: Activity, position: Int)
        fun jumpPlayerForBannerDefault(act: Activity, index: Int)
        fun queryBannerCourse()
        fun jumpPlayerForBanner(act: Activity)
        fun jumpPlayerForCourseList(act: Activity, course: CourseDo, position: Int)
        fun jumpPlayerForCourseListForHistory(act: Activity, course: CourseDo, courseListInAlbum: ArrayList<String>, position: Int)
        fun saveBannerCourseToHistory(bannerCourse: CourseEntity)
        fun saveHistory(url: String): Boolean
        fun saveBannerHistory(url: String): Boolean
        fun saveHistory(course: CourseDo)
    }
}
