/*
 * Holds one course row's views, found by id in the constructor, and the course bound to it.
 * setCourseList only stores the course; the name text changes when executePendingBindings runs,
 * and no other view is filled here.
 */
package com.welrerel.babyw.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.welrerel.babyw.R;
import com.welrerel.babyw.bean.CourseDo;

/** Binding of layout item_courselist, in the shape the data binding generator gives. */
public class ItemCourselistBinding extends ViewDataBinding {
  public final TextView courseNameTxt;

  public final TextView freeTxt;

  public final ImageView imgVideoitem;

  public final View itemLayout;

  public final TextView studyFinishTxt;

  /**
   * Bound course; null until setCourseList is called.
   */
  private CourseDo mCourseList;

  public ItemCourselistBinding(View root) {
    super(root);
    this.courseNameTxt = root.findViewById(R.id.course_name_txt);
    this.freeTxt = root.findViewById(R.id.free_txt);
    this.imgVideoitem = root.findViewById(R.id.img_videoitem);
    this.itemLayout = root.findViewById(R.id.item_layout);
    this.studyFinishTxt = root.findViewById(R.id.study_finish_txt);
  }

  public void setCourseList(CourseDo courseList) {
    this.mCourseList = courseList;
  }

  public CourseDo getCourseList() {
    return mCourseList;
  }

  @Override
  public void executePendingBindings() {
    // A null course clears the name instead of throwing.
    courseNameTxt.setText(mCourseList == null ? null : mCourseList.getCourseName());
  }
}
