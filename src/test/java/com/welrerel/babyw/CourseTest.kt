/*
 * Exercises the home banner, course tabs, player, rating dialog and study history against the
 * backend server, with each test logging in or not as its case needs. Helpers find the home
 * fragment's TabFragment children, wait for a RecyclerView to show a given row count, click banner
 * pages and read the per-user history JSON kept in Room. Some tests point Constant.sServerUrl at a
 * closed port or a bare HttpServer to force failed or empty answers. Requests finish off the main
 * thread, so checks go through waitFor, short sleeps and idling the main looper.
 */
package com.welrerel.babyw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.privacy.PraiseDialog
import com.dotools.privacy.WebFeedBackActivity
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.db.database.JiaofuDatabase
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.mvp.model.CourseModel
import com.welrerel.babyw.mvp.presenter.CoursePresenter
import com.welrerel.babyw.ui.home.TabFragment
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.my.VipHelpActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.ui.play.PlayerActivity
import com.welrerel.babyw.utils.PreferencesUtil
import com.welrerel.babyw.utils.SerializableUtils
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

class CourseTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Files served by the backend, e.g. url("cover.png") gives baseUrl + "file/cover.png"; intent
     * extras and video paths are compared with these.
     */
    private fun url(name: String) = server.baseUrl() + "file/" + name

    private fun tabs(main: MainActivity): List<TabFragment> =
        main.mHomeFrag!!.childFragmentManager.fragments.filterIsInstance<TabFragment>()

    /**
     * The tab whose applicationAlbumId argument is "album_song"; first() throws if that tab is
     * missing.
     */
    private fun songTab(main: MainActivity) = tabs(main).first { it.arguments!!.getString("applicationAlbumId") == "album_song" }

    /**
     * Waits until the list has exactly count children, then returns them in order, e.g. rows(list,
     * 3) gives the three song rows.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitFor("$count rows") { list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun rowTexts(rows: List<View>, id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }

    /**
     * instantiateItem returns the page at position i; the drawable check asserts the banner image
     * loaded before the click, and started() returns the intent that the click launched.
     */
    private fun clickBanner(main: MainActivity, banner: ViewPager, i: Int): Intent {
        val page = banner.adapter!!.instantiateItem(banner, i) as ImageView
        assertNotNull(page.drawable)
        page.performClick()
        return started(main)
    }

    /**
     * Room is queried on Schedulers.io and blocked on; the call fails when no row exists, which
     * callers catch with runCatching.
     */
    private fun historyRow(userId: String): String =
        JiaofuDatabase.getDatabase(app).JsonDao().getJsonByUserId("historylist", userId).subscribeOn(Schedulers.io()).blockingGet()

    private fun course(id: String, video: String, finished: Boolean = false) = CourseDo().apply {
        courseId = id
        courseName = id
        courseVideoUrl = url(video)
        courseCoverImageUrl = url("cover.png")
        isFinish = finished
    }

    @Test
    fun bannerListActsByItsType() {
        login("13800000021")
        val main = start(MainActivity::class.java)
        val banner = main.findViewById<ViewPager>(R.id.banner_vp)
        // Four banners and a main-application list of three must both load before any click.
        waitFor("the banner list") { banner.adapter?.count == 4 }
        waitFor("the main application's list") { Constant.sCourseBannerList.dataList.data.size == 3 }

        val everyday = clickBanner(main, banner, 0)
        assertEquals(PlayerActivity::class.java.name, everyday.component!!.className)
        assertEquals(url("babyw_song_2.mp4"), everyday.getStringExtra("videoUrl"))
        assertEquals(listOf("s2"), Constant.sHistoryList.map { it.courseId })
        val inner = clickBanner(main, banner, 1)
        assertEquals("scheme://com.welrerel.babyw/VipHelpActivity", inner.dataString)
        // The second banner fires the scheme link, which the package manager resolves to
        // VipHelpActivity.
        assertEquals(VipHelpActivity::class.java.name, app.packageManager.resolveActivity(inner, 0)!!.activityInfo.name)
        // Pages 2 and 3 open the browser with ACTION_VIEW, one for a web page and one for an apk
        // file.
        for ((i, target) in listOf(2 to "activity.html", 3 to "babyw.apk")) {
            val browse = clickBanner(main, banner, i)
            assertEquals(Intent.ACTION_VIEW, browse.action)
            assertEquals(url(target), browse.dataString)
        }
    }

    @Test
    fun emptyBannerListFallsBackToTheBannerCourse() {
        // The shared server's banner list is emptied here and refilled in finally, so later tests
        // still see four banners.
        val saved = ArrayList(server.banners)
        server.banners.clear()
        try {
            val main = start(MainActivity::class.java)
            val banner = main.findViewById<ViewPager>(R.id.banner_vp)
            // With no banners the pager falls back to two pages: the VIP help link and the free
            // banner course.
            waitFor("the fallback pair") { banner.adapter?.count == 2 }
            assertEquals("scheme://com.welrerel.babyw/VipHelpActivity", clickBanner(main, banner, 0).dataString)
            val course = clickBanner(main, banner, 1)
            assertEquals(url("babyw_daily.mp4"), course.getStringExtra("videoUrl"))
            assertTrue(course.getBooleanExtra("isfree", false))

            // a banner course answered with an empty body leaves the banner as it is
            val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // Length -1 sends headers with no body, so queryBannerCourse gets an empty answer; the
            // sleep and looper idle let that answer land before the page count is checked.
            empty.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
            empty.start()
            Constant.sServerUrl = "http://127.0.0.1:${empty.address.port}/"
            CoursePresenter(main.mHomeFrag!!, main).queryBannerCourse()
            Thread.sleep(500)
            ShadowLooper.idleMainLooper()
            empty.stop(0)
            assertEquals(2, banner.adapter!!.count)
        } finally {
            server.banners.addAll(saved)
        }
    }

    @Test
    fun tabsListTheirAlbumsAndReloadAfterAFailedRequest() {
        // Binding port 0 and then closing the socket yields a port with no listener, so every
        // tab's request fails.
        Constant.sServerUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        val main = start(MainActivity::class.java)
        // There is one tab per entry of Constant.sTabList, in order, keyed by the entry's second
        // element.
        assertEquals(Constant.sTabList.map { it[1] }, tabs(main).map { it.arguments!!.getString("applicationAlbumId") })
        waitFor("the reload buttons") { tabs(main).all { it.binding!!.reloadBtn.visibility == View.VISIBLE } }

        Constant.sServerUrl = server.baseUrl()
        for (tab in tabs(main)) tab.binding!!.reloadBtn.performClick()
        val songs = rows(songTab(main).binding!!.tabList, 3)
        assertEquals(listOf("小星星", "两只老虎", "拔萝卜"), rowTexts(songs, R.id.course_name_txt))
        // The third song is a VIP course and the first two are free, which
        // aVipCoursePlaysOnlyForAVipUser relies on.
        assertEquals(listOf("免费", "免费", "VIP会员"), rowTexts(songs, R.id.free_txt))
        assertEquals(View.GONE, songTab(main).binding!!.reloadBtn.visibility)
        // The three albums hold 3, 2 and 1 courses, in tab order.
        waitFor("the other albums") { tabs(main).map { it.mCourseList.dataList.data.size } == listOf(3, 2, 1) }

        // a tab removed before its failed request is answered drops the answer
        Constant.sServerUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        val gone = songTab(main)
        // The tab is removed with commitNow before its reload, so its failing answer arrives after
        // removal and must leave the reload button hidden.
        main.mHomeFrag!!.childFragmentManager.beginTransaction().remove(gone).commitNow()
        gone.binding!!.reloadBtn.performClick()
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, gone.binding!!.reloadBtn.visibility)
    }

    @Test
    fun tappingACourseOpensThePlayerAndKeepsHistoryOnlyWhenLoggedIn() {
        val main = start(MainActivity::class.java)
        val songs = rows(songTab(main).binding!!.tabList, 3)
        songs[0].performClick()
        val player = started(main)
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(url("babyw_song_1.mp4"), player.getStringExtra("videoUrl"))
        assertEquals(0, player.getIntExtra("videoindex", -1))
        assertTrue(Constant.sHistoryList.isEmpty())

        val user = login("13800000022")
        songs[1].performClick()
        // Clicking s2 twice, a second apart, must leave a single history entry both in memory and
        // in the Room row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        songs[1].performClick()
        assertEquals(1, started(main).getIntExtra("videoindex", -1))
        assertEquals(listOf("s2"), Constant.sHistoryList.map { it.courseId })
        waitFor("the Room row") { runCatching { historyRow(user.data.userId) }.getOrNull()?.contains("\"courseId\":\"s2\"") == true }
        assertEquals(1, Gson().fromJson(historyRow(user.data.userId), Array<CourseDo>::class.java).size)
    }

    @Test
    fun aVipCoursePlaysOnlyForAVipUser() {
        login("13800000025")
        val main = start(MainActivity::class.java)
        val songs = rows(songTab(main).binding!!.tabList, 3)
        fun play(row: Int): PlayerActivity {
            songs[row].performClick()
            // Opens the row and starts PlayerActivity with the intent the main screen launched, so
            // its extras decide whether the video is locked.
            return start(PlayerActivity::class.java, started(main))
        }
        fun path(player: PlayerActivity) = shadowOf(player.findViewById<VideoView>(R.id.video_view)).videoPath

        // Row 2 is the VIP course: a non-VIP user gets the buy toast and BuyActivity, and the
        // player finishes with no video path.
        val locked = play(2)
        assertEquals("请购买VIP 即可解锁全部视频", toast())
        assertEquals(BuyActivity::class.java.name, started(locked).component!!.className)
        assertTrue(locked.isFinishing)
        assertNull(path(locked))
        // Row 0 still plays, since PlayerActivity lets through a free course or a URL containing
        // "babyw".
        assertEquals(url("babyw_song_1.mp4"), path(play(0)))

        server.makeVip("13800000025", 30)
        // After makeVip on the server, queryUserInfo reloads the user until isVip holds, and then
        // the VIP course plays.
        main.mMyFragment!!.queryUserInfo(null)
        waitFor("the VIP user") { App.sUserInfoEntity.isVip }
        assertEquals(url("vip_song_3.mp4"), path(play(2)))
        assertEquals(url("babyw_song_1.mp4"), path(play(0)))
    }

    @Test
    fun finishedVideoIsMarkedAndTheNextEpisodePlays() {
        val user = login("13800000023")
        val first = course("s1", "babyw_song_1.mp4")
        // Saving s1 first gives onVideoFinished a history course whose URL matches the playing
        // one, so it can be marked.
        StudyManager.getInstance().saveHistory(app, first)
        val intent = Intent(app, PlayerActivity::class.java).putExtra("videoUrl", url("babyw_song_1.mp4"))
            .putStringArrayListExtra("videoUrlList", arrayListOf(url("babyw_song_1.mp4"), url("babyw_song_2.mp4")))
        val player = start(PlayerActivity::class.java, intent)
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))

        // Calling the completion listener simulates the end of playback: s1 is marked, saved to
        // Room, and the second URL starts.
        video.onCompletionListener.onCompletion(null)
        assertTrue(first.isFinish)
        waitFor("the saved mark") { runCatching { historyRow(user.data.userId) }.getOrNull()?.contains("\"isFinish\":true") == true }
        assertEquals(url("babyw_song_2.mp4"), video.videoPath)
        assertFalse(player.isFinishing)

        // No episode follows index 1, so the player finishes with RESULT_OK.
        video.onCompletionListener.onCompletion(null)
        assertTrue(player.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
    }

    @Test
    fun playerResultOffersTheRatingDialogAtMostOnceADay() {
        val main = start(MainActivity::class.java)
        rows(songTab(main).binding!!.tabList, 3)[0].performClick()
        val request = started(main)
        fun returnFromPlayer(): PraiseDialog? {
            val shown = ShadowDialog.getShownDialogs().size
            // Feeds the player's RESULT_OK back to MainActivity, and returns a PraiseDialog only
            // if one is among the dialogs shown after that.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
            return ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<PraiseDialog>().firstOrNull()
        }
        fun button(dialog: PraiseDialog, label: String): View {
            val found = ArrayList<View>()
            dialog.window!!.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
            return found.first()
        }

        val rating = returnFromPlayer()!!
        // A second return on the same day shows no dialog.
        assertEquals(null, returnFromPlayer())
        val never = button(rating, "不再提示") as CheckBox
        never.isChecked = true
        // Checking "不再提示" writes show_market false at once, and unchecking it writes true.
        assertFalse(PreferencesUtil.getBoolean("show_market", true))
        never.isChecked = false
        assertTrue(PreferencesUtil.getBoolean("show_market", false))

        // Zeroing show_market_lasttime lifts the daily limit, yet once "好评" has been tapped no
        // dialog comes back.
        PreferencesUtil.saveValue("show_market_lasttime", 0L)
        button(returnFromPlayer()!!, "好评").performClick()
        PreferencesUtil.saveValue("show_market_lasttime", 0L)
        assertEquals(null, returnFromPlayer())

        // Setting show_market again brings the dialog back; "吐槽" opens WebFeedBackActivity without
        // a title and turns show_market off.
        PreferencesUtil.saveValue("show_market", true)
        button(returnFromPlayer()!!, "吐槽").performClick()
        val feedback = started(main)
        assertEquals(WebFeedBackActivity::class.java.name, feedback.component!!.className)
        assertFalse(feedback.getBooleanExtra("isShowTitle", true))
        assertFalse(PreferencesUtil.getBoolean("show_market", true))
    }

    @Test
    fun historyPageShowsRoomHistoryNewestFirstAndDeletesIt() {
        val user = login("13800000024")
        val json = Gson().toJson(listOf(course("s1", "babyw_song_1.mp4", true), course("t2", "vip_story_2.mp4")))
        // The history is written straight through CourseModel, with s1 finished and t2 not.
        CourseModel(app).saveCourseHistory(app, json, user.data.userId)
        waitFor("the Room row") { runCatching { historyRow(user.data.userId) }.isSuccess }
        // an app start restores the saved login and loads the history
        SerializableUtils.inputSerializableFile(App.sLoginPhoneEntity!!, "login_phone")
        // Clearing the list first shows that the two entries come back from the saved Room row.
        Constant.sHistoryList = ArrayList()
        app.onCreate()
        waitFor("the history") { Constant.sHistoryList.size == 2 }

        val main = start(MainActivity::class.java)
        click(main, R.id.navigation_study)
        val rows = rows(main.findViewById(R.id.history_list), 2)
        // Rows appear newest first, so t2 precedes s1, and only the finished s1 shows the finish
        // label.
        assertEquals(listOf("t2", "s1"), rowTexts(rows, R.id.course_name_txt))
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.study_finish_txt).visibility })
        rows[0].performClick()
        val player = started(main)
        // The player receives every history URL, in displayed order, as videoUrlList.
        assertEquals(arrayListOf(url("vip_story_2.mp4"), url("babyw_song_1.mp4")), player.getStringArrayListExtra("videoUrlList"))

        // The history_txt action asks for confirmation; confirming empties the list, shows the
        // empty label and deletes the Room row.
        click(main, R.id.history_txt)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        waitFor("the empty page") { main.findViewById<View>(R.id.none_txt).visibility == View.VISIBLE }
        assertEquals(0, main.findViewById<RecyclerView>(R.id.history_list).childCount)
        assertTrue(runCatching { historyRow(user.data.userId) }.isFailure)
    }

    @Test
    fun myPageStudyHistoryEntryOpensTheHistoryPage() {
        val main = start(MainActivity::class.java)
        click(main, R.id.study_history_layout)
        // The study-history entry on the My page switches home_vp to page 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.home_vp).currentItem)
    }
}
