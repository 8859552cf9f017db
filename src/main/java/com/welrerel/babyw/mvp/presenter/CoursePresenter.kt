/*
 * Presenter for the course screen. It loads course lists and banners through CourseModel and
 * AdModel, then passes the results to the view. It turns clicks into PlayerActivity launches or
 * deep-link intents, and records the courses played in the shared Constant.sHistoryList. Banners
 * load in two stages: queryBannerList caches a multi-banner list in mBannerList, and if that list
 * is empty or the request fails, queryBannerCourse caches a single banner in mBannerEntity. The
 * click handlers read only what these queries cached, so a click before the matching query
 * succeeds does nothing. History is written only for logged-in users and skips courses whose id is
 * already present.
 */
package com.welrerel.babyw.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.bean.BannerDo
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.bean.CourseEntity
import com.welrerel.babyw.db.entity.ResponseData
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.mvp.contract.CourseContract
import com.welrerel.babyw.mvp.model.AdModel
import com.welrerel.babyw.mvp.model.CourseModel
import com.welrerel.babyw.ui.play.PlayerActivity
import com.welrerel.babyw.utils.Utils
import com.orhanobut.logger.Logger

class CoursePresenter(view: CourseContract.View, cxt: Context) : CourseContract.Presenter {

    private var mGson = Gson()

    /**
     * Cached multi-banner list, which jumpPlayerForBannerList indexes by the clicked position; it
     * stays null until a non-empty response arrives.
     */
    private var mBannerList: List<BannerDo>? = null

    /**
     * Single-banner fallback, replaced by every successful queryBannerCourse response;
     * jumpPlayerForBanner acts only once its data is set.
     */
    private var mBannerEntity: CourseEntity? = CourseEntity()

    private val courseModel: CourseModel
    private val adModel: AdModel

    /**
     * The no-argument overload does nothing; only the two-argument version sends a request.
     */
    override fun queryCourseList() {
    }

    /**
     * 查询课程列表
     */

    override fun queryCourseList(appId: String, albumId: String) {


        // On success the view gets the raw JSON to parse itself and is then asked to redraw its
        // list; on failure it shows its empty state.
        courseModel.queryCourseList(appId, albumId, object : CourseModel.QueryCallback {

            override fun querySuccess(json: String) {

                view?.refreshCourseList(json)
                view?.refreshListView()

            }


            override fun queryError(msg: String) {
                view?.courseNone()

            }
        })
    }

    override fun queryBannerList() {
        adModel.queryBannerList(object : AdModel.QueryCallback {

            override fun querySuccess(json: String) {

                // The token subclass carries the generic type, so Gson builds a List<BannerDo>
                // inside ResponseData instead of untyped maps.
                var listdata: ResponseData<List<BannerDo>>? =
                    mGson.fromJson(
                        json,
                        BannerListTypeToken().type
                    )
                // A null response, null data and an empty list all fall through to the
                // single-banner request; only a non-empty list is cached and shown.
                if (listdata != null && listdata.data != null && listdata.data.isNotEmpty()) {
                    mBannerList = listdata.data
                    view?.refreshBannerList(mBannerList!!)
                    return
                }
                Logger.e("多功能banner接口无数据")
                queryBannerCourse(); //请求单个的

            }


            override fun queryError(msg: String) {
                Logger.e("多功能banner接口错误:$msg");
                queryBannerCourse(); //请求单个的
            }
        })
    }

    override fun jumpPlayerForBannerList(act: Activity, position: Int) {
        // Without a cached list the click is ignored; position must index the same list that was
        // passed to refreshBannerList.
        if (mBannerList == null || !mBannerList!!.isNotEmpty()) return;
        val bannerActionType = mBannerList!![position].bannerActionType
        // DOWNLOAD and OPEN_URL open the action URL in a browser, EVERYDAY_API plays it, and
        // INNER_JUMP opens an in-app deep link; WXAPP, TOUTIAO and unknown types do nothing.
        when (bannerActionType) {
            "DOWNLOAD" -> Utils.jumpBrowserByUrl(mBannerList!![position].bannerActionUrl, act)
            "OPEN_URL" -> Utils.jumpBrowserByUrl(mBannerList!![position].bannerActionUrl, act)
            "EVERYDAY_API" -> {
                act.startActivityForResult(Intent(
                    act,
                    PlayerActivity::class.java
                ).putExtra("videoUrl", mBannerList!![position].bannerActionUrl), 1)
                // A history entry is added only if the URL matches a course in
                // Constant.sCourseBannerList.
                saveBannerHistory(mBannerList!![position].bannerActionUrl) //保存历史
            }
            "INNER_JUMP" -> {
                val uri =  Uri.parse("scheme://${act.packageName}${mBannerList!![position].bannerActionUrl}")
                act.startActivity(
                    Intent(Intent.ACTION_VIEW,uri))
                UMPostUtils.onEvent(act, "how_get_vip_banner_click")
            }
            "WXAPP" -> {
            }
            "TOUTIAO" -> {
            }
        }
    }

    override fun jumpPlayerForBannerDefault(act: Activity, index: Int) {
        // Index 1 plays the cached single banner, index 0 opens the VIP help page, and any other
        // index is ignored.
        when (index) {
            1 -> {
                jumpPlayerForBanner(act) //默认推荐位
                UMPostUtils.onEvent(act, "recommend_banner_click")
            }
            0 -> {
                val uri =  Uri.parse("scheme://${act.packageName}/VipHelpActivity")
                act.startActivity(
                    Intent(Intent.ACTION_VIEW,uri))

                UMPostUtils.onEvent(act, "how_get_vip_banner_click")
            }
        }
    }


