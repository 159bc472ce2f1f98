package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrito.api.ApiConnection;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.Variable;
import com.dalrito.service.CheckGooglePurchaseService;
import com.dalrito.sql.SODABillingDB;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soda40.R;
import com.sun.net.httpserver.HttpServer;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.Host;
import stubs.Server;

/**
 * okhttp3 must be listed as instrumented because Robolectric applies shadows only to instrumented
 * classes, and the Google shadow targets OkHttpClient.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "okhttp3.", shadows = SubscriptionTest.Google.class)
public class SubscriptionTest {
    /**
     * The toast text the tests wait for. Its appearance marks the end of the upload round trip,
     * after which Server.contract holds what was sent.
     */
    private static final String REFUSED = "No subscription: this licence server grants none";
    /**
     * Static so the server outlives each test instance. It is bound to port 0, so the port is
     * chosen at bind time and read back in newCall.
     */
    private static HttpServer google;

    /** Stands in for Google's Play Developer API: a subscription for each purchase the billing stand-in holds. */
    @Implements(OkHttpClient.class)
    public static class Google {
        /**
         * The OkHttpClient being shadowed, needed to reach its real newCall.
         */
        @RealObject OkHttpClient real;

        @Implementation
        protected Call newCall(Request r) {
            if (r.url().host().equals("www.googleapis.com"))
                r = r.newBuilder().url(r.url().newBuilder().scheme("http").host("127.0.0.1").port(google.getAddress().getPort()).build()).build();
            // The @Direct reflector calls OkHttpClient's own newCall; calling real.newCall here
            // would enter this shadow again and recurse.
            return reflector(Calls.class, real).newCall(r);
        }
    }

    @ForType(OkHttpClient.class)
    interface Calls {
        @Direct
        Call newCall(Request r);
    }

    /**
     * Runs before every test. Host.start comes first, then the shared purchases, the last uploaded
     * contract and any pending token function left by an earlier test are cleared.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        BillingClient.owned.clear();
        Server.contract = null;
        ReflectionHelpers.setStaticField(GoogleToken.class, "tokenFunction", null);
        // The server is created once per class. The resets above still run for each test.
        if (google != null) return;
        google = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every owned purchase is checked against the query, and a later match overwrites an
        // earlier one. When none matches, the error body is still sent with status 200.
        google.createContext("/", x -> {
            String body = "{\"error\":{\"code\":404}}";
            for (Purchase p : BillingClient.owned)
                if (x.getRequestURI().getQuery().endsWith("token=" + p.getPurchaseToken()))
                    body = period(p.getPurchaseTime(), p.getOrderId());
            // The bodies built here are ASCII, so their char count equals the number of bytes
            // written.
            x.sendResponseHeaders(200, body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        google.start();
    }

    /** A paid month from start, as Google answers for a subscription. */
    private static String period(long start, String orderId) {
        // Expiry is start plus 30 × 86,400,000 ms; start 0 gives expiry 2592000000. The
        // millisecond values are written as JSON strings.
        return String.format("{\"startTimeMillis\":\"%d\",\"expiryTimeMillis\":\"%d\",\"paymentState\":1,\"autoRenewing\":true,\"orderId\":\"%s\"}",
                start, start + 30 * 86400000L, orderId);
    }

    @After
    public void tearDown() {
        // Variable.im_Service is null when no test opened the Bluetooth service, so the close is
        // guarded.
        if (Variable.im_Service != null) Variable.im_Service.closeBluetooth();
    }

    /**
     * Up to 300 rounds of a 10 ms sleep and a 50 ms pump. The final assert makes a timeout fail
     * the test instead of returning quietly.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.pump(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A member signed in to Google: what the sign-in stand-in never grants. */
    private static void signIn() {
        // The instance is built before the static account is set. Then the refresh token is stored
        // with a lifetime of 3,600,000 ms, one hour from now.
        new GoogleToken(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(GoogleToken.class, "myAccount", new Account("buyer@example.com", "com.google"));
        config().setRefresh_token(System.currentTimeMillis() + 3600000, "refresh");
    }

    /**
     * The application-wide Config that purchases and re-checks write to and that the assertions
     * read.
     */
    private static com.dalrito.library.Config config() {
        return com.dalrito.library.Config.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens BluetoothActivity, sets the account, taps the first device in the gallery and returns
     * MainActivity once its daily-course entry is enabled.
     */
    private static MainActivity main() throws Exception {
        BluetoothActivity a = Host.open(BluetoothActivity.class, null);
        Variable.NowSystem.account = "member";
        Host.pump(500);
        ((FancyCoverFlow) a.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        MainActivity m = Host.await(MainActivity.class, 1000);
        // Callers click DailyCourseText next, so they must not run before MainActivity has enabled
        // it.
        until(() -> m.findViewById(R.id.DailyCourseText).isEnabled());
        return m;
    }

    /**
     * With a signed-in member the daily course opens BillingActivity; without one it opens
     * TokenKitActivity, as signInGivesUp shows.
     */
    private static BillingActivity billing() throws Exception {
        main().findViewById(R.id.DailyCourseText).performClick();
        BillingActivity b = Host.await(BillingActivity.class, 1000);
        Host.pump(200);
        return b;
    }

    /**
     * The neutral choice of the QR-code dialog brings up a text-entry dialog, and its positive
     * button sends the typed code.
     */
    private static void type(BillingActivity b, String code) throws Exception {
        tapQRCode(b, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapQRCode(BillingActivity b, int choice) {
        // Only an ACTION_UP at (0, 0) is dispatched, with no ACTION_DOWN; it opens the chooser
        // whose button is then clicked.
        b.findViewById(R.id.QRCode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
        Host.pump(100);
    }

    /**
     * Waits for the refusal, checks the code the server received, then clears the toast so the
     * next call cannot pass on this one.
     */
    private static void refused(String code) throws Exception {
        until(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(code, Server.contract.get("qrcodestr").getAsString());
        ShadowToast.reset();
    }

    /** Job 29: the product list, a purchase that ends unpaid, and the way back to MainActivity. */
    @Test
    public void purchaseEndsUnpaid() throws Exception {
        signIn();
        BillingActivity b = billing();
        ShadowToast.reset(); // what earlier requests left; the purchase itself shows nothing
        b.findViewById(R.id.buyOne).performClick();
        Host.pump(500);
        assertSame(b, Host.screen());
        // The one-unit purchase sets LAST_CONTRACT_TIME to "1" even though nothing is paid. The
        // product token, the toast and the billing database all stay empty.
        assertEquals("1", Variable.LAST_CONTRACT_TIME);
        assertEquals("", config().getProduct_token());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(new SODABillingDB(b).getSignatureData(""));
        // Back leads to MainActivity.
        b.findViewById(R.id.billingBack).performClick();
        Host.await(MainActivity.class, 1000);
    }

    /** Job 30: typed, scanned and empty codes all go to set_contract; the refusal shows. */
    @Test
    public void activationCodeIsRefused() throws Exception {
        signIn();
        BillingActivity b = billing();
        // A typed code and then an empty one each reach set_contract under qrcodestr.
        type(b, "CODE-1");
        refused("CODE-1");
        type(b, "");
        refused("");
        // The positive choice opens ScanActivity instead of the text dialog.
        tapQRCode(b, DialogInterface.BUTTON_POSITIVE);
        ScanActivity scan = Host.await(ScanActivity.class, 1000);
        Host.pump(100);
        // The private camera field is read to learn the preview size the frame must match.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is drawn at exactly the preview size, so there is one matrix cell per luma
        // pixel.
        BitMatrix qr = new QRCodeWriter().encode("CODE-2", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 preview frame has width × height luma bytes plus half as many chroma bytes; a
        // 4×2 preview needs 8 + 4 = 12 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is filled: i % width is the column and i / width the row, with dark
        // cells as 0 and light cells as 255. The chroma bytes stay 0.
        for (int i = 0; i < size.width * size.height; i++)
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        // Delivers the frame to the scanner's preview callback as if the camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame);
        Host.await(BillingActivity.class, 1000);
        refused("CODE-2");
        // The upload from the scanned code carries paykind "2".
        assertEquals("2", Server.contract.get("paykind").getAsString());
    }

    /** Job 31: no Google session opens TokenKitActivity; nobody signs in and it gives up to MainActivity. */
    @Test
    public void signInGivesUp() throws Exception {
        // There is no signIn here, so the daily course leads to TokenKitActivity.
        main().findViewById(R.id.DailyCourseText).performClick();
        Host.await(TokenKitActivity.class, 1000);
        // Each of three rounds checks that TokenKitActivity is still on screen and then sends the
        // app away. After the third, MainActivity returns with no token function pending.
        for (int i = 0; i < 3; i++) {
            assertTrue(Host.screen() instanceof TokenKitActivity);
            Host.away();
            Host.pump(100);
        }
        Host.await(MainActivity.class, 1000);
        assertNull(GoogleToken.getTokenFunction());
    }

    /** Job 32 unpaid: the server's last order and the Play re-check run to their end and change nothing. */
    @Test
    public void recheckChangesNothingWhileUnpaid() throws Exception {
        // MainActivity is opened before signIn here, so only the two explicit calls below act on
        // the signed-in state.
        MainActivity m = main();
        signIn();
        m.getLastBilling_Contract();
        m.getLatestGoogleToken();
        // Once the token request has finished, the extra pump lets any follow-up work end before
        // the asserts check that nothing was stored or uploaded.
        until(() -> GoogleToken.getTokenFunction() == null);
        Host.pump(500);
        assertEquals("", config().getPurchases_subscriptions());
        assertEquals("", config().getProduct_token());
        assertNull(Server.contract);
    }

    /** Job 32 paid (a purchase this test makes as Play would): it and the re-check are recorded and uploaded, refused. */
    @Test
    public void paidPurchaseIsRecordedAndRefused() throws Exception {
        signIn();
        BillingActivity b = billing();
        // The six-unit button starts the purchase; the purchase is then built and reported to
        // onPurchasesUpdated directly with OK.
        b.findViewById(R.id.buySix).performClick();
        long now = System.currentTimeMillis();
        // The token and order id include the current time; the token lets the local server match
        // the purchase and answer with a paid period.
        Purchase p = ReflectionHelpers.callConstructor(Purchase.class, from(String.class, "com.dalrito.mesoda.course.6"),
                from(String.class, "token-" + now), from(long.class, now), from(String.class, "GPA." + now), from(String.class, b.getPackageName()));
        BillingClient.owned.add(p);
        b.onPurchasesUpdated(ReflectionHelpers.callConstructor(BillingResult.class,
                from(int.class, BillingClient.BillingResponseCode.OK), from(String.class, "")), Collections.singletonList(p));
        until(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        // The purchase is stored in SODABillingDB, its token in Config, contract time "6", and its
        // order id uploaded as orderid.
        assertEquals(p.getOrderId(), new SODABillingDB(b).getSignatureData("").getOrderId());
        assertEquals(p.getPurchaseToken(), config().getProduct_token());
        assertEquals("6", config().getContract_time());
        assertEquals(p.getOrderId(), Server.contract.get("orderid").getAsString());
        b.findViewById(R.id.billingBack).performClick();
        MainActivity m = Host.await(MainActivity.class, 1000);
        // Clearing the contract makes the wait below depend on a new upload from the re-check.
        Server.contract = null;
        m.getLastBilling_Contract();
        m.getLatestGoogleToken();
        until(() -> Server.contract != null);
        // The re-check stores the subscriptions it found, including this order.
        assertTrue(config().getPurchases_subscriptions().contains(p.getOrderId()));
    }

    /** A period starting on the last day of a year is uploaded with that year. */
    @Test
    public void renewalDatesKeepTheirYear() throws Exception {
        // ApiConnection is initialised with the application before the service makes its upload.
        ApiConnection.init(RuntimeEnvironment.getApplication());
        // The service is built and created through Robolectric without starting it, and
        // UpdateOrder is called on it directly.
        CheckGooglePurchaseService s = Robolectric.buildService(CheckGooglePurchaseService.class).create().get();
        long start = 1735646400000L; // 2024-12-31 12:00 UTC
        s.UpdateOrder(new JSONObject(period(start, "GPA.1")));
        until(() -> Server.contract != null);
        // Only the first ten characters of startday, the date part, are compared.
        assertEquals("2024-12-31", Server.contract.get("startday").getAsString().substring(0, 10));
    }
}
