/*
 * Builds a course progress list and picks the next app to open from the flags and texts held in
 * Global, and turns incoming training URIs into an AIExerciseObject that names the package and
 * KIND to launch. getAllCourseMessage only reads Global state. getAnalysisText also writes
 * Parameter state when a URI targets the app type already running, as given by Global.MachineType.
 * The private helpers give getAnalysisText a fresh object for each course, with community or
 * standard identifiers chosen by Global.IsCommunity.
 */
package com.dalrito.library;

import android.content.Context;

import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.protocol.Global;
import com.soda40.R;

public class StringAnalysis {

    /**
     * Appends one entry per course to projectItem and IsFinish in step, so the same index in both
     * lists describes the same course: the machine entry first, then SPOZ, BrainRich and KADA. For
     * example, with SPOZ finished and BrainRich unfinished outside community mode, the lists
     * become [machine finish, Finish_SPOZ, unFinish_brainrich], package_name is
     * "com.dalrito.brainrich" and json comes from Global.getBrainrichString().
     */
    public CourseProjectObject getAllCourseMessage(Context context) {
        String package_name = "";
        String json = "";
        CourseProjectObject data = new CourseProjectObject();
        // When MachineType matches neither machine constant, no machine entry is added and the
        // course entries start at index 0.
        if (Global.MachineType == Global.MachineSODA) {
            String finish = context.getResources().getString(R.string.Finish_SODA);
            data.projectItem.add(finish);
            data.IsFinish.add(true);
        } else if (Global.MachineType == Global.MachineMeSODA) {
            String finish = context.getResources().getString(R.string.Finish_MeSODA);
            data.projectItem.add(finish);
            data.IsFinish.add(true);
        }
        // The first unfinished course decides the next page and its data
        if (Global.haveSPOZ && !Global.IsSpozFinish) {
            // SPOZ is checked first, so package_name is still empty here and an unfinished SPOZ
            // always claims the next page.
            if (package_name.contentEquals("")) {
                if (Global.IsCommunity) {
                    package_name = "com.dalrito.spoz.community";
                } else {
                    package_name = "com.dalrito.spoz";
                }
                json = Global.getSPOZString();
            }
            String finish = context.getResources().getString(R.string.unFinish_SPOZ);
            data.projectItem.add(finish);
            data.IsFinish.add(false);
        } else if (Global.haveSPOZ) {
            String finish = context.getResources().getString(R.string.Finish_SPOZ);
            data.projectItem.add(finish);
            data.IsFinish.add(true);
        }
        if (Global.haveBrainRich && !Global.IsBrainrichFinish) {
            // Taken only when SPOZ did not already claim the next page; otherwise BrainRich still
            // gets its unfinished entry but leaves package_name and json unchanged.
            if (package_name.contentEquals("")) {
                if (Global.IsCommunity) {
                    package_name = "com.MemoryBillionaire.PR";
                } else {
                    package_name = "com.dalrito.brainrich";
                }
                json = Global.getBrainrichString();
            }
            String finish = context.getResources().getString(R.string.unFinish_brainrich);
            data.projectItem.add(finish);
            data.IsFinish.add(false);
        } else if (Global.haveBrainRich) {
            String finish = context.getResources().getString(R.string.Finish_brainrich);
            data.projectItem.add(finish);
            data.IsFinish.add(true);
        }
        // KADA has a single package name and does not look at IsCommunity.
        if (Global.haveKADA) {
            if (!Global.IsKadaFinish) {
                if (package_name.contentEquals("")) {
                    package_name = "com.dalrito.kada";
                    json = Global.getKadaString();
                }
                String finish = context.getResources().getString(R.string.unFinish_KADA);
                data.projectItem.add(finish);
                data.IsFinish.add(false);
            } else {
                String finish = context.getResources().getString(R.string.Finish_KADA);
                data.projectItem.add(finish);
                data.IsFinish.add(true);
            }
        }
        // UnFinish follows from whether any course claimed the next page, not from scanning the
        // IsFinish list.
        if (!package_name.contentEquals("")) {
            data.UnFinish = true;
        } else {
            data.UnFinish = false;
        }
        // When every course present is finished, both finalJson and finalNextPageName stay empty
        // strings.
        data.finalJson = json;
        data.finalNextPageName = package_name;
        return data;
    }


