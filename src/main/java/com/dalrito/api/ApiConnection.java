/*
 * Sends JSON POST requests to the server and turns the {status, message, data} replies into
 * listener calls or local database and global-state updates. Each public method builds a body and
 * gives it, with a Done callback, to call(). From the main thread, call() runs the request on one
 * daemon worker and posts the callback back to the main looper; from any other thread it runs both
 * inline. Most callbacks first use failed(), which tells a network or HTTP error (null JSON) from
 * a status-false reply. init() must run before any request, because call() needs the stored
 * context for the URL and the handler for posting.
 */
package com.dalrito.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalrito.data.BillingObjectData;
import com.dalrito.data.ExerciseServiceData;
import com.dalrito.data.MemberData;
import com.dalrito.data.PersonalData;
import com.dalrito.data.RecordData;
import com.dalrito.data.SyncData;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soda40.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 與伺服器連線：POST JSON 到 api_url + API_URL + 端點，回應為 {"status","message","data"}。
 * 主執行緒呼叫時在背景送出並於主執行緒回呼；其他執行緒呼叫時就地同步完成。
 */
public class ApiConnection {
    /**
     * Application context stored by init(); used for the URL string resource and for Toasts.
     */
    private static Context context;
    /**
     * Main-looper handler that delivers callbacks for requests started on the main thread.
     */
    private static Handler handler;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single worker means requests from the main thread run one at a time, in submission order.
     * Daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ApiConnection");
            thread.setDaemon(true);
            return thread;
        }
    });
    // 上傳中的紀錄筆數與本批是否有失敗
    private static int recordSending = 0;
    /**
     * Both counters are updated without locking, so they rely on SendTraingRecordAPI and its
     * callbacks running on one thread.
     */
    private static boolean recordFailed = false;

    /**
     * Shared failure half of most listeners. onRequestFail carries the server's message for a
     * status-false reply; onNetworkOrServerFailed carries the exception or HTTP text when no JSON
     * was parsed.
     */
    public interface OnFail {
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }

    /**
     * needUpdate is called when the server's dotted version is higher than the app's; otherwise
     * isNewest is called.
     */
    public interface OnGetApiVersionListener extends OnFail {
        void needUpdate();
        void isNewest();
    }

    /**
     * needUpdate receives the download url from the reply when the server's version_code is
     * larger.
     */
    public interface OnGetAppVersionListener extends OnFail {
        void needUpdate(String url);
        void isNewest();
    }

    public interface OnGetUserListener extends OnFail {
        void onRequestSuccess(PersonalData user);
    }

    /**
     * onRequestNoUser fires instead of onRequestSuccess when the data array is empty, so the list
     * given to onRequestSuccess is never empty.
     */
    public interface OnGetMemberListener extends OnFail {
        void onRequestSuccess(ArrayList<MemberData> users);
        void onRequestNoUser();
    }

    public interface OnGetAiTrainingDay extends OnFail {
        void onRequestSuccess();
    }

    public interface OnSetAiTrainingDay extends OnFail {
        void onRequestSuccess();
    }

    public interface OnSetBilling_Contract extends OnFail {
        void onRequestSuccess();
    }

    /**
     * status is true when the returned product_token is non-empty.
     */
    public interface OnGetBilling_Contract extends OnFail {
        void onRequestSuccess(boolean status, BillingObjectData data);
    }

    /**
     * onFailure fires only when no JSON came back; a status-false reply still arrives as
     * onResponse(false).
     */
    public interface OnGetMemberServiceListener {
        void onResponse(boolean haveSubject);
        void onFailure();
    }

    /**
     * If run throws, call() catches the exception and runs it once more with null and the
     * exception text.
     */
    private interface Done {
        // jsonObject 為 null 表示網路或伺服器錯誤，error 為其訊息
        void run(JsonObject jsonObject, String error) throws Exception;
    }

    /**
     * Must run before the first request. It stores the application context, not the passed one, so
     * the static field outlives any Activity.
     */
    public static void init(Context _context) {
        context = _context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The main-thread check decides both where the request runs and where done runs. From the main
     * thread, the request goes to the executor and done comes back through the handler. From any
     * other thread both happen inline, so the caller blocks until done returns.
     */
    private static void call(final String endpoint, final Object body, final Done done) {
        final boolean main = Looper.myLooper() == Looper.getMainLooper();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = null;
                String error = null;
                // try-with-resources closes the Response even when parsing throws. The request
                // body is the Gson form of body: a JsonObject is sent as it is, and a data object
                // as its fields.
                try (Response response = client.newCall(new Request.Builder()
                        .url(context.getString(R.string.api_url) + ApiConstant.API_URL + endpoint)
                        .post(RequestBody.create(JSON, gson.toJson(body))).build()).execute()) {
                    // Only 2xx replies are parsed. A body that is not a JSON object throws here
                    // and ends up in the catch as an error string.
                    if (response.isSuccessful())
                        jsonObject = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    else
                        error = "HTTP " + response.code() + " " + response.message();
                } catch (Exception e) {
                    // Any exception, including a connection failure or timeout, becomes error and
                    // leaves jsonObject null.
                    error = e.toString();
                }
                // Copied into finals so the inner Runnable can capture them.
                final JsonObject result = jsonObject;
                final String message = error;
                Runnable back = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If done throws, for example on a missing field or a wrong type in
                            // the reply, it is called again with null and the exception text. Most
                            // callbacks then report that as onNetworkOrServerFailed; a throw in
                            // the second call is dropped.
                            done.run(result, message);
                        } catch (Exception e) {
                            try {
                                done.run(null, e.toString());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                };
                if (main) handler.post(back);
                else back.run();
            }
        };
        if (main) executor.execute(work);
        else work.run();
    }

    /**
     * True only for a non-null object whose status reads as boolean true; a missing status counts
     * as failure.
     */
    private static boolean ok(JsonObject jsonObject) {
        return jsonObject != null && jsonObject.has("status") && jsonObject.get("status").getAsBoolean();
    }

    /**
     * Returns null when data is absent and throws when data is an array or a primitive.
     */
    private static JsonObject data(JsonObject jsonObject) {
        return jsonObject.getAsJsonObject("data");
    }

    // 失敗時通知 listener（可為 null）並回傳 true
    private static boolean failed(JsonObject jsonObject, String error, OnFail listener) {
        if (ok(jsonObject))
            return false;
        if (listener == null)
            return true;
        // Null JSON means the request itself failed. Otherwise the server answered with status
        // false, and its message is passed on, or an empty string when message is absent.
        if (jsonObject == null)
            listener.onNetworkOrServerFailed(error);
        else
            listener.onRequestFail(jsonObject.has("message") ? jsonObject.get("message").getAsString() : "");
        return true;
    }

    /**
     * Builds a flat object from alternating keys and values; for example, body("a","1","b","2")
     * gives {"a":"1","b":"2"}. An odd count throws on the last key.
     */
    private static JsonObject body(String... pairs) {
        JsonObject jsonObject = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            jsonObject.addProperty(pairs[i], pairs[i + 1]);
        return jsonObject;
    }

    /**
     * Credentials and machine type for the community-account endpoints. They are read at call
     * time, so they reflect the current login.
     */
    private static JsonObject account() {
        return body("account", Variable.NowSystem.account, "password", Variable.NowSystem.password,
                "app_name", Global.MachineType);
    }

    // 以點分隔的數字比較版本，server 較新時為 true
    private static boolean newer(String server, String app) {
        // Missing parts count as 0, so "1.2" equals "1.2.0", and "1.10" is newer than "1.9" (10 >
        // 9). A non-numeric part throws NumberFormatException, which call() turns into an error
        // callback.
        String[] serverParts = server.split("\\."), appParts = app.split("\\.");
        for (int i = 0; i < Math.max(serverParts.length, appParts.length); i++) {
            int serverNumber = i < serverParts.length ? Integer.parseInt(serverParts[i].trim()) : 0;
            int appNumber = i < appParts.length ? Integer.parseInt(appParts[i].trim()) : 0;
            if (serverNumber != appNumber)
                return serverNumber > appNumber;
        }
        return false;
    }

    /**
     * Compares the server's data.version with appVersion through newer(); equal versions count as
     * newest.
     */
    public static void getApiVersion(final String appVersion, final OnGetApiVersionListener listener) {
        call(ApiConstant.GET_API_VERSION, body("app_version", appVersion), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, listener))
                    return;
                if (newer(data(jsonObject).get("version").getAsString(), appVersion))
                    listener.needUpdate();
                else
                    listener.isNewest();
            }
        });
    }

    /**
     * The code is sent as a string, but the reply's version_code is compared as an int; for
     * example, 12 against 11 calls needUpdate with data.url.
     */
    public static void getAppVersion(final int versionCode, final OnGetAppVersionListener listener) {
        call(ApiConstant.GET_APP_VERSION, body("version_code", "" + versionCode), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, listener))
                    return;
                if (data(jsonObject).get("version_code").getAsInt() > versionCode)
                    listener.needUpdate(data(jsonObject).get("url").getAsString());
                else
                    listener.isNewest();
            }
        });
    }

    /**
     * Personal login: the account is sent as email, and data maps straight onto PersonalData.
     */
    public static void getUserAPI(final OnGetUserListener listener) {
        call(ApiConstant.GET_MEMBER_P, body("email", Variable.NowSystem.account, "password", Variable.NowSystem.password), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (!failed(jsonObject, error, listener))
                    listener.onRequestSuccess(gson.fromJson(data(jsonObject), PersonalData.class));
            }
        });
    }

    /**
     * Unlike the other endpoints, data here is an array of member objects.
     */
    public static void getMember(final OnGetMemberListener listener) {
        call(ApiConstant.GET_MEMBER, account(), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, listener))
                    return;
                ArrayList<MemberData> users = new ArrayList<>();
                for (JsonElement element : jsonObject.getAsJsonArray("data")) {
                    JsonObject memberObject = element.getAsJsonObject();
                    // member_status is removed before Gson mapping and stored as its raw JSON
                    // text, so a string value keeps its quotes and an object keeps its structure.
                    JsonElement status = memberObject.remove("member_status");
                    MemberData user = gson.fromJson(memberObject, MemberData.class);
                    user.setMember_status(status.toString());
                    users.add(user);
                }
                if (users.isEmpty())
                    listener.onRequestNoUser();
                else
                    listener.onRequestSuccess(users);
            }
        });
    }

    /**
     * 取得雲端會員並存入 USER（與 LoginActivity 相同欄位）；本機已有的列保留本機成績與條碼。
     */
    public static void GetMemberAPI() {
        // Only the success path acts; failures and an empty list are ignored.
        getMember(new OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> users) {
                UserDB db = Variable.UserDBAPI;
                int index = 0;
                for (MemberData user : users) {
                    // Removing the decrypted account from each member_code leaves the part given
                    // to StringToInt, and index keeps the largest. For example, if that account is
                    // "abc", the codes "abc5" and "abc12" give 12.
                    index = Math.max(index, Variable.StringToInt(user.getmember_code()
                            .replace(ApiEncrypt.decryptData(Variable.NowSystem.account), "")));
                    // Placeholder barcode, password, scores and sync date are set only for a
                    // member not yet stored. For a found row, db keeps whatever it already holds
                    // for those fields.
                    if (!db.SelectFromData("User_ID", user.getmember_id())) {
                        db.User_Barcode = "null";
                        db.User_Password = "null";
                        db.Average_Score = "0-0;0-0;0-0;0-0";
                        db.Sync_Date = "2018-01-01 09:00:00";
                    }
                    // birthday must have year, month and day separated by dashes. Fewer parts
                    // throw, which skips the remaining members and the serial update.
                    String[] birth = user.getbirthday().split("\\-");
                    db.User_ID = user.getmember_id();
                    db.User_Name = user.getmember_name();
                    // sex 1 maps to 男; any other value maps to 女.
                    db.User_Gender = user.getsex() == 1 ? "男" : "女";
                    db.setUser_Community(Variable.NowSystem.community_name);
                    db.User_Score = user.getfraction();
                    // The member code is stored encrypted, unlike member_id.
                    db.Member_Code = ApiEncrypt.encryptData(user.getmember_code());
                    db.User_Birth = birth[0];
                    db.User_Birth_Month = birth[1];
                    db.User_Birth_Day = birth[2];
                    db.User_Account = user.getaccount();
                    db.Ins_Upload = user.getins_upload();
                    db.Upd_Upload = user.getupd_upload();
                    db.Del_Upload = user.getdel_upload();
                    db.member_status = user.getMember_status();
                    db.WEIGHT = user.getweight();
                    db.HEIGHT = user.getheight();
                    db.Fraction = user.getfraction();
                    db.InsertData();
                }
                // 與 LoginActivity 相同，記下最大的會員編號，新會員才不會重複
                SerialDB serial = new SerialDB(context);
                // SerialDB is written only when the new maximum beats the stored one, and it is
                // closed either way.
                if (index > serial.getSerialID(Variable.NowSystem.account)) {
                    serial.account = Variable.NowSystem.account;
                    serial.is_test_website = ApiConstant.getNowAPIType();
                    serial.member_index = index;
                    serial.InsertData();
                }
                serial.close();
            }

            @Override
            public void onRequestNoUser() {
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        });
    }

    /**
     * 取得個人會員資料並存入 USER（與 LoginActivity 個人會員相同欄位）。
     */
    public static void GetUserAPI() {
        // Only the success path acts; failures are ignored.
        getUserAPI(new OnGetUserListener() {
            @Override
            public void onRequestSuccess(PersonalData user) {
                UserDB db = Variable.UserDBAPI;
                // Upload flags and status are blanked only for a new row. GetMemberAPI instead
                // overwrites them from the server.
                if (!db.SelectFromData("User_ID", user.getmember_id())) {
                    db.User_Barcode = "null";
                    db.Average_Score = "0-0;0-0;0-0;0-0";
                    db.Sync_Date = "2018-01-01 09:00:00";
                    db.Upd_Upload = db.Ins_Upload = db.Del_Upload = "";
                    db.member_status = "";
                }
                String[] birth = user.getbirthday().split("\\-");
                // In the personal case, User_ID and Member_Code are both the member_id, and the
                // community is empty.
                db.User_ID = db.Member_Code = user.getmember_id();
                db.User_Name = user.getname();
                db.User_Gender = user.getsex() == 1 ? "男" : "女";
                db.setUser_Community("");
                db.User_Birth = birth[0];
                db.User_Birth_Month = birth[1];
                db.User_Birth_Day = birth[2];
                db.User_Account = user.getEmail();
                // Unlike GetMemberAPI, the password here comes from the server reply.
                db.User_Password = user.getPassword();
                db.WEIGHT = user.getweight();
                db.HEIGHT = user.getheight();
                db.InsertData();
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        });
    }

    /**
     * 下載目前 Variable.UserDB 會員的運動紀錄，本機沒有的存入 RECORD（已上傳）。
     */
    public static void getTraingRecordAPI() {
        // Community installs key records by member code and personal installs by account. The same
        // key is sent as email and stored on each row.
        final String code = Global.IsCommunity ? Variable.UserDB.Member_Code : Variable.UserDB.User_Account;
        call(ApiConstant.GET_TRAINING_RECORDS, body("email", code, "app_name", Global.MachineType), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                // Failures are silent, because there is no listener.
                if (failed(jsonObject, error, null))
                    return;
                RecordDB db = Variable.RecordDBAPI;
                for (JsonElement element : jsonObject.getAsJsonArray("data")) {
                    RecordData record = gson.fromJson(element, RecordData.class);
                    // Rows already stored for the same member, date and training item are skipped,
                    // so repeated downloads do not duplicate them.
                    if (db.SelectExist(code, record.gettraining_date(), Variable.getTrainingItemID(record.gettraining_type())))
                        continue;
                    String level = "", time = "", integration = "";
                    // ans_time holds semicolon-separated level,time pairs, split into two comma
                    // lists. For example, "1,3.2;2,4.0" gives level "1,2" and time "3.2,4.0".
                    // Malformed pairs are dropped, and a null becomes "null", which holds no pair.
                    for (String pair : String.valueOf(record.getans_time()).split(";")) {
                        String[] values = pair.split(",");
                        if (values.length == 2) {
                            level += (level.isEmpty() ? "" : ",") + values[0];
                            time += (time.isEmpty() ? "" : ",") + values[1];
                        }
                    }
                    // ans_level holds one question,correct pair per level in order, and each pair
                    // other than "0,0" becomes level-N,question-Q,correct-C joined by ';'. For
                    // example, "5,4;0,0;3,1" gives
                    // "level-1,question-5,correct-4;level-3,question-3,correct-1".
                    String[] levels = String.valueOf(record.getans_level()).split(";");
                    for (int i = 0; i < levels.length; i++) {
                        String[] values = levels[i].split(",");
                        if (values.length == 2 && !levels[i].equals("0,0"))
                            integration += (integration.isEmpty() ? "" : ";") + "level-" + (i + 1) + ",question-" + values[0] + ",correct-" + values[1];
                    }
                    db.Member_Code = code;
                    db.Training_Date = record.gettraining_date();
                    db.Training_Item = Variable.getTrainingItemID(record.gettraining_type());
                    db.Training_Level = record.getdifficulty();
                    db.Training_Time = record.gettraining_time();
                    db.Training_Number = record.gettotal_number();
                    db.Correct_Number = record.getanswer_number();
                    db.Score = record.getfraction();
                    db.Correct_Level = level;
                    db.Correct_Time = time;
                    db.Integration = integration;
                    db.Ask_Level = "";
                    // Percentage of correct answers; for example, 3 of 4 gives "75.0". It is "0.0"
                    // when total is 0 instead of NaN.
                    db.Correct_Rate = Double.toString(record.gettotal_number() > 0 ? record.getanswer_number() * 100.0 / record.gettotal_number() : 0);
                    // Marked as uploaded, since the record came from the server.
                    db.UpLoad = "true";
                    db.Training_Code = 0L;
                    db.Reaction_Time = 0;
                    db.InsertData();
                }
            }
        });
    }

    /**
     * 上傳會員（新增、修改或刪除依 ins/upd/del_upload 旗標），成功後清除該會員的旗標。
     */
    public static void SendMemberAPI(final MemberData memberData) {
        // A missing account and app name are filled from the current login before sending, which
        // changes the passed object.
        if (memberData.getaccount() == null)
            memberData.setaccount(Variable.NowSystem.account);
        if (memberData.getappname() == null)
            memberData.setapp_name(Global.MachineType);
        // Captured before sending; the callback uses it to find which local row to clear.
        final String code = memberData.getmember_code();
        call(ApiConstant.SET_MEMBER, memberData, new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, null))
                    return;
                // If the uploaded member is the one in Variable.UserDB, that object's flags are
                // cleared. Otherwise the row is looked up in UserDBAPI by member code (community)
                // or account (personal) and cleared if found.
                String column = Global.IsCommunity ? "Member_Code" : "User_Account";
                if (code.equals(Global.IsCommunity ? Variable.UserDB.Member_Code : Variable.UserDB.User_Account))
                    Variable.UserDB.ClearModifyFlag();
                else if (Variable.UserDBAPI.SelectFromData(column, code))
                    Variable.UserDBAPI.ClearModifyFlag();
            }
        });
    }

    /**
     * 上傳一筆紀錄；對應列由呼叫時的 Variable.RecordDB.Training_Code 決定。
     * 全部上傳完且無錯誤時通知 Variable.NowActivity.recordSendUploadFinish()。
     */
    public static void SendTraingRecordAPI(RecordData recordData) {
        // Training_Code is read at call time, so Variable.RecordDB must point at the row being
        // sent before each call.
        final Long code = Variable.RecordDB.Training_Code;
        // Counts uploads still in flight; a batch ends when the count returns to 0.
        recordSending++;
        call(ApiConstant.Set_Training_Records, recordData, new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                recordSending--;
                if (failed(jsonObject, error, null)) {
                    recordFailed = true;
                } else {
                    // Points the shared RecordDBAPI at this upload's row before clearing its
                    // upload flag.
                    Variable.RecordDBAPI.Training_Code = code;
                    Variable.RecordDBAPI.ClearUploadFlag();
                }
                // When the last pending upload answers, the activity is told only if none in the
                // batch failed, and the failure flag is then reset. For example, three sends with
                // one failure take the count from 3 to 0 and send no notice.
                if (recordSending == 0) {
                    if (!recordFailed && Variable.NowActivity != null)
                        Variable.NowActivity.recordSendUploadFinish();
                    recordFailed = false;
                }
            }
        });
    }

    /**
     * Stores the server's timestamps and purchase flag in NowSystem and saves them; a failure
     * leaves NowSystem unchanged.
     */
    public static void getSyncDataAPI() {
        call(ApiConstant.GET_UPDATE_TIME, account(), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, null))
                    return;
                SyncData sync = gson.fromJson(data(jsonObject), SyncData.class);
                Variable.NowSystem.set_timestamps = sync.getGet_timestamps();
                Variable.NowSystem.is_buy = sync.getIs_buy();
                Variable.NowSystem.Save();
            }
        });
    }

    /**
     * 取得目前會員今日的 AI 課程，設定各機台的 Global 旗標與課程字串。
     */
    public static void getAiTrainingDay(String type, final OnGetAiTrainingDay listener) {
        // Reuses account() and adds the current member and the course type.
        JsonObject parameters = account();
        parameters.addProperty("member_code", Variable.UserDB.Member_Code);
        parameters.addProperty("type", type);
        call(ApiConstant.GetAITrainingRecords, parameters, new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, listener))
                    return;
                JsonObject courses = data(jsonObject);
                // A machine type missing from data means no course is built. finished() treats a
                // missing entry as finished, so IsSodaFinish is then true.
                Global.IsUnbuiltCourses = !courses.has(Global.MachineType);
                Global.IsSodaFinish = finished(courses, Global.MachineType);
                Global.haveSPOZ = courses.has("spoz");
                Global.IsSpozFinish = finished(courses, "spoz");
                Global.haveBrainRich = courses.has("brainrich");
                Global.IsBrainrichFinish = finished(courses, "brainrich");
                Global.haveKADA = courses.has("kada");
                Global.IsKadaFinish = finished(courses, "kada");
                // Each course string is the raw JSON text of that course's data, given with its
                // count.
                if (Global.haveSPOZ)
                    Global.setSPOZString(courses.getAsJsonObject("spoz").get("data").toString(), courses.getAsJsonObject("spoz").get("count").getAsInt());
                if (Global.haveBrainRich)
                    Global.setBrainrichString(courses.getAsJsonObject("brainrich").get("data").toString(), courses.getAsJsonObject("brainrich").get("count").getAsInt());
                if (Global.haveKADA)
                    Global.setKadaString(courses.getAsJsonObject("kada").get("data").toString(), courses.getAsJsonObject("kada").get("count").getAsInt());
                // listener may be null here; failed() also accepts null.
                if (listener != null)
                    listener.onRequestSuccess();
            }
        });
    }

    /**
     * True when the app has no course or its is_finish is 1.
     */
    private static boolean finished(JsonObject courses, String app) {
        return !courses.has(app) || courses.getAsJsonObject(app).get("is_finish").getAsInt() == 1;
    }

    public static void setAiTrainingDay(String soda_type, String training_type, final OnSetAiTrainingDay listener) {
        JsonObject parameters = account();
        parameters.addProperty("member_code", Variable.UserDB.Member_Code);
        // Replaces the app_name from account() with soda_type, since addProperty overwrites the
        // key.
        parameters.addProperty("app_name", soda_type);
        parameters.addProperty("training_type", training_type);
        call(ApiConstant.SetAITrainingRecords, parameters, new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (!failed(jsonObject, error, listener))
                    listener.onRequestSuccess();
            }
        });
    }

    /**
     * 查詢會員服務；伺服器的回答決定 Global.HaveSubject 與 Config 的服務資料。
     */
    public static void get_member_service(String account, final Config config, final OnGetMemberServiceListener listener) {
        call(ApiConstant.GetMemberService, body("account", account, "app_name", Global.MachineType), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                // Only a missing reply counts as failure; status false is answered as having no
                // subject.
                if (jsonObject == null) {
                    listener.onFailure();
                    return;
                }
                // have needs both status true and data.have_subject true. It sets
                // Global.HaveSubject and decides whether config stores or clears the AI exercise
                // data.
                boolean have = ok(jsonObject) && data(jsonObject).get("have_subject").getAsBoolean();
                Global.HaveSubject = have;
                if (have)
                    config.setAI_ExerciseData(gson.fromJson(data(jsonObject), ExerciseServiceData.class));
                else
                    config.clearAI_ExerciseData();
                listener.onResponse(have);
            }
        });
    }

    /**
     * Shared body for the billing endpoints: all given values plus the machine type and the fixed
     * platform android.
     */
    private static JsonObject contract(String startday, String endday, String email, String orderid, String gmail,
                                       String product_token, String qrcodestr, String paykind, String language, String contract_time) {
        return body("startday", startday, "endday", endday, "email", email, "orderid", orderid, "gmail", gmail,
                "product_token", product_token, "qrcodestr", qrcodestr, "paykind", paykind, "language", language,
                "contract_time", contract_time, "app_name", Global.MachineType, "platform", "android");
    }

    public static void setBilling_Contract(String startday, String endday, String email, String orderid, String gmail,
                                           String product_token, String qrcodestr, String paykind, String language,
                                           String contract_time, final OnSetBilling_Contract listener) {
        call(ApiConstant.SET_BILLING_CONTRACT, contract(startday, endday, email, orderid, gmail, product_token,
                qrcodestr, paykind, language, contract_time), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (!failed(jsonObject, error, listener))
                    listener.onRequestSuccess();
            }
        });
    }

    /**
     * 上傳 Google Play 訂單；成功時通知 Variable.NowActivity.SuccessfulContractUpdate()，失敗時提示訊息。
     */
    public static void putBilling_Contract(String startday, String endday, String orderId, Config config) {
        call(ApiConstant.SET_BILLING_CONTRACT, contract(startday, endday, config.getEmail(), orderId, config.getGmail(),
                config.getProduct_token(), config.getQrcodestr(), config.getPaykind(), config.getBillingLanguage(),
                config.getContract_time()), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                // On success, the current Activity is notified if there is one.
                if (ok(jsonObject)) {
                    if (Variable.NowActivity != null)
                        Variable.NowActivity.SuccessfulContractUpdate();
                    return;
                }
                // On failure, setCompletingRun is called and a short Toast shows the network error
                // or the server message. A status-false reply without a message throws, so the
                // callback runs again with null and the Toast shows that exception text.
                Variable.setCompletingRun();
                Toast.makeText(context, jsonObject == null ? error : jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the returned subscription fields in Variable's LAST_ fields before telling the
     * listener; contract_time is optional.
     */
    public static void getBilling_Contract(String account, final OnGetBilling_Contract listener) {
        call(ApiConstant.GET_BILLING_CONTRACT, body("account", account, "app_name", Global.MachineType), new Done() {
            @Override
            public void run(JsonObject jsonObject, String error) {
                if (failed(jsonObject, error, listener))
                    return;
                BillingObjectData data = gson.fromJson(data(jsonObject), BillingObjectData.class);
                Variable.LAST_PRODUCT_TOKEN = data.getproduct_token();
                Variable.LAST_START_DAY = data.getstartday();
                Variable.LAST_END_DAY = data.getendday();
                Variable.LAST_GMAIL = data.getgmail();
                if (data(jsonObject).has("contract_time"))
                    Variable.LAST_CONTRACT_TIME = data(jsonObject).get("contract_time").getAsString();
                listener.onRequestSuccess(!data.getproduct_token().isEmpty(), data);
            }
        });
    }
}
