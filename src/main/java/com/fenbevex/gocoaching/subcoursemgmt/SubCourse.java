package com.fenbevex.gocoaching.subcoursemgmt;

import java.io.Serializable;

/**
 * Serializable because SubCourseAdapter passes instances as the "scData" Intent extra. All fields
 * are Strings, so no custom serialization is needed.
 */
public class SubCourse implements Serializable{
    private String id;
    private String code;
    private String courseName;
    private String subCourseName;
    private String duration;

    public String getDuration() {
        return duration;
    }

    // Returns the name of the sub-course
    public String getSubCourseName() {
        return subCourseName;
    }

    // Returns the ID of the sub-course
    public String getId() {
        return id;
    }

    // Returns the code for the sub-course
    public String getCode() {
        return code;
    }

    // Returns the name of the course associated with the sub-course
    public String getCourseName() {
        return courseName;
    }

    public void setSubCourseName(String subCourseName) {
        this.subCourseName = subCourseName;
    }

    /**
     * id is the value SubCourseAdapter passes to onDelete to identify the row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
