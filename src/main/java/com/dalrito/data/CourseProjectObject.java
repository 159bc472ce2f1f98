/*
 * Public mutable state for a course project: item names, per-item finish flags, final page name
 * and JSON.
 */
package com.dalrito.data;

import java.util.ArrayList;

public class CourseProjectObject {

    public boolean UnFinish = true;
    public ArrayList<String> projectItem = new ArrayList<String>();
    public ArrayList<Boolean> IsFinish = new ArrayList<Boolean>();//true-->finish
    public String finalNextPageName = "";
    public String finalJson = "";
}
