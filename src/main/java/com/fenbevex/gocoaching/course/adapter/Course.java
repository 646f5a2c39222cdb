/*
 * Holds a course id and name; being Serializable lets CourseAdapter pass it to AddCourse as the
 * "cData" Intent extra.
 */
package com.fenbevex.gocoaching.course.adapter;

import java.io.Serializable;

public class Course implements Serializable {

    private String courseId,courseName;


    public String getCourseName() {
        return courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
