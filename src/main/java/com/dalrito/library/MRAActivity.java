/*
 * Serves as an abstract base activity that sets up a full-screen, screen-on window, records itself
 * as the current activity in Variable, and builds shared state. It computes scale factors against
 * an 800x1280 design on the first create after a destroy, and creates the sound, the Bluetooth
 * service objects and the databases once until closeDateBase resets the flag. Static helpers
 * rescale the children of FrameLayouts from design pixels to device pixels, including sizes,
 * margins, padding and text. Connection strings passed to UpdatedInterface, the back key and the
 * home key lead to dialogs that either reconnect through BluetoothActivity or shut down by closing
 * the databases and killing the process 500 ms later. Billing methods fetch the account's contract
 * token, match it against Google Play subscription history and refresh a stored billing row.
 */
package com.dalrito.library;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.base.DetectionDialog;
import com.dalrito.base.DialogDetectionNote;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.data.BillingObjectData;
import com.dalrito.data.DailyData;
import com.dalrito.data.SODABillingData;
import com.dalrito.im.IM_Bluetooth;
import com.dalrito.im.IM_Service;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.service.CheckGooglePurchaseService;
import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import java.util.List;

@TargetApi(21)
public abstract class MRAActivity extends Activity{
    private final static boolean DEBUG_MODE = true;
    private final static String TAG = "MRAActivity";

    /**
     * Watches the home key from onCreate until onDestroy; its listener shuts the app down.
     */
    private HomeWatcher mHomeWatcher;
    /**
     * Rebuilt by each getBilling call and ended by closeBilling once purchase history has been
     * processed.
     */
    private BillingClient billingClient;

    //abstract
    public abstract void InitIntenerface();

    public abstract void InitParmeter();

    public abstract void InitTouch();

    /////////////////////////////////////////畫面座標 計算用的參數/////////////////////////////////////////////////
    //設計的解析度
    static public float Ref_density = 320;
    /**
     * Design size that every layout value is written in; the scale helpers map it onto Prac_width
     * and Prac_height.
     */
    static public int Ref_width = 800;
    static public int Ref_height = 1280;
    //實際裝置解析度
    static public int Prac_width;
    static public int Prac_height;
    static public float Prac_density;
    //裝置與設計解析度的比例
    static public float ScalingW, ScalingH;
    //第一次開啟App
    static public int FirstOpen = 0;
    //背景模式
    public static boolean backgroundMode = false;

    /**
     * Set on each onCreate and static, so it holds the resources of the most recently created
     * activity.
     */
    private static Resources res;

    /**
     * Static, so one progress dialog is shared by all instances; opening a new one dismisses the
     * previous one if it is showing.
     */
    private static ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApiConnection.init(this);

        if(Variable.DEBUG_MODE) Log.d(TAG, Variable.NextPage+" IsDailyTask:"+Variable.getDailyTask());

        res = getResources();

        Window window = getWindow();
        // Full screen and keep-screen-on apply to every screen built on this class.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must be called before setContentView, so it has to run here in the
        // base onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Publishes this as the current activity in shared state, so other classes reach whichever
        // screen was created last.
        Variable.NowActivity = this;

        // Cleared on each create and set true only on paths that close the app, which tells
        // onDestroy to stop the service.
        backgroundMode = false;

        //如果是第一次開啟App 讓程式依圖示調整解析度
        if(FirstOpen == 0){

            // The configured API URL picks real or test endpoints; any value other than the
            // expected one falls back to test.
            if(getString(R.string.api_url).contentEquals("https://health.vendor.example")){
                ApiConstant.setRealAPI();
            }else{
                ApiConstant.setTestAPI();
            }

            // FirstOpen is reset in onDestroy, so the metrics below are read again on the next
            // create after any destroy.
            FirstOpen = 1;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Prac_width = metrics.widthPixels;
            Prac_height = metrics.heightPixels;
            Prac_density = metrics.density;
            // Example: a 1080x1920 screen gives ScalingW 1080/800 = 1.35 and ScalingH 1920/1280 =
            // 1.5.
            ScalingW = (float)Prac_width/(float)Ref_width;
            ScalingH = (float)Prac_height/(float)Ref_height;

        }
        // Sound, Bluetooth service objects and databases are built once; closeDateBase sets
        // FirstOpenApp back to 0 so they are rebuilt afterwards.
        if(Variable.FirstOpenApp == 0){
            Variable.FirstOpenApp = 1;
            Variable.sound = new Sound();
            InitService();
            InitDateBase();
        }

