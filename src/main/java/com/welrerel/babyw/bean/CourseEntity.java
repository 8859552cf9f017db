/*
 * Wrapper for a single course under data, the one-course counterpart to CourseListEntity.
 */
package com.welrerel.babyw.bean;

public class CourseEntity {
    private CourseDo data;

    public CourseDo getData() { return data; }
    public void setData(CourseDo data) { this.data = data; }
}
