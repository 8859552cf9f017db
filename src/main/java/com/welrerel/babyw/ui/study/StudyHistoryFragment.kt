/*
 * Shows the stored study history in a list, with a text that appears when the list is empty and a
 * control that clears the whole history. The list comes from the shared Constant.sHistoryList each
 * time the fragment becomes visible in its pager, and it is passed to a HistoryAdapter. Clearing
 * first deletes the user's stored "historylist" records in the database. Only after that finishes
 * does it empty the shared list and the adapter. updateNoneTxt is called after each change so that
 * the empty text matches the adapter's row count.
 */
package com.welrerel.babyw.ui.study

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.db.database.JiaofuDatabase

import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StudyHistoryFragment : Fragment() {


    var mGson = Gson()
    var mHistoryTxt: TextView? = null
    var mNoneTxt: TextView? = null
    var mHistoryView: RecyclerView? = null
    var mAdapter: HistoryAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootview = inflater.inflate(R.layout.fragment_history, container, false)
        mHistoryTxt = rootview.findViewById(R.id.history_txt)
        mHistoryView = rootview.findViewById(R.id.history_list)
        mNoneTxt = rootview.findViewById(R.id.none_txt)

        // Tapping the history title asks for confirmation and then clears the history.
        mHistoryTxt?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog only appears when there is something to delete.
                    if (Constant.sHistoryList != null && Constant.sHistoryList.size > 0) {
                        MaterialDialog.Builder(requireActivity())
                            .title("确认删除")
                            .positiveColor(Color.parseColor("#518AFF"))
                            .positiveText("确认")
                            .negativeText("取消")
                            .negativeColor(Color.parseColor("#518AFF"))
                            .canceledOnTouchOutside(false)
                            .onPositive { dialog, which ->
                                JiaofuDatabase.getDatabase(requireContext()).JsonDao()
                                    .delJsonByType("historylist", App.sUserInfoEntity.data.userId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : CompletableObserver {
                                        override fun onSubscribe(d: Disposable) {

                                        }

                                        // Runs on the main thread because the delete is subscribed
                                        // on the IO scheduler and observed on the main thread. The
                                        // in-memory list is cleared only after the stored rows are
                                        // gone.
                                        override fun onComplete() {
                                            Constant.sHistoryList.clear()
                                            // The adapter gets a fresh empty list rather than
                                            // relying on the shared list, so it shows zero rows
                                            // even if it held a reversed copy.
                                            mAdapter?.setCourseList(ArrayList())
                                            mAdapter?.notifyDataSetChanged()
                                            updateNoneTxt()
                                            Toast.makeText(dialog.context, "清除成功！", Toast.LENGTH_LONG).show()
                                        }

                                        override fun onError(e: Throwable) {

                                        }

                                    })
                            }
                            .show()
                    }
                }
            })
        }



        // The adapter is created here, so a visibility hint that arrives before the view exists
        // finds mAdapter null and does nothing.
        mAdapter = HistoryAdapter(requireActivity())
        mHistoryView?.layoutManager = LinearLayoutManager(requireActivity())

        mHistoryView?.adapter = mAdapter

        return rootview
    }

    /**
     * Refreshes the list from the shared history every time this page becomes visible to the user,
     * and logs a show event.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // With two or more entries the adapter gets a reversed copy, so rows appear in the
            // opposite order to storage. With zero or one entry, reversing changes nothing, and
            // the shared list object itself is passed.
            if (Constant.sHistoryList != null && Constant.sHistoryList.size > 1) {
                mAdapter?.setCourseList(Constant.sHistoryList.reversed() as ArrayList<CourseDo>)
            } else {
                mAdapter?.setCourseList(Constant.sHistoryList)
            }
            mAdapter?.notifyDataSetChanged()
            updateNoneTxt()

            UMPostUtils.onEvent(requireActivity(),"study_recored_show")
        }
    }

    /**
     * The isAdded check means calls made while the fragment is not attached are ignored.
     */
    fun updateListView() {
        if (isAdded) {
            mAdapter?.notifyDataSetChanged()
            updateNoneTxt()
        }

    }

    /**
     * Shows the empty text when the adapter has no rows and hides it otherwise. It does nothing
     * before the adapter exists.
     */
    fun updateNoneTxt() {
        if (mAdapter == null) return
        if (mAdapter?.itemCount!! <= 0) {
            mNoneTxt?.visibility = View.VISIBLE
        } else {
            mNoneTxt?.visibility = View.GONE
        }
    }


}