    /**
     * 1.查询普通banner
     */
    override fun queryBannerCourse() {
        // The fixed id selects the single-banner content; the parsed entity replaces mBannerEntity
        // even when its data is null, which makes later clicks return early.
        courseModel.queryBannerList("a3a405b00ddf11ebbf970e5ca31eab02", object : CourseModel.QueryCallback {
            override fun querySuccess(json: String) {
                mBannerEntity = mGson.fromJson(json, CourseEntity::class.java)
                if (mBannerEntity?.data != null) view?.refreshBanner(mBannerEntity!!.data)
            }

            override fun queryError(msg: String) {
                Logger.e("单功能banner请求失败")
            }
        })
    }

    /**
     * banner点击后跳转视频播放
     */
    override fun jumpPlayerForBanner(act: Activity) {
        if (mBannerEntity == null || mBannerEntity!!.data == null) {
            return
        }
        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoUrl", mBannerEntity!!.data.courseVideoUrl)
        intent.putExtra("isfree", true)
        // Request code 1 matches the other for-result player launches in this presenter.
        act.startActivityForResult(intent, 1)
        saveBannerCourseToHistory(mBannerEntity!!)
    }

    /**
     * 课程列表跳转播放
     */
    override fun jumpPlayerForCourseList(act: Activity, course: CourseDo, position: Int) {
        // History is saved before launch, whatever happens in the player.
        StudyManager.getInstance().saveHistory(act, course)
        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoUrl", course.getCourseVideoUrl())
        intent.putExtra("videoindex", position)
        act.startActivityForResult(intent, 1)
    }


    /**
     * Besides the course, the player receives the whole album URL list and the index; it is
     * started without a result request, unlike the other player launches.
     */
    override fun jumpPlayerForCourseListForHistory(
        act: Activity,
        course: CourseDo,
        courseListInAlbum: ArrayList<String>,
        position: Int
    ) {
        StudyManager.getInstance().saveHistory(act, course)
        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoindex", position)
        intent.putExtra("name", course.getCourseName())
        intent.putExtra("videoUrl", course.getCourseVideoUrl())
        intent.putStringArrayListExtra("videoUrlList", courseListInAlbum)
        act.startActivity(intent)
    }

    /**
     * 保存banner课程记录到历史记录
     */
    override fun saveBannerCourseToHistory(bannerCourse: CourseEntity) {
        if (bannerCourse.data == null) {
            return
        }
        // Banner data is copied into a CourseDo so it goes through the same history path, where
        // duplicates are detected by course id.
        val cd = CourseDo()
        cd.courseCoverImageUrl = bannerCourse.data.courseCoverImageUrl
        cd.setCourseDuratio(bannerCourse.data.courseDuratio)
        cd.courseNo = bannerCourse.data.courseNo
        cd.setCourseVideoUrl(bannerCourse.data.courseVideoUrl)
        cd.setCourseId(bannerCourse.data.courseId)
        cd.setCourseName(bannerCourse.data.courseName)
        saveHistory(cd)
    }

    /**
     * A linear scan returns true on the first course whose video URL matches, after saving it; an
     * empty URL or no match returns false.
     */
    override fun saveHistory(url: String): Boolean {
        if (!TextUtils.isEmpty(url)) {
            val list = Constant.sCourseList.dataList.data
            for (course in list) {
                if (course.getCourseVideoUrl() == url) {
                    saveHistory(course)
                    return true
                }
            }
        }
        return false
    }

    override fun saveBannerHistory(url: String): Boolean {
        // Same lookup as saveHistory(url), but against the banner course list, with null guards on
        // that list.
        if (!TextUtils.isEmpty(url) && Constant.sCourseBannerList != null && Constant.sCourseBannerList.dataList != null) {
            val list = Constant.sCourseBannerList.dataList.data
            for (course in list) {
                if (course.getCourseVideoUrl() == url) {
                    saveHistory(course)
                    return true
                }
            }
        }
        return false
    }

    /**
     * 添加到历史记录
     */
    override fun saveHistory(course: CourseDo) {
        // When logged out, the course is not recorded, not even in memory.
        if (!App.sIsLogin) { //未登录，不保存
            return
        }

        // The whole history list is serialised to JSON and stored under the current user's id;
        // mContext is always set in init, so the !! there cannot fail.
        if (!checkIsHave(course)) {
            Constant.sHistoryList.add(course)
            courseModel.saveCourseHistory(mContext!!,mGson.toJson(Constant.sHistoryList), App.sUserInfoEntity.data.userId)
        }
    }

    /**
     * 检查是否存在历史记录
     */
    private fun checkIsHave(course: CourseDo): Boolean {
        // Any exception during the scan is printed and counted as "not present", so the course
        // would then be added.
        try {
            for (coursedo in Constant.sHistoryList) {
                if (coursedo.getCourseId() == course.getCourseId()) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private var view: CourseContract.View? = null
    private var mContext: Context? = null

    /**
     * Runs after the property initialisers above, so view and mContext are set before any query or
     * save method can be called.
     */
    init {
        courseModel = CourseModel(cxt)
        adModel = AdModel(cxt)
        this.view = view
        mContext = cxt
    }
}
