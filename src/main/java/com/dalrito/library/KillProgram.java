/*
 * Ends the app at once by killing its own process.
 */
package com.dalrito.library;

import android.os.Process;

public class KillProgram {
    public static void killMySelf() {
        Process.killProcess(Process.myPid());
    }
}
