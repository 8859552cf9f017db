/*
 * Course queries sent through AccountManager.post, plus saving the study history into the local
 * Room table. A saved history goes to the row keyed by "historylist" and the user id, so every
 * save for a user targets the same row.
 */
package com.welrerel.babyw.mvp.model

import android.content.Context
import android.util.Log
import com.welrerel.babyw.db.database.JiaofuDatabase
import com.welrerel.babyw.db.entity.RequestPictureEntity
import com.welrerel.babyw.manager.AccountManager
import io.reactivex.schedulers.Schedulers

class CourseModel(cxt: Context) {

    interface QueryCallback : AccountManager.QueryCallback

    fun queryCourseList(appId: String, albumId: String, callback: QueryCallback) {
        AccountManager.getInstance().post("course/list", mapOf("applicationId" to appId, "albumId" to albumId), callback)
    }

    /** One course, by its id. */
    fun queryBannerList(courseId: String, callback: QueryCallback) {
        AccountManager.getInstance().post("course/one", mapOf("courseId" to courseId), callback)
    }

    /** Writes the whole history list as the user's "historylist" row, as StudyManager does. */
    fun saveCourseHistory(context: Context, json: String, userId: String) {
        // The insert runs on the IO scheduler and errors are only logged; no result reaches the
        // caller, which cannot tell when the write finished.
        JiaofuDatabase.getDatabase(context).JsonDao()
            .insertJson(RequestPictureEntity(requestMethod = "historylist", json = json, userId = userId))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e("CourseModel", it.message.toString()) })
    }
}
