/*
 * The Android host's part for runs and tests under Robolectric, which records what the app asks of
 * Android but does not do it: starting and stopping services, granting the permissions asked for,
 * opening the screens the app starts, returning to the screen below one that finishes, and what
 * WebView does with a page. With shots set, each screen that opens is also drawn to a PNG there.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.soda40.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Host {
    public static File shots;
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private static long realStart, clockStart;

    private Host() {
    }

    /** A fresh process: the server and board stand-ins up, settings unread, media playable. */
    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Server.start(Uri.parse(app.getString(R.string.api_url)).getPort());
        Board.install();
        realStart = System.currentTimeMillis();
        clockStart = SystemClock.uptimeMillis();
        screens.clear();
        services.clear();
        MRAActivity.FirstOpen = 0;
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        Variable.FirstOpenApp = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
    }

    /** Opens a screen as the launcher or another app would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        if (!screens.isEmpty()) screens.peek().pause();
        screens.push(screen);
        screen.setup();
        System.out.println("screen: " + type.getSimpleName());
        if (shots != null) shot(screen.get(), type.getSimpleName());
        ActivityController<? extends Activity> below = screens.size() > 1 ? screens.toArray(new ActivityController[0])[1] : null;
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        return screen.get();
    }

    /** The user leaves for another app (home, a browser) and comes back to the screen in front. */
    public static void away() {
        screens.peek().pause().stop().saveInstanceState(new Bundle()).restart().resume();
    }

    /** The screen in front. */
    public static Activity screen() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * Plays the host for ms milliseconds; returns the screen in front then. The app's clock runs no
     * faster than real time, so the app's own threads keep pace with it as on a device.
     */
    public static Activity pump(long ms) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        long begin = System.currentTimeMillis();
        for (long t = 0; t < ms; t += 50) {
            long now = System.currentTimeMillis();
            long ahead = Math.max(t - (now - begin), SystemClock.uptimeMillis() - clockStart - (now - realStart));
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Intent intent;
            while ((intent = shadow.getNextStoppedService()) != null) {
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
            while ((intent = shadow.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<?> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(serviceClass(name), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.PermissionsRequest asked = screen() == null ? null : shadowOf(screen()).getLastRequestedPermission();
            if (asked != null && answered.add(asked)) {
                shadow.grantPermissions(asked.requestedPermissions);
                screen().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            while ((intent = shadow.getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    System.out.println("intent: " + intent);
                    continue;
                }
                open(activityClass(intent.getComponent().getClassName()), intent);
            }
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                Activity done = screens.pop().pause().stop().destroy().get();
                if (screens.isEmpty()) continue;
                screens.peek().restart();
                Intent result = shadowOf(done).getResultIntent(); // for the screen that started it
                if (result != null) shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result);
                screens.peek().resume();
            }
        }
        return screen();
    }

    /** Pumps until a screen of the type is in front, for at most ms milliseconds. */
    public static <T extends Activity> T await(Class<T> type, long ms) {
        for (long t = 0; t < ms && !type.isInstance(screen()); t += 100) pump(100);
        if (!type.isInstance(screen())) throw new AssertionError("no " + type.getSimpleName() + ", but " + screen());
        return type.cast(screen());
    }

    /** What WebView does with the page it was told to load: fetches it and tells the client. */
    public static String load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        return page;
    }

    /** A tap on a link of the page: the client may take it, else WebView goes there. */
    public static void follow(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
            client.onPageFinished(web, url);
        }
    }

    /** The user submits the page's form (fields "name=value&..."): WebView posts it and follows a redirect. */
    public static String submit(WebView web, String fields) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(fields.getBytes("UTF-8"));
        String to = c.getHeaderField("Location");
        if (to != null) {
            follow(web, to);
            return to;
        }
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return page;
    }

    /** A tap on a link the server answers with a file: unless the client takes it, WebView hands it to the download listener. */
    public static void download(WebView web, String url) throws Exception {
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) return;
        URLConnection c = new URL(url).openConnection();
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", c.getHeaderField("Content-Disposition"), c.getContentType(), c.getContentLengthLong());
    }

    static void shot(Activity activity, String name) {
        pump(0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shots.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(shots, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
