/*
 * Shows one tab's course list. It reads an application id and an album id from its arguments,
 * builds a presenter and adapter, and asks the presenter to query courses. The presenter answers
 * through the view callbacks: refreshCourseList parses the JSON into a CourseListEntity, hands it
 * to the adapter and hides the reload button, while courseNone shows that button so the user can
 * retry the same query. Every UI change is posted with runOnUiThread, and the query starts only
 * after onCreateView has created the binding those callbacks use.
 */
package com.welrerel.babyw.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.BannerDo
import com.welrerel.babyw.bean.CourseDo
import com.welrerel.babyw.bean.CourseListEntity
import com.welrerel.babyw.databinding.FragmentTabBinding
import com.welrerel.babyw.mvp.contract.CourseContract
import com.welrerel.babyw.mvp.presenter.CoursePresenter
import com.welrerel.babyw.ui.study.CourseAdapter

class TabFragment : Fragment(),CourseContract.View {
    var binding:FragmentTabBinding? = null
    private var mCoursePresent: CourseContract.Presenter? = null
    private var mCourseAdapter:CourseAdapter? = null
    private val mGson: Gson = Gson()
    private var mAppId: String = ""
    private var mAlbumId: String = ""
    var mCourseList: CourseListEntity = CourseListEntity()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tab, container, false)

        // Both argument keys must be set by whoever creates this fragment; the ids are reused for
        // every retry.
        mAppId = this.arguments!!.getString("applicationId")
        mAlbumId = this.arguments!!.getString("applicationAlbumId")

        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter is built here, once the binding exists, because its replies update views
        // through that binding.
        mCoursePresent = CoursePresenter(this, this.requireContext())

        mCourseAdapter = CourseAdapter(requireActivity(),mCoursePresent!!)

        binding!!.tabList?.layoutManager = LinearLayoutManager(getActivity())
        binding!!.tabList?.adapter = mCourseAdapter
        binding!!.reloadBtn.setOnClickListener { mCoursePresent?.queryCourseList(mAppId, mAlbumId) }

        mCoursePresent?.queryCourseList(mAppId,mAlbumId)
    }

    override fun refreshBanner(courseDo: CourseDo) {

    }

    override fun refreshBannerList(list: List<BannerDo>) {

    }

    override fun refreshCourseList(json: String) {
        mCourseList = mGson.fromJson(json,CourseListEntity::class.java)
        // The banner list is taken from the main application's course list
        if(mAppId.equals("YOUR_APPLICATION_ID")){
            Constant.sCourseBannerList = mCourseList;
        }

        // This is skipped when the fragment is detached, because requireActivity would throw; the
        // parsed list is still kept in mCourseList and the banner constant.
        if(isAdded){
            requireActivity().runOnUiThread{
                binding!!.reloadBtn?.visibility = View.GONE
                mCourseAdapter?.setCourseList(mCourseList)
                mCourseAdapter?.notifyDataSetChanged()
            }
        };
    }

    override fun courseNone() {
        // This uses the nullable activity, so a reply arriving after detachment is dropped instead
        // of throwing.
        getActivity()?.runOnUiThread(Runnable { binding!!.reloadBtn.visibility = View.VISIBLE })
    }

    override fun refreshListView() {
        if(isAdded){
            requireActivity().runOnUiThread(Runnable {
                mCourseAdapter?.notifyDataSetChanged()
            })
        };
    }

    override fun setPresenter(presenter: CourseContract.Presenter?) {
        this.mCoursePresent = presenter;
    }
}
