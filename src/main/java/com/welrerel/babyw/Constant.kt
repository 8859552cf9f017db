/*
 * Global course state and fixed configuration: the server base that AccountManager.post puts in
 * front of every request path, shared course lists, and the home tab table.
 */
package com.welrerel.babyw

import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.bean.CourseListEntity

object Constant {
    /** Address of the backend server. */
    var sServerUrl = "http://127.0.0.1:8686/"

    /**
     * AccountManager.quitLogin replaces this with a fresh list on logout.
     */
    var sHistoryList: ArrayList<CourseDo> = ArrayList()
    var sCourseList: CourseListEntity = CourseListEntity()
    var sCourseBannerList: CourseListEntity = CourseListEntity()
    var sFreeList: ArrayList<String> = ArrayList()

    /** Home tabs: application id, album id, title. */
    val sTabList = listOf(
        arrayOf("YOUR_APPLICATION_ID", "album_song", "儿歌"),
        arrayOf("YOUR_STORY_APPLICATION_ID", "album_story", "故事"),
        arrayOf("YOUR_ENGLISH_APPLICATION_ID", "album_english", "英语")
    )
}
