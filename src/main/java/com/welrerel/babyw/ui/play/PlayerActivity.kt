package com.welrerel.babyw.ui.play

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.mvp.model.CourseModel
import com.welrerel.babyw.ui.BaseActivity
import com.welrerel.babyw.ui.pay.BuyActivity

/**
 * Plays "videoUrl"; with "videoUrlList" and "videoindex" it goes on to the next episode.
 */
class PlayerActivity : BaseActivity() {
    var mUrl = ""
    var mIndex = 0
    var mUrlList: ArrayList<String>? = null
    var mVideoView: VideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        mUrlList = intent.getStringArrayListExtra("videoUrlList")
        mIndex = intent.getIntExtra("videoindex", 0)
        mVideoView = findViewById(R.id.video_view)
        mVideoView?.setMediaController(MediaController(this))
        mVideoView?.setOnCompletionListener { onVideoFinished() }
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        play(intent.getStringExtra("videoUrl") ?: "")
    }

    /** A course that is not free plays only for a VIP user; others are sent to buy VIP. */
    private fun play(url: String) {
        if (!intent.getBooleanExtra("isfree", false) && !url.contains("babyw")
            && AccountManager.getInstance().loginState != AccountManager.LoginStateEnum.VIP) {
            Toast.makeText(this, "请购买VIP 即可解锁全部视频", Toast.LENGTH_LONG).show()
            startActivity(Intent(this, BuyActivity::class.java))
            finish()
            return
        }
        mUrl = url
        mVideoView?.setVideoPath(url)
        mVideoView?.start()
    }

    /** Marks the video finished in the history and saves it, then plays the next episode or returns. */
    fun onVideoFinished() {
        val course = Constant.sHistoryList.firstOrNull { it.courseVideoUrl == mUrl }
        if (course != null && App.sIsLogin) {
            course.isFinish = true
            CourseModel(this).saveCourseHistory(this, Gson().toJson(Constant.sHistoryList), App.sUserInfoEntity.data.userId)
        }
        val list = mUrlList
        if (list != null && mIndex + 1 < list.size) {
            mIndex++
            play(list[mIndex])
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
