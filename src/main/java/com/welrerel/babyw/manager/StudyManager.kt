/*
 * Keeps the logged-in user's course study history in the in-memory list Constant.sHistoryList and
 * mirrors it into the database as one JSON row stored under "historylist" and the user id. Each
 * save adds a course only if its courseId is not already listed, then writes the whole list again.
 * initHistoryList loads that row back and replaces the in-memory list, and clearHistory deletes
 * the row. Database work runs on the IO scheduler, and the in-memory list changes when results
 * arrive on the main thread, so a load that finishes after saves have been made overwrites them in
 * memory.
 */
package com.welrerel.babyw.manager

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.db.database.JiaofuDatabase
import com.welrerel.babyw.db.entity.RequestPictureEntity
import com.welrerel.babyw.utils.PreferencesUtil
import com.orhanobut.logger.Logger
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class StudyManager{
    private constructor()

    companion object {
        @Volatile
        private var sManager: StudyManager? = null
        /**
         * getInstance
         */
        fun getInstance(): StudyManager =
            sManager ?: synchronized(StudyManager::class.java) {
                sManager ?: StudyManager().also { sManager = it }
            }
    }

    /**
     * This is a callback pair that hands back either a JSON string or an error message.
     */
    interface  QueryCallback{
        fun querySuccess(json:String)
        fun queryError(msg:String)
    }

    private var mGson=Gson()

    /**
     * Nothing happens when logged out or when the courseId is already in the history. Otherwise
     * the course is appended first, so the JSON written is the full updated list.
     */
    fun saveHistory(cxt: Context,course: CourseDo){
        if(!App.sIsLogin){
            return
        }
        if(!checkIsHave(course)) {
            Constant.sHistoryList.add(course)
            // Write failures are only logged, so the in-memory list can end up ahead of the stored
            // row.
            JiaofuDatabase.getDatabase(cxt).JsonDao()
                .insertJson(RequestPictureEntity(requestMethod = "historylist",
                    json = mGson.toJson(Constant.sHistoryList), userId = App.sUserInfoEntity!!.data!!.userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(error: Throwable) {
                        Log.e("ttyy", error.message.toString())
                    }

                })
        }
    }

    fun saveHistory(course: CourseDo) {
        if(!App.sIsLogin){
            return;
        }
        // Same rules as the Context overload, but App.sContext must be set.
        if(!checkIsHave(course)){
            Constant.sHistoryList.add(course)
            JiaofuDatabase.getDatabase(App.sContext!!).JsonDao()
                .insertJson(RequestPictureEntity(requestMethod = "historylist",
                    json = mGson.toJson(Constant.sHistoryList),userId = App.sUserInfoEntity!!.data!!.userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(error: Throwable) {
                        Log.e("ttyy", error.message.toString())
                    }

                })
        }
    }

     /**
      * The URL is first checked against the history and then looked up in the full course list.
      * For example, a URL found in neither list saves nothing, and an empty URL returns at once.
      */
     fun saveHistory(url: String){
         if(TextUtils.isEmpty(url)){
             return ;
         }
         if(!checkIsHave(url)) {
             var ce=getCourseEntityFromAll(url);
             if(ce!=null) {
                 saveHistory(ce)
             }
         }
    }

    /**
     * Duplicates are judged by courseId alone. Any exception thrown while iterating is printed and
     * treated as "not found".
     */
    fun checkIsHave(course: CourseDo):Boolean{
        try {
            Constant.sHistoryList.forEach {
                if (it.courseId == course.courseId) {
                    return true
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        return false
    }

    /**
     * This matches on courseVideoUrl rather than courseId, so the same course can pass one check
     * and fail the other.
     */
    fun checkIsHave(url: String):Boolean{
        try {
            Constant.sHistoryList.forEach {
                if (it.courseVideoUrl.equals(url)) {
                    return true
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }

        return false
    }

    /**
     * The scan is linear and returns the first catalog entry whose video URL matches, or null.
     */
    fun getCourseEntityFromAll(url:String): CourseDo?{
        for (i in 0 until Constant.sCourseList.dataList.data.size){
            if(Constant.sCourseList.dataList.data[i].courseVideoUrl.equals(url)){
                return Constant.sCourseList.dataList.data[i]
            }
        }
        return null
    }

    /**
     * The load runs only when logged in with user data present, because the row is keyed by
     * userId.
     */
    fun initHistoryList(){
        if(App.sIsLogin&& App.sUserInfoEntity!=null&& App.sUserInfoEntity!!.data!=null){
            val db = JiaofuDatabase.getDatabase(App.sContext!!)
            db.JsonDao().getJsonByUserId("historylist",App.sUserInfoEntity!!.data!!.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(s: String) {
                        Logger.e("init history:"+s)
                        // The parsed list replaces the in-memory history wholesale instead of
                        // merging with it.
                        Constant.sHistoryList=mGson.fromJson(s,object : TypeToken<ArrayList<CourseDo?>?>() {}.type)
                    }

                    override fun onError(error: Throwable) {
                        Log.e("ttyy", error.message.toString())
                    }

                })
        }
    }

    /**
     * The in-memory list is reset only in onComplete, so if the delete fails, the old entries stay
     * visible.
     */
    fun clearHistory(){
        val db = JiaofuDatabase.getDatabase(App.sContext!!)
        db.JsonDao().delJsonByType("historylist", App.sUserInfoEntity!!.data!!.userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    Constant.sHistoryList=ArrayList<CourseDo>()
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(error: Throwable) {
                    Log.e("ttyy", error.message.toString())
                }

            })
    }

    /**
     * The preference keyed by the user's id holds a comma-separated string, for example "a,b"
     * gives ["a","b"]. When logged out, or when the value is empty, the result is an empty list.
     */
    fun getFreeCourseList():ArrayList<String>{
        if(App.sIsLogin&& App.sUserInfoEntity!=null&& App.sUserInfoEntity!!.data!=null){
           var userId= App.sUserInfoEntity!!.data!!.userId;
           var str= PreferencesUtil.getString(userId, "");
            if(!TextUtils.isEmpty(str)){
                var arr=str.split(",")
                if(arr!=null&&arr.isNotEmpty()) {
                    return ArrayList(arr.toList())
                }
            }

        }
        return ArrayList<String>()
    }
}
