/*
 * Public mutable holder for one exercise's JSON, kind, package name and two training flags.
 */
package com.dalrito.data;

import com.dalrito.library.Parameter;

public class AIExerciseObject {
    public String json = "";
    public Parameter.dalriTo KIND;
    public String packageName = "";
    public Boolean isTraining = false;
    public Boolean StartTraining = false;
}
