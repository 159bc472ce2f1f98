/*
 * Public holder for a service type with its enable and deadline dates kept as text.
 */
package com.dalrito.data;

public class ExerciseServiceData {

    public String service_type = "";
    public String enable_date = "";
    public String deadline_date = "";

    public ExerciseServiceData() {

    }
}
