/*
 * Course list nested as dataList.data; both levels start empty, so a fresh instance such as
 * Constant.sCourseList reads as an empty list until a setter stores null.
 */
package com.welrerel.babyw.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseListEntity {
    private DataList dataList = new DataList();

    public DataList getDataList() { return dataList; }
    public void setDataList(DataList dataList) { this.dataList = dataList; }

    public static class DataList {
        private List<CourseDo> data = new ArrayList<>();

        public List<CourseDo> getData() { return data; }
        public void setData(List<CourseDo> data) { this.data = data; }
    }
}
