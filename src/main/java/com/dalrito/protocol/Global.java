/*
 * Holds process-wide static state: the account and member code, a data text and count for each
 * course, course and permission flags, and the machine type. getAllCourseMessage and
 * getAnalysisText read this state. Each course setter stores raw text, and the matching getter
 * wraps that text together with count, account and memberCode into one JSON object string. Also
 * schedules killing the process and starts the system installer for an APK file.
 */
package com.dalrito.protocol;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;

import java.io.File;

public class Global {
    public static final String Me_SODA_APP_ID = "com.dalrito.mesoda";
    public static final String Me_SODA_COMMUNITY_APP_ID = "com.dalrito.mesoda.community";
    public static final String SODA_APP_ID = "com.soda.health";

    private static String account_ = "";
    private static String memberCode_ = "";
    private static String BrainrichText = "";
    private static String SPOZText = "";
    private static String KadaText = "";
    private static int BrainrichCount;
    private static int SPOZCount;
    private static int KadaCount;

    public static boolean haveBrainRich;
    /**
     * Finish flags default to true, so getAllCourseMessage treats a course as finished until the
     * flag is cleared.
     */
    public static boolean IsBrainrichFinish = true;
    public static boolean haveSPOZ;
    public static boolean IsSpozFinish = true;
    public static boolean haveKADA;
    public static boolean IsKadaFinish = true;
    public static boolean havePermissions;
    public static boolean HaveSubject;
    public static boolean IsCommunity;
    public static boolean IsUnbuiltCourses;
    public static boolean IsSodaFinish;

    /**
     * Empty until set; compared with MachineSODA and MachineMeSODA to choose per-machine
     * behaviour.
     */
    public static String MachineType = "";
    public static String MachineSODA = "soda";
    public static String MachineMeSODA = "me-soda";

    public static boolean updateCourse = true;


    public static void setAccount(String get) {
        account_ = get;
    }

    /**
     * In debug mode the decrypted form is logged, while the stored value stays exactly as given.
     */
    public static void setMemberCode(String get) {
        memberCode_ = get;
        if (Variable.DEBUG_MODE)
            Log.w("0409", "memberCode:" + ApiEncrypt.decryptData(memberCode_));
    }

    public static String getMemberCode() {
        return memberCode_;
    }

    public static String getAccount() {
        return account_;
    }

    public static void setBrainrichString(String get, int count) {
        if (Variable.DEBUG_MODE) Log.w("0409", "Brainrich=" + get);
        BrainrichCount = count;
        BrainrichText = get;
    }

    /**
     * count is quoted as a string, but the stored text goes in unquoted, so it must already be a
     * JSON value. For example, count 3, account "a", memberCode "m" and text "[1]" give
     * {"count":"3","account":"a","memberCode":"m","data":[1]}.
     */
    public static String getBrainrichString() {
        return "{\"count\":\"" + BrainrichCount + "\"," +
                "\"account\":\"" + account_ + "\"," +
                "\"memberCode\":\"" + memberCode_ + "\"," +
                "\"data\":" + BrainrichText + "}";
    }

    public static void setSPOZString(String get, int count) {
        if (Variable.DEBUG_MODE) Log.w("0409", "SPOZ=" + get);
        SPOZCount = count;
        SPOZText = get;
    }

    public static String getSPOZString() {
        return "{\"count\":\"" + SPOZCount + "\"," +
                "\"account\":\"" + account_ + "\"," +
                "\"memberCode\":\"" + memberCode_ + "\"," +
                "\"data\":" + SPOZText + "}";
    }

    /**
     * Same contract as the other setters, but without the debug log.
     */
    public static void setKadaString(String get, int count) {
        KadaText = get;
        KadaCount = count;
    }

    public static String getKadaString() {
        return "{\"count\":\"" + KadaCount + "\"," +
                "\"account\":\"" + account_ + "\"," +
                "\"memberCode\":\"" + memberCode_ + "\"," +
                "\"data\":" + KadaText + "}";
    }

    /**
     * A shared instance, so the same object can be posted from anywhere; running it kills the
     * current process at once.
     */
    public static Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }


        private void ForceClose() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    public static void ForceCloseRun_DelaySec(int second) {
        // Handler() binds to the calling thread's Looper, so callers need a thread that has one.
        // Seconds become milliseconds in long arithmetic, so 3 posts after 3000 ms.
        new Handler().postDelayed(ForceCloseRun, second * 1000L);
    }


    public static void startSystemInstallApk(String apkPath) {
        // An empty VM policy allows passing a file:// URI to the installer
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        // The policy change applies to the whole process and stays in effect after this method
        // returns.
        StrictMode.setVmPolicy(vmPolicy);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launched from Variable.NowActivity, which must be set. NEW_TASK lets the installer start
        // in its own task.
        Variable.NowActivity.startActivity(intent);
    }


}
