/*
 * Tracks whether each of 16 device cells is present and which color each should show, and sends
 * colors as a 3A instruction through Variable.protocol_App. InitDevice unpacks a status string of
 * comma-separated two-digit items, each covering two cells, into deviceExist, and CheckDevice
 * reports missing cells to the current activity. The color setters fill deviceColor, and
 * sendInstruction packs it back into eight items in the same swapped digit order. All state is
 * static and shared.
 */
package com.dalrito.library;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleClass {
    private static final String TAG = "ModuleClass";
    private static boolean DEBUG_MODE;

    public static int[] deviceExist = new int[16];
    public static String[] deviceColor = new String[16];
    public static boolean isAllExist = false;

    /**
     * Only constructing an instance fills the colors with "0"; until then, or until a setter runs,
     * the static array holds nulls.
     */
    public ModuleClass() {
        Arrays.fill(deviceColor, "0");
    }

    public static void InitDevice(String str) {
        if (DEBUG_MODE) Log.d(TAG, str);
        // 0,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2
        String[] devs = str.split(",");
        for (int n = 0; n < devs.length; n++) {
            // The second digit goes to the even cell and the first to the odd one: item "12" at n
            // = 0 gives deviceExist[0] = 2 and deviceExist[1] = 1. More than eight items overrun
            // the array, and items shorter than two characters or not numeric throw.
            deviceExist[(n * 2)] = Integer.parseInt(devs[n].substring(1, 2));
            deviceExist[(n * 2) + 1] = Integer.parseInt(devs[n].substring(0, 1));
        }
        CheckDevice();
    }

    private static void CheckDevice() {
        // Cells marked 0 are missing and are reported 1-based. For example, zeros at indexes 2 and
        // 6 send "CheckDevice-3,7"; with none missing, isAllExist becomes true and nothing is
        // sent.
        List<Integer> deviceErrorID = new ArrayList<Integer>();
        String str = "";
        for (int n = 0; n < deviceExist.length; n++) {
            if (deviceExist[n] == 0) {
                deviceErrorID.add(n + 1);
            }
        }
        for (int n = 0; n < deviceErrorID.size(); n++) {
            if (!str.equals("")) {
                str += ",";
            }
            str += deviceErrorID.get(n);
        }
        if (deviceErrorID.size() > 0) {
            isAllExist = false;
            Variable.NowActivity.UpdatedInterface("CheckDevice" + "-" + str);
        } else {
            isAllExist = true;
        }
    }

    public static void InitDeviceColor() {
        Arrays.fill(deviceColor, "0");
        if (Variable.DEBUG_MODE) Log.d(TAG, "janet InitDeviceColor");
        sendInstruction();
    }

    public static void setDeviceColor(String color) {
        for (int i = 0; i < deviceColor.length; i++) {
            deviceColor[i] = color;
        }
        if (Variable.DEBUG_MODE) Log.d(TAG, "janet setDeviceColor");
        sendInstruction();
    }

    /**
     * cell is 1-based; a value outside 1 to 16 gives every cell colorSub.
     */
    public static void setDeviceColor(int cell, String color, String colorSub) {
        for (int i = 0; i < deviceColor.length; i++) {
            if (i == cell - 1) {
                deviceColor[i] = color;
            } else {
                deviceColor[i] = colorSub;
            }
        }
        sendInstruction();
    }

    /**
     * Same fill as the setter above but without sending; a later sendInstruction is needed.
     */
    public static void setMultiColor(int cell, String color, String colorSub) {
        for (int i = 0; i < deviceColor.length; i++) {
            if (i == cell - 1) {
                deviceColor[i] = color;
            } else {
                deviceColor[i] = colorSub;
            }
        }
    }

    public static void sendInstruction() {
        String str = "";
        // Mirrors InitDevice's order: item i is cell 2i+1's color followed by cell 2i's, so cells
        // 1 "A" and 2 "B" give "BA". Eight items are joined with commas and no trailing comma.
        for (int i = 0; i < 8; i++) {
            str += deviceColor[i * 2 + 1];
            str += deviceColor[i * 2];
            if (i < 7)
                str += ",";
        }
        if (Variable.DEBUG_MODE) Log.d("modulecladd", "1209 janet sendInstruction 3a");
        if (Variable.DEBUG_MODE) Log.d("coordination", "janet str=" + str);
        Variable.protocol_App.Send_3A(str);
    }
}
