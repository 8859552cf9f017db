/*
 * One course record, kept in lists by CourseListEntity and Constant.sHistoryList and singly by
 * CourseEntity. ItemCourselistBinding shows its courseName, and HomeFragment.refreshBanner loads
 * its courseCoverImageUrl.
 */
package com.welrerel.babyw.bean;

public class CourseDo {
    private String courseId;
    private String courseName;
    private int courseNo;
    /**
     * The field and accessors keep the spelling courseDuratio, so a serializer that maps by field
     * name needs that exact key.
     */
    private long courseDuratio;
    private String courseCoverImageUrl;
    private String courseVideoUrl;
    /**
     * A primitive, so a course read without this flag counts as not finished.
     */
    private boolean isFinish;

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public int getCourseNo() { return courseNo; }
    public void setCourseNo(int courseNo) { this.courseNo = courseNo; }
    public long getCourseDuratio() { return courseDuratio; }
    public void setCourseDuratio(long courseDuratio) { this.courseDuratio = courseDuratio; }
    public String getCourseCoverImageUrl() { return courseCoverImageUrl; }
    public void setCourseCoverImageUrl(String courseCoverImageUrl) { this.courseCoverImageUrl = courseCoverImageUrl; }
    public String getCourseVideoUrl() { return courseVideoUrl; }
    public void setCourseVideoUrl(String courseVideoUrl) { this.courseVideoUrl = courseVideoUrl; }
    public boolean isFinish() { return isFinish; }
    public void setFinish(boolean finish) { isFinish = finish; }
}