    public static AIExerciseObject getAnalysisText(String[] getKIND, String getJSON) {
        String json = "";
        AIExerciseObject data = new AIExerciseObject();
        for (String aGetKIND : getKIND) {
            // The payload follows the "<scheme>://?data=" prefix
            if (aGetKIND.contentEquals("com.dalrito.brainrich-community.training:")) {
                // The prefix length is taken from the literal and the content is not compared, so
                // getJSON must begin with that exact prefix; a shorter string makes substring
                // throw StringIndexOutOfBoundsException.
                json = getJSON.substring("com.dalrito.brainrich-community.training://?data=".length(), getJSON.length());
                data = getBrainRichString();
                data.json = json;
                data.isTraining = true;
            } else if (aGetKIND.contentEquals("com.dalrito.brainrich.training:")) {
                json = getJSON.substring("com.dalrito.brainrich.training://?data=".length(), getJSON.length());
                data = getBrainRichString();
                data.json = json;
                data.isTraining = true;
            } else if (aGetKIND.contentEquals("com.dalrito.spoz-community.training:")) {
                json = getJSON.substring("com.dalrito.spoz-community.training://?data=".length(), getJSON.length());
                data = getSPOZString();
                data.json = json;
                data.isTraining = true;
            } else if (aGetKIND.contentEquals("com.dalrito.spoz.training:")) {
                json = getJSON.substring("com.dalrito.spoz.training://?data=".length(), getJSON.length());
                data = getSPOZString();
                data.json = json;
                data.isTraining = true;
            } else if (aGetKIND.contentEquals("com.dalrito.me-soda-community.training:")) {
                // When this scheme belongs to the app type already running, the payload is stored
                // in Parameter and only json and StartTraining are set. Otherwise the result
                // describes the other app through getMeSODAString.
                if (Global.MachineType.contentEquals(Global.MachineMeSODA)) {
                    // Checked before setJson below, because setJson changes the value getJson
                    // reads; only a session with no JSON yet is marked as opened from another app.
                    if (Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = getJSON.substring("com.dalrito.me-soda-community.training://?data=".length(), getJSON.length());
                    Parameter.setJson(json);
                    // The member code from Variable.UserDB is recorded only when encodingJson
                    // reports success.
                    if (Parameter.encodingJson(json)) {
                        Parameter.setMemCode(Variable.UserDB.Member_Code);
                    }
                    data.json = json;
                    data.StartTraining = true;
                    // Stops the scan so later entries in getKIND cannot replace this result.
                    break;
                } else {
                    json = getJSON.substring("com.dalrito.me-soda-community.training://?data=".length(), getJSON.length());
                    data = getMeSODAString();
                    data.json = json;
                    data.isTraining = true;
                }
            } else if (aGetKIND.contentEquals("com.dalrito.me-soda.training:")) {
                if (Global.MachineType.contentEquals(Global.MachineMeSODA)) {
                    if (Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = getJSON.substring("com.dalrito.me-soda.training://?data=".length(), getJSON.length());
                    Parameter.setJson(json);
                    if (Parameter.encodingJson(json)) {
                        Parameter.setMemCode(Variable.UserDB.Member_Code);
                    }
                    data.json = json;
                    data.StartTraining = true;
                    break;
                } else {
                    json = getJSON.substring("com.dalrito.me-soda.training://?data=".length(), getJSON.length());
                    data = getMeSODAString();
                    data.json = json;
                    data.isTraining = true;
                }
            } else if (aGetKIND.contentEquals("com.soda.health.training:")) {
                // Same split as the me-soda schemes above, keyed on MachineSODA instead.
                if (Global.MachineType.contentEquals(Global.MachineSODA)) {
                    if (Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = getJSON.substring("com.soda.health.training://?data=".length(), getJSON.length());
                    Parameter.setJson(json);
                    if (Parameter.encodingJson(json)) {
                        Parameter.setMemCode(Variable.UserDB.Member_Code);
                    }
                    data.json = json;
                    data.StartTraining = true;
                    break;
                } else {
                    json = getJSON.substring("com.soda.health.training://?data=".length(), getJSON.length());
                    // getSODAString fills packageName, KIND and isTraining only in community mode;
                    // otherwise this result carries just json.
                    data = getSODAString();
                    data.json = json;
                }
            } else if (aGetKIND.contentEquals("com.dalrito.soda.training:")) {
                if (Global.MachineType.contentEquals(Global.MachineSODA)) {
                    if (Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = getJSON.substring("com.dalrito.soda.training://?data=".length(), getJSON.length());
                    Parameter.setJson(json);
                    if (Parameter.encodingJson(json)) {
                        Parameter.setMemCode(Variable.UserDB.Member_Code);
                    }
                    data.json = json;
                    data.StartTraining = true;
                    break;
                } else {
                    json = getJSON.substring("com.dalrito.soda.training://?data=".length(), getJSON.length());
                    data = getSODAString();
                    data.json = json;
                }
            } else if (aGetKIND.contentEquals("com.dalrito.kada.training:")) {
                // KADA has one branch regardless of MachineType and never writes Parameter.
                json = getJSON.substring("com.dalrito.kada.training://?data=".length(), getJSON.length());
                data = getKadaString();
                data.json = json;
                data.isTraining = true;
            }
        }
        return data;
    }


    /**
     * Returns a new object, so the caller can set json and isTraining without touching any shared
     * instance.
     */
    private static AIExerciseObject getBrainRichString() {
        AIExerciseObject data = new AIExerciseObject();
        if (Global.IsCommunity) {
            data.packageName = "com.MemoryBillionaire.PR";
            data.KIND = Parameter.dalriTo.brainrich_community;
        } else {
            data.packageName = "com.dalrito.brainrich";
            data.KIND = Parameter.dalriTo.brainrich;
        }
        return data;
    }

    private static AIExerciseObject getSPOZString() {
        AIExerciseObject data = new AIExerciseObject();
        if (Global.IsCommunity) {
            data.packageName = "com.dalrito.spoz.community";
            data.KIND = Parameter.dalriTo.spoz_community;
        } else {
            data.packageName = "com.dalrito.spoz";
            data.KIND = Parameter.dalriTo.spoz;
        }
        return data;
    }

    private static AIExerciseObject getMeSODAString() {
        AIExerciseObject data = new AIExerciseObject();
        if (Global.IsCommunity) {
            data.packageName = "com.dalrito.mesoda.community";
            data.KIND = Parameter.dalriTo.me_soda_community;
        } else {
            data.packageName = "com.dalrito.mesoda";
            data.KIND = Parameter.dalriTo.me_soda;
        }
        return data;
    }

    /**
     * Outside community mode the returned object keeps its default packageName, KIND and
     * isTraining.
     */
    private static AIExerciseObject getSODAString() {
        AIExerciseObject data = new AIExerciseObject();
        if (Global.IsCommunity) {
            data.packageName = "com.soda.health";
            data.KIND = Parameter.dalriTo.soda;
            data.isTraining = true;
        }
        return data;
    }

    /**
     * Sets isTraining itself, which the KADA branch of getAnalysisText then sets again.
     */
    private static AIExerciseObject getKadaString() {
        AIExerciseObject data = new AIExerciseObject();
        data.packageName = "com.dalrito.kada";
        data.KIND = Parameter.dalriTo.kada;
        data.isTraining = true;
        return data;
    }


}
