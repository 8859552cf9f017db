/*
 * Displays course entries in a RecyclerView. Each row is bound through data binding, with its
 * cover image loaded by Glide and a price label chosen from the login state and the video URL.
 * Data arrives through setCourseList, which only swaps the list, so the caller must trigger a
 * refresh. A row tap records an event, stores the whole list in Constant, then hands the chosen
 * entry and its position to the presenter.
 */
package com.welrerel.babyw.ui.study

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.CourseListEntity
import com.welrerel.babyw.databinding.ItemCourselistBinding
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.mvp.contract.CourseContract

class CourseAdapter(act: Activity, coursePresent: CourseContract.Presenter) : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {
    var mGson = Gson()
    var mAct: Activity = act
    /**
     * Stays null until setCourseList is called; row binding and taps read entries from it by
     * position.
     */
    var mCourseList: CourseListEntity? = null
    var mCoursePresenter: CourseContract.Presenter? = coursePresent

    inner class CourseViewHolder(val binding: ItemCourselistBinding) : RecyclerView.ViewHolder(binding.root)

    //创建View及holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = DataBindingUtil.inflate<ItemCourselistBinding>(LayoutInflater.from(parent.context),
            R.layout.item_courselist, parent, false)
        return CourseViewHolder(binding)
    }

    //创建数量
    override fun getItemCount(): Int {
        // A null entity yields 0; for example three entries in data yields 3.
        return if (mCourseList != null && mCourseList?.dataList?.data?.size!! > 0) mCourseList?.dataList?.data?.size!! else 0
    }

    //适配View的控件
    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        holder.binding.courseList = mCourseList?.dataList?.data!![position]
        Glide.with(mAct).load(mCourseList?.dataList?.data!![position].courseCoverImageUrl).into(holder.binding.imgVideoitem)

        when {
            // VIP users get no label; everyone else sees "免费" when the course video URL contains
            // "babyw", otherwise "VIP会员".
            AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.VIP -> holder.binding.freeTxt.visibility = View.GONE
            else -> {
                holder.binding.freeTxt.visibility = View.VISIBLE
                when {
                    AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.VIP -> {
                        holder.binding.freeTxt.text = "VIP会员"
                        holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
                    }
                    mCourseList?.dataList?.data!![position].courseVideoUrl.contains("babyw") -> {
                        holder.binding.freeTxt.text = "免费"
                        holder.binding.freeTxt.setTextColor(Color.parseColor("#518AFF"))
                    }
                    else -> {
                        holder.binding.freeTxt.text = "VIP会员"
                        holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
                    }
                }
            }
        }


        //跳转到播放页面
        holder.binding.itemLayout.setOnClickListener {
            // Blocks repeated taps from opening the player twice; the delayed post below restores
            // clicking after 1000 ms.
            holder.binding.itemLayout.isClickable = false
            UMPostUtils.onEvent(mAct,"fp_video_click")
            // The full list is published to a static field before the presenter call.
            Constant.sCourseList = mCourseList!!
            mCoursePresenter?.jumpPlayerForCourseList(mAct, mCourseList?.dataList?.data!![position], position)
            Handler().postDelayed({
                holder.binding.itemLayout.isClickable = true
            },1000)

        }

        // Applies the courseList binding now rather than on the next frame, so recycled rows never
        // show stale data.
        holder.binding.executePendingBindings()//用于刷新绑定

    }

    /**
     * Does not notify the adapter; callers must call a notify method afterwards.
     */
    fun setCourseList(bean: CourseListEntity?) {
        mCourseList = bean
    }


}
