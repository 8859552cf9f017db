/*
 * Shows the study history as a list of course cards and decides what tapping one does.
 * setCourseList must run before the list is bound. It stores the courses and builds a parallel
 * list of their video URLs in the same order, so the row position doubles as an index into that
 * URL list. Each bound row shows the cover image, a free or VIP badge for users who are not VIP,
 * and a finished marker read from the global history list. Taps either send the user to log in or
 * buy, or record the course and open the player.
 */
package com.welrerel.babyw.ui.study

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.databinding.ItemCourselistBinding
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.ui.play.PlayerActivity
import com.welrerel.babyw.ui.LoginWXActivity

/**
 * The Activity is kept because it is used both as the Glide context and to start the login, buy
 * and player screens.
 */
class HistoryAdapter(cxt: Activity) : RecyclerView.Adapter<HistoryAdapter.CourseViewHolder>() {

    var mCourseList: ArrayList<CourseDo>? = null
    /**
     * Holds the video URLs in the same order as mCourseList, so the player can be given the whole
     * sequence along with the tapped index.
     */
    var mCourseListInAlbum = ArrayList<String>()
    var mContext = cxt
    /**
     * Replaces both lists together so they stay aligned by position. Passing an empty list leaves
     * an empty URL list and zero rows.
     */
    fun setCourseList(list: ArrayList<CourseDo>) {
        mCourseListInAlbum = ArrayList()
        mCourseList = list
        for (cd in list) {
            mCourseListInAlbum.add(cd.courseVideoUrl)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        return CourseViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(
                    parent.context
                ), R.layout.item_courselist, parent, false
            )
        )
    }

    /**
     * Reports 0 both before any list is set and when the list is empty.
     */
    override fun getItemCount(): Int {
        mCourseList?.let {
            if (it.size > 0) {
                return it.size
            }
        }
        return 0
    }

    /**
     * The badge is hidden for VIP users. For everyone else it depends only on the cover image URL.
     */
    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        holder.binding.courseList = mCourseList!![position]
        Glide.with(mContext)
            .load(mCourseList!![position].courseCoverImageUrl)
            .into(holder.binding.imgVideoitem)
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.VIP) {
            holder.binding.freeTxt.visibility = View.GONE
        } else {
            holder.binding.freeTxt.visibility = View.VISIBLE
            // A cover URL containing "babyw" gets the blue "免费" label, and any other URL gets the
            // orange "VIP" label.
            if (mCourseList!![position].courseCoverImageUrl.contains("babyw")) {
                holder.binding.freeTxt.setText("免费")
                holder.binding.freeTxt.setTextColor(Color.parseColor("#518AFF"))
            } else {
                holder.binding.freeTxt.setText("VIP")
                holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
            }
        }

        // Rows whose video URL is not found in the global history never show the finished marker.
        if (checkHistoryCourseFinish(mCourseList!![position].courseVideoUrl)) {
            holder.binding.studyFinishTxt.visibility = View.VISIBLE
        } else {
            holder.binding.studyFinishTxt.visibility = View.GONE
        }

        holder.binding.itemLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicks on the row are disabled at once and re-enabled one second later, so a
                // quick double tap cannot start two screens.
                holder.binding.itemLayout.isClickable = false
                UMPostUtils.onEvent(mContext, "study_recored_video_click")
                //click play course
                if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
                    if (App.sIsLogin) {
                        Toast.makeText(mContext, "请购买VIP 即可解锁全部视频", Toast.LENGTH_LONG).show()
                        mContext.startActivity(Intent(mContext, BuyActivity::class.java))
                    } else {
                        Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show()

                        mContext.startActivity(Intent(mContext, LoginWXActivity::class.java))
                    }
                } else {
                    // save to history list
                    StudyManager.getInstance().saveHistory(mContext, mCourseList!![position])
                    //jump to play
                    val intent = Intent(mContext, PlayerActivity::class.java)
                    // The index matches the position in videoUrlList because both come from the
                    // same ordered list.
                    intent.putExtra("videoindex", position)
                    intent.putExtra("name", mCourseList!![position].courseName)
                    intent.putExtra("videoUrl", mCourseList!![position].courseVideoUrl)
                    intent.putStringArrayListExtra("videoUrlList", mCourseListInAlbum)
                    mContext.startActivity(intent)
                }
                // The Handler is created inside the click callback, so the re-enable runs on the
                // same thread after 1000 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        holder.binding.itemLayout.isClickable = true
                    }
                }, 1000)
            }

        })
        holder.binding.executePendingBindings()
    }


    inner class CourseViewHolder(val binding: ItemCourselistBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Scans the global history in order and returns the isFinish flag of the first entry with the
     * same video URL, or false when none matches. For example, two entries with the same URL,
     * flagged false then true, give false.
     */
    private fun checkHistoryCourseFinish(url: String): Boolean {
        for (videoDo in Constant.sHistoryList) {
            if (url == videoDo.courseVideoUrl) {
                return videoDo.isFinish
            }
        }
        return false
    }


}