        InitHomeWatcher();

    }

    @SuppressLint("NewApi")
    public void InitService(){
        if(Variable.DEBUG_MODE) Log.e(TAG, "InitService");

        Variable.im_Service = new IM_Bluetooth();
        Variable.im_ServiceIntent = new Intent(this, IM_Bluetooth.class);

        Variable.protocol_App = new Protocol_App();
        Variable.im_Service.encodingMode = 1;


    }

    /**
     * Recreates the intent if a disconnect path or onDestroy nulled it, then starts IM_Bluetooth;
     * this no-argument overload is separate from Context.startService(Intent).
     */
    public void startService(){
        if(Variable.DEBUG_MODE) Log.d(TAG, "startService");
        if(Variable.im_ServiceIntent == null){
            Variable.im_ServiceIntent = new Intent(this, IM_Bluetooth.class);
        }

        this.startService(Variable.im_ServiceIntent);
    }

    /**
     * Opens one instance of each database, and UserDB and RecordDB each get a second, separate
     * instance for the API fields; closeDateBase closes all seven.
     */
    public void InitDateBase(){
        if(Variable.DEBUG_MODE) Log.e("CLOSE", "InitDateBase");

        Variable.PrescriptionDB = new PrescriptionDB(this);
        Variable.RecordDB = new RecordDB(this);
        Variable.EnhanceDB = new EnhanceDB(this);
        Variable.NowSystem = new SystemDB(this);
        Variable.UserDB = new UserDB(this);
        Variable.UserDBAPI = new UserDB(this);
        Variable.RecordDBAPI = new RecordDB(this);
    }

    public void closeDateBase(){
        if(Variable.DEBUG_MODE) Log.e("CLOSE", "closeDateBase");

        Variable.PrescriptionDB.close();
        Variable.RecordDB.close();
        Variable.EnhanceDB.close();
        Variable.NowSystem.close();
        Variable.UserDB.close();
        Variable.UserDBAPI.close();
        Variable.RecordDBAPI.close();

        // Lets the next onCreate rebuild services and databases.
        Variable.FirstOpenApp = 0;
    }

    //過場動畫設定
    public void overridePendingTransition(int enterAnim, int exitAnim){
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Handles status strings from the connection layer: the text before the first '-' picks the
     * case, so "TimeOut-x" goes to the timeout branch; other prefixes are ignored.
     */
    public void UpdatedInterface(String object) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "UpdatedInterface = " + object);

        String[] stringList = object.split("-");

        //若是連線發生問題
        if(stringList[0].equals("ConnectionEND")){
            //正常斷線
            if(Protocol_App.isCorrectBreak == true){
                if(IM_Service.connectStatus == 1){
                    ((IM_Bluetooth)Variable.im_Service).DisConnect();
                }
                finish();
            }
            else{
                if(Variable.DEBUG_MODE) Log.d(TAG, "Variable.LastPage = " + Variable.LastPage);
                if(Variable.DEBUG_MODE) Log.d(TAG, "Variable.NowPage = " + Variable.NowPage);

                // On an unexpected break it disconnects, then offers to reconnect through the
                // Bluetooth screen or to close the app.
                Variable.im_Service.DisConnect();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.AbnormalDisconnection);
                builder.setMessage(R.string.turnPowerAgain);
                builder.setPositiveButton(R.string.msg_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoBluetooth();
                                dialogAll = null;
                            }
                        });
                builder.setNegativeButton(R.string.closeApp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the app as closing so onDestroy stops the service.
                                backgroundMode = true;
                                dialogAll = null;
                                finish();
                            }
                        });
                // Kept in dialogAll so onDestroy can cancel it if the activity is destroyed while
                // it is showing.
                dialogAll = builder.show();

                // The service is stopped and its intent dropped right away, whichever button is
                // pressed later; startService rebuilds the intent.
                if(Variable.im_ServiceIntent != null){
                    stopService(Variable.im_ServiceIntent);
                }
                Variable.im_ServiceIntent = null;
            }
        }
        //若是計時器時間到了
        else if(stringList[0].equals("TimeOut")){

            Variable.im_Service.DisConnect();

            if(Variable.DEBUG_MODE) Log.d(TAG, "MRAActivity get TimeOut");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.TimeOut);
            builder.setMessage(R.string.IsReconnect);
            builder.setPositiveButton(R.string.msg_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(Variable.DEBUG_MODE) Log.d(TAG, "goblue");
                            dialogAll = null;
                            GoBluetooth();
                        }
                    });
            builder.setNegativeButton(R.string.msg_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backgroundMode = true;
                            dialogAll = null;
                            finish();
                        }
                    });
            // Shown only when no dialog is held in dialogAll, so repeated timeouts do not stack
            // dialogs; the service is stopped either way.
            if(dialogAll==null){

                dialogAll = builder.show();

            }
            if(Variable.im_ServiceIntent != null){
                stopService(Variable.im_ServiceIntent);
            }
            Variable.im_ServiceIntent = null;
        }
    }

    /**
     * Last dialog shown by this activity; each button handler clears it, and onDestroy cancels it
     * if it is still set.
     */
    private AlertDialog dialogAll = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Variable.DEBUG_MODE) Log.d(TAG, "onDestroy 關閉App");

        // Stops the service only when a close path set backgroundMode; a plain screen change
        // leaves it running.
        if(backgroundMode){
            if(Variable.DEBUG_MODE) Log.d(TAG, "onDestroy 關閉service");

            if(Variable.im_ServiceIntent != null){
                stopService(Variable.im_ServiceIntent);
            }
            Variable.im_ServiceIntent = null;
        }

        // Forces the scale metrics and the API choice to be recomputed on the next create.
        FirstOpen = 0;

        // Stops home-key watching for this screen; each instance starts its own watcher in
        // onCreate.
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;

        if(dialogAll != null){
            dialogAll.cancel();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(Variable.DEBUG_MODE) Log.d(TAG, "onUserLeaveHint");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onKeyDown keyCode:" + keyCode + " KeyEvent:"+ ev);
        // Back never leaves a screen directly: the login page calls UpdateWebViewPage and every
        // other page asks whether to close the app, and returning true consumes the key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(Variable.NowPage == Variable.Page.LoginActivity){
                UpdateWebViewPage();
            }else{
                showDialogCloseApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, ev);
    }
    /**
     * Does nothing here; subclasses can override it to handle back on the login page.
     */
    public void UpdateWebViewPage(){

    }

    public void showDialogCloseApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.IsCloseApp);
        builder.setPositiveButton(R.string.msg_sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Closes any open game and detection dialogs and resets shared task state
                        // before shutdown.
                        GameNextDialog.closeAlertDialog();
                        GameFinishDialog.closeAlertDialog();
                        DetectionDialog.closeAlertDialog();
                        Parameter.clear();
                        Variable.setDailyTask(Variable.DailyCourse.CloseApp);
                        Variable.webPageType = Variable.WebPageType.NotWeb;
                        Variable.im_Service.DisConnect();
                        if(IM_Service.connectStatus == 1){
                            // Send_1A goes out only while the connection status reads 1.
                            Variable.protocol_App.Send_1A();
                        }
                        // Databases close before the process is killed, and closeDateBase also
                        // resets FirstOpenApp.
                        closeDateBase();
                        backgroundMode = true;

                        dialogAll = null;
                        // finish runs first, and ForceCloseRun kills the process 500 ms later.
                        new Handler().postDelayed(ForceCloseRun, 500);
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.msg_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialogAll = null;
                    }
                });
        dialogAll = builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Plays sound 0 only on a press that some view handled; moves, releases and unhandled
        // presses are silent.
        boolean result = super.dispatchTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN && result)
            Variable.sound.play(0);

        return result;

    }

    /**
     * Image views lose their image and background; groups are walked depth first before their own
     * background is cleared; other text views lose their background. Views of any other type are
     * left alone, and the ImageView and ViewGroup checks come first, so a Button takes the
     * text-view branch.
     */
    public void unbindDrawablesAll(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();

            if (drawable != null) {
                drawable.setCallback(null);
            }

            imageView.invalidate();
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);

            if (view.getBackground() != null) {

                imageView.getBackground().setCallback(null);
            }

            imageView.setBackgroundDrawable(null);

        } else if (view instanceof ViewGroup) {
            for (int i=0;i<((ViewGroup) view).getChildCount(); i++) {
                unbindDrawablesAll(((ViewGroup) view).getChildAt(i));
            }

            if (view.getBackground() != null) {

                view.getBackground().setCallback(null);
            }

            view.setBackgroundDrawable(null);

        }else if (view instanceof android.widget.TextView) {
            TextView textView = (TextView) view;
            textView.removeCallbacks(null);
            textView.setBackgroundDrawable(null);
        }
    }

    /**
     * Clears only the background of one view; null is ignored.
     */
    public void unbindDrawablesBG(View view) {
        if(view != null){
            view.setBackgroundDrawable(null);
        }
    }

    //自動排版功能(必須判斷Frame View)
    public static void LayoutScanner(View v) {
        // Only direct children are rescaled here, and GTE calls back into this method for children
        // whose class is exactly FrameLayout; a view that is not a group is left as is.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            View[] viewr = new View[vg.getChildCount()];
            for (int i = 0; i < vg.getChildCount(); i++) {
                viewr[i] = vg.getChildAt(i);

                GTE(viewr[i]);

            }
        }
    }


    //依據每個比例進行轉換
    @SuppressLint("NewApi") public static void GTE(View Contain) {
        // The cast means every view reaching this point must carry FrameLayout.LayoutParams; any
        // other kind throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) Contain.getLayoutParams();

        // MATCH_PARENT and WRAP_CONTENT are markers, not sizes, and are kept.
        if (layoutParams.width >= 0) layoutParams.width  = MRAActivity.SizeW(layoutParams.width);
        if (layoutParams.height >= 0) layoutParams.height = MRAActivity.SizeH(layoutParams.height);
        // Margins and padding use coordinate scaling: on a 1080-wide screen, leftMargin 40 becomes
        // 40*1080/800 = 54.
        layoutParams.leftMargin = MRAActivity.CoordX(layoutParams.leftMargin);
        layoutParams.topMargin = MRAActivity.CoordY(layoutParams.topMargin);
        layoutParams.rightMargin = MRAActivity.CoordX(layoutParams.rightMargin);
        layoutParams.bottomMargin = MRAActivity.CoordY(layoutParams.bottomMargin);

        Contain.setPadding(
                CoordX(Contain.getPaddingLeft()), CoordY(Contain.getPaddingTop()),
                CoordX(Contain.getPaddingRight()),CoordY(Contain.getPaddingBottom()));

        // These are exact class checks, so subclasses of these widgets do not match and keep their
        // text size, and only a plain FrameLayout recurses.
        if (Contain.getClass() == FrameLayout.class) {
            LayoutScanner(Contain);
        }else if (Contain.getClass() == android.widget.TextView.class ||
                Contain.getClass() == android.widget.EditText.class ||
                Contain.getClass() == android.widget.Button.class ||
                Contain.getClass() == android.widget.RadioButton.class) {

            TextView textView = (TextView) Contain;
            // The tag picks the text-fit rule; untagged text views keep their size.
            if(textView.getTag() != null){
                if(textView.getTag().equals("AutoOneLineSize")){
                    // The size is the box width divided by the character count. For example, width
                    // 400 with 8 characters gives 50 px. Empty text keeps its size.
                    if (textView.length() > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(layoutParams.width/textView.length()));
                }
                else if(textView.getTag().toString().indexOf("AutoNLineSize,") != -1){
                    // The tag format is "AutoNLineSize,N" with N the line count; a non-number
                    // after the comma throws NumberFormatException.
                    float lineCount = Integer.parseInt(textView.getTag().toString().split(",")[1]);
                    float LINE_SPACING = lineCount * 0.3f;

                    // Text length is padded by 10%, and spacing adds 0.3 of a line for each line.
                    float textCount = textView.length() + (textView.length() * 0.1f);

                    // Takes the smaller of the height-limited and width-limited sizes. Example:
                    // "AutoNLineSize,2" with 10 characters in 400x100 gives 100/2.6 ≈ 38.5 and
                    // 400/(11/2) ≈ 72.7, so 38.5 px is used.
                    if ((layoutParams.height / (lineCount + LINE_SPACING)) > (layoutParams.width / (textCount/lineCount)))
                    {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                (layoutParams.width / (textCount/lineCount)));
                    }
                    else
                    {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                (layoutParams.height / (lineCount+ LINE_SPACING)));
                    }
                }
                else if(textView.getTag().equals("AutoLineSize")){
                    // Tries 1 to 9 lines and stops at the first count whose height-limited size is
                    // below its width-limited size. Example: 10 characters in 400x200 give 153.8
                    // vs 36.4 for 1 line, 76.9 vs 72.7 for 2 lines and 51.3 vs 109.1 for 3 lines,
                    // so the size is 51.3 px. If no count qualifies, the size stays unchanged.
                    float textCount = textView.length() + (textView.length() * 0.1f);
                    for(int i=1;i<10;i++){
                        float LINE_SPACING = i*0.3f;
                        if ((layoutParams.height / (i + LINE_SPACING)) < (layoutParams.width / (textCount/i)))
                        {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    (layoutParams.height / (i+ LINE_SPACING)));
                            break;
                        }
                    }
                }
                else if(textView.getTag().equals("AutoProportionSize")){
                    // Uses the smaller scale so the text fits in both directions: 1.35 wide and
                    // 1.5 high picks 1.35, turning 20 px into 27 px.
                    float ScalingScale = ScalingW > ScalingH ? ScalingH : ScalingW;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize()*ScalingScale);
                }
            }
            else{
                // Re-applies the current pixel size in px, so untagged text is not scaled.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize());
            }

        }else if (Contain.getClass() == android.widget.ToggleButton.class) {
            ToggleButton toggleButton = (ToggleButton) Contain;
            float nowSize = toggleButton.getTextSize();
            // setTextSize(float) takes sp, so the scaled pixel height is divided by scaledDensity.
            // Example: 30 px on a 1920-high screen with scaledDensity 3 gives 30*1920/1280/3 = 15
            // sp, which renders at 45 px.
            float Scale = toggleButton.getResources().getDisplayMetrics().scaledDensity;
            toggleButton.setTextSize(PointsH(nowSize, Scale));
            float textWH = toggleButton.getPaint().measureText(toggleButton.getText().toString());
            // If the label's measured width exceeds the button's scaled height, the size is halved
            // once, with no further check.
            if(textWH > layoutParams.height){
                toggleButton.setTextSize(PointsH(nowSize, Scale) / 2);
            }
        }

        // Writes the scaled params back, which makes the view lay out again.
        Contain.setLayoutParams(layoutParams);
    }

    /**
     * Integer math with the division last: 100 design pixels on a 1080-wide screen gives
     * 100*1080/800 = 135, and any remainder is dropped.
     */
    public static int SizeW(int pictogram) {
        return (pictogram * Prac_width / Ref_width);
    }

    /**
     * The same rule by height: 100 on a 1920-high screen gives 150.
     */
    public static int SizeH(int pictogram) {
        return (pictogram * Prac_height / Ref_height);
    }

    /**
     * The same formula as SizeW, used for positions, margins and padding.
     */
    public static int CoordX(int location) {
        return (location * Prac_width / Ref_width);
    }

    public static int CoordY(int location) {
        return(location * Prac_height / Ref_height);
    }

    /**
     * Scales a design size to device pixels and divides by the density passed in; 20 on a
     * 1080-wide screen with density 3 gives 27/3 = 9.
     */
    public static float PointsW(float text,float density) {
        return ((float)(text * Prac_width / Ref_width) / density);
    }

    public static float PointsH(float text,float density) {
        return ((float)(text * Prac_height / Ref_height) / density);
    }

    /**
     * Posted 500 ms after the close paths call finish; it ends the whole process, so nothing
     * scheduled after it runs.
     */
    Runnable ForceCloseRun = new Runnable() {

        @Override
        public void run() {
            ForceClose();
        }

        private void ForceClose(){
            if(Variable.DEBUG_MODE) Log.i(TAG, "kill Process");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    };

    /**
     * Divides by scaledDensity and adds 0.5 before truncating, which rounds positive values: 50 px
     * at 3.0 gives 16.67 + 0.5, so 17.
     */
    public static int MRA_pxTosp(Context context,float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * The inverse of MRA_pxTosp with the same rounding: 15 sp at 3.0 gives 45.
     */
    public static int MRA_spTopx(Context context,float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Records the page change, sets the protocol's disconnect countdown for the Bluetooth screen,
     * then opens BluetoothActivity with a fade and closes this screen.
     */
    public void GoBluetooth(){
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.BluetoothActivity;
        Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);

        Intent intent = new Intent(MRAActivity.this, BluetoothActivity.class);
        startActivity(intent);
        if(Variable.DEBUG_MODE) Log.d(TAG, "GoBluetooth = "+intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * A home press runs the same cleanup as the close dialog except that it does not call
     * DisConnect. finishAffinity closes the whole task on API 16 and up, while finish closes only
     * this screen below that.
     */
    private void InitHomeWatcher(){
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if(Variable.DEBUG_MODE) Log.e(TAG, "onHomePressed");

                GameNextDialog.closeAlertDialog();
                GameFinishDialog.closeAlertDialog();
                DetectionDialog.closeAlertDialog();
                Parameter.clear();
                Variable.setDailyTask(Variable.DailyCourse.CloseApp);
                Variable.webPageType = Variable.WebPageType.NotWeb;
                if(IM_Service.connectStatus == 1){
                    Variable.protocol_App.Send_1A();
                }

                backgroundMode = true;
                closeDateBase();

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    new Handler().postDelayed(ForceCloseRun, 500);
                    finishAffinity();
                }
                else{
                    new Handler().postDelayed(ForceCloseRun, 500);
                    finish();
                }
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Dismisses the shared dialog only if it is showing; a dialog that exists but is hidden is
     * simply replaced. The new dialog attaches to the activity passed in, not necessarily this
     * one.
     */
    public void setStartingRunProgressDialog(String message, boolean isIndeterminate,boolean cancelable, Activity activity){
        if(!(pDialog == null) && pDialog.isShowing()){
            pDialog.dismiss();
            pDialog = null;
        }

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(isIndeterminate);
        pDialog.setCancelable(cancelable);
        pDialog.show();
    }

    /**
     * With no dialog open, this only leaves pDialog null.
     */
    public void setCompletingRun(){
        if(!(pDialog == null) && pDialog.isShowing()){
            pDialog.dismiss();
        }
        pDialog = null;
    }

    /**
     * Course 1 shows the detection note with 180; courses 2 to 4 show that game's title and text
     * with 30, and any other number gets an empty title and text.
     */
    public void showDetectionCountDown(DailyData todayDailyData, int coursenumber){
        DialogDetectionNote dialogDetectionNote = new DialogDetectionNote(this);

        if(coursenumber == 1){
            dialogDetectionNote.setDialogParam(getString(R.string.title_detection), getString(R.string.about_detection), 180);
            dialogDetectionNote.setNowTraining(todayDailyData);
            dialogDetectionNote.showDialog();
        }
        else{
            String topic = "";
            String content = "";

            switch (coursenumber){
                case 1:
                    topic = getString(R.string.title_reaction);
                    content = getString(R.string.dialogReaction);
                    break;
                case 2:
                    topic = getString(R.string.title_attention);
                    content = getString(R.string.dialogAttention);
                    break;
                case 3:
                    topic = getString(R.string.title_coordination);
                    content = getString(R.string.dialogCoordination);
                    break;
                case 4:
                    topic = getString(R.string.title_memory);
                    content = getString(R.string.dialogMemory);
                    break;
            }
            dialogDetectionNote.setDialogGameParam(topic, content, 30);
            dialogDetectionNote.setNowTraining(todayDailyData);
            dialogDetectionNote.showDialog();
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void checkBillingData(Activity activity){

    }

    public void startDetection(DailyData todayDailyData){

    }

    /**
     * Starts CheckGooglePurchaseService only when the stored config allows a refresh token;
     * otherwise nothing happens.
     */
    public void getLatestGoogleToken(){
        if(GoogleToken.canGetRefreshToken(Config.getInstance(this))){
            Intent intent = new Intent(this, CheckGooglePurchaseService.class);
            startService(intent);
        }
    }

    public void setGoogleToken(){
        GoogleToken googleToken = new GoogleToken(this);
        googleToken.enablePostAuthorizationFlows();
    }

    public void setUpdateAccount(Account object){

    }

    public void setGiveUpGoogleLogin(){

    }

    /**
     * Each call builds a new client in billingClient; only a successful setup goes on to the
     * history query, and a failed or disconnected setup only logs.
     */
    public void getBilling(final String product_token){
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    if(Variable.DEBUG_MODE) Log.d("Billing", "Setup Billing Done");
                    getBeforePurchase(product_token);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                if(Variable.DEBUG_MODE) Log.d("Billing", "Failed");
            }
        });
    }

    /**
     * Reads subscription history, and for the record whose token equals product_token, takes its
     * signature and product id.
     */
    private void getBeforePurchase(final String product_token){
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseCode,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        if ((responseCode.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                                && (purchaseHistoryRecordList != null)) {

                            SODABillingData newSodaBillingData = new SODABillingData();
                            String newSignature = "";
                            String newProductId = "";
                            for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                                // Strips the fixed course prefix; only SKUs that leave one
                                // character count as course subscriptions, and that character
                                // selects the contract time.
                                String product = purchase.getSku().replace("com.dalrito.mesoda.course.", "");
                                if(product.length() == 1){
                                    if(product_token.contentEquals(purchase.getPurchaseToken())){
                                        newSignature = purchase.getSignature();
                                        newProductId = purchase.getSku();
                                    }

                                    // These fields are overwritten for each course record, so
                                    // after the loop they hold the last course record's time and
                                    // token. The signature and product id come from the token
                                    // match and stay empty if nothing matched.
                                    newSodaBillingData.setAccount(Variable.NowSystem.account);
                                    newSodaBillingData.setProductId(newProductId);
                                    newSodaBillingData.setPurchaseTime((long)purchase.getPurchaseTime());
                                    newSodaBillingData.setPurchaseToken(purchase.getPurchaseToken());
                                    newSodaBillingData.setSignature(newSignature);
                                    newSodaBillingData.setPaykind("1");

                                    String contract_time = Variable.getContractTime(product);
                                    newSodaBillingData.setContract_time(contract_time);

                                    newSodaBillingData.setIsUpload(1);
                                }
                            }

                            // Compares against current subscriptions; a stored row is updated only
                            // when an active purchase has the matched product id and checkIsSame
                            // accepts the new data.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            if(purchasesResult.getPurchasesList().size()> 0){
                                for (Purchase purchase: purchasesResult.getPurchasesList()) {
                                    if(newProductId.contentEquals(purchase.getSku())){
                                        SODABillingDB sbdb = new SODABillingDB(MRAActivity.this);
                                        if(sbdb.checkIsSame(newSodaBillingData)){
                                            // Start and expiry times are copied from the stored
                                            // row with the same signature, so the update keeps
                                            // them.
                                            SODABillingData sodaBillingData = sbdb.getSignatureData(newSodaBillingData.getSignature());
                                            newSodaBillingData.setStartTimeMillis(sodaBillingData.getStartTimeMillis());
                                            newSodaBillingData.setExpiryTimeMillis(sodaBillingData.getExpiryTimeMillis());
                                            sbdb.updateData(newSodaBillingData);
                                        }
                                        sbdb.close();
                                    }
                                }
                            }

                            // Ends the client once the history and current purchases have been
                            // processed.
                            closeBilling();
                        }
                    }
                });
    }

    private void closeBilling(){
        if(billingClient != null){
            billingClient.endConnection();
        }
    }

    /**
     * Fetches the account's contract from the server and, on a true status, checks that contract's
     * product token against Play purchases; request and network failures are ignored.
     */
    public void getLastBilling_Contract(){
        ApiConnection.getBilling_Contract(Variable.NowSystem.account, new ApiConnection.OnGetBilling_Contract() {
            @Override
            public void onRequestSuccess(boolean status, BillingObjectData data) {
                if(status){
                    getBilling(data.getproduct_token());
                }
            }

            @Override
            public void onRequestFail(String reason) {

            }

            @Override
            public void onNetworkOrServerFailed(String message) {

            }
        });
    }

    public void recordSendUploadFinish(){

    }

    public void SuccessfulContractUpdate(){

    }

    public void wifiStateChange(boolean isSuccess){

    }
}
