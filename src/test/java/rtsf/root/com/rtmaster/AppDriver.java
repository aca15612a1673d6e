package rtsf.root.com.rtmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import com.igexin.sdk.GTIntentService;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.service.DemoIntentService;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ActivityCache;

/**
 * Runs the app as a user would under Robolectric: starts the server stand-in behind the HTTP proxy
 * setting, follows the activities and services the app starts, hands results back to their
 * callers, answers permission requests as granted, and finds, taps and fills views on the
 * topmost window. Used by the start command (StartApp) and the tests.
 */
public class AppDriver {
    public final AppServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps (dialer, camera, gallery, browser...) in the order they were started. */
    public final List<Intent> outside = new ArrayList<>();
    /** True once the app ended its process with System.exit (caught here, as the JVM runs on). */
    public boolean exited;
    /**
     * AsyncTasks run on this fixed pool of four threads, so settle can see whether any task is
     * running or queued.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * The activities open now, bottom first. pending holds for-result requests sent to other apps,
     * which answerPicture answers oldest first.
     */
    private final List<Screen> stack = new ArrayList<>();
    private final List<Screen> pending = new ArrayList<>();
    private Canvas frame;

    /**
     * Also used for pending requests, where only caller, request and requestCode are set.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity caller;
        Intent request;
        int requestCode;
        boolean paused;
        boolean stopped;
        ShadowActivity.PermissionsRequest answered;
        final List<Runnable> results = new ArrayList<>();
    }

    public AppDriver() {
        // Port 0 takes any free port; the port chosen goes into the proxy setting below.
        server = AppServer.start(0);
        // a fresh process: no screens left registered by an earlier test
        ActivityCache.removeAll();
        // Must be set before the app opens a connection, so that its HttpURLConnection calls reach
        // the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // AsyncTasks go to the pool above, whose activity settle watches.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The device's camera app, and its storage with the public folders inside as on a device, at a path
        // that reads the same from "/" (a device's working directory) and from this JVM's working directory.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Path cwd = Paths.get("").toAbsolutePath();
        // For example, a working directory /work/app (two names) gives
        // "/../../work/app/target/sdcard", which names the same folder from either place.
        Path storage = Paths.get("/" + "../".repeat(cwd.getNameCount()) + cwd.resolve("target/sdcard").toString().substring(1));
        storage.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // FileProvider keeps the folders of the first app it served; each run here has folders of its own.
        try {
            // sCache is a private static field of FileProvider and is reached by name.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        // Screens are torn down top first. Each one is paused only if it is not already paused,
        // and stopped only if it is not already stopped, because the controller's steps must come
        // in lifecycle order.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isDestroyed()) {
                if (!s.paused) {
                    s.controller.pause();
                }
                (s.stopped ? s.controller : s.controller.stop()).destroy();
            }
        }
        stack.clear();
        // shutdownNow interrupts tasks that are still running.
        executor.shutdownNow();
        server.stop();
        // Cleared so later code in the same JVM does not send its HTTP through a stopped server's
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts an activity of the app as the launcher would, and waits until it settles. */
    public Activity start(Class<? extends Activity> cls) {
        // -1 means the activity was not started for a result.
        open(new Intent(app, cls), null, -1);
        settle();
        return top();
    }

    /** Starts an activity with the intent the app would build for it, and waits until it settles. */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        settle();
        return top();
    }

    /** MenuClick's intent: MenuActivity hosting the given screen. */
    public Intent menu(Class<?> fragment) {
        // The screen name is stored as "key" inside a bundle, and that bundle is itself the "key"
        // extra.
        Bundle bundle = new Bundle();
        bundle.putString("key", fragment.getName());
        return new Intent(app, MenuActivity.class).putExtra("key", bundle);
    }

    /** Starts the app and logs in as a user does: consent, overlay permission, then the login form. */
    public void login(String mobile, String password) {
        // Each tap and type settles. The ids and texts here must match what the screens show.
        start(MainActivity.class);
        tap("agree");
        tap("confirm");
        tap("确定");
        type("login_edit_userName", mobile);
        type("login_edit_password", password);
        tap("login_submit");
    }

    /** Posts a form (names and values in turn) to the app's server as the app does, and returns its reply. */
    public JSONObject post(String path, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // form holds name/value pairs, so an odd length throws. Only the values are
                // URL-encoded.
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpPostClient.requestURL + path).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                // A non-2xx reply makes getInputStream throw, which ends in IllegalStateException.
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** Runs the main looper, the background tasks and the activities they start until all is quiet. */
    public void settle() {
        settle(300);
    }

    public void settle(long atLeastMillis) {
        long waited = 0;
        int quiet = 0;
        // an activity the action finished hands back the result it had then, as on the platform
        follow();
        // Stops after three quiet 10 ms ticks and at least atLeastMillis. It is capped at 3000
        // ticks, 30 s of app time, so a screen that never goes quiet still returns.
        for (int i = 0; i < 3000 && (quiet < 3 || waited < atLeastMillis); i++) {
            step(10);
            drawChanged();
            waited += 10;
            // Running or queued background tasks count as busy, and so does a shown loading popup.
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty() || loading();
            boolean moved = follow();
            if (busy) {
                // A real sleep gives worker threads time to run, since the app's clock only moves
                // in step.
                sleep(5);
            }
            // Any screen change restarts the quiet count.
            quiet = busy || moved ? 0 : quiet + 1;
        }
    }

    /** Whether the app's loading popup is up: a user waits until it goes. */
    private boolean loading() {
        for (View root : windows()) {
            // Activity windows are skipped, so only a loading view in a dialog or popup window
            // counts.
            View v = type(root) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? null : root.findViewById(R.id.loading);
            if (v != null && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper for the given time. Each task takes the clock on 1 ms, so a task that
     * posts itself until its time is up (a Scroller's) ends as it does on a device.
     */
    private static void step(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // Runs tasks that are due now, then those scheduled up to end. A next-task time of 0 is
        // read as nothing scheduled.
        while (!main.isIdle() || main.getNextScheduledTaskTime().toMillis() > 0
                && main.getNextScheduledTaskTime().toMillis() <= end) {
            main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // The clock ends exactly at end even when few tasks ran, so waited in settle matches app
        // time.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** Draws the windows that changed, as a device does each frame: scrolling views (pagers, pull-to-refresh) move on when drawn. */
    private void drawChanged() {
        if (frame == null) {
            frame = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                    app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
        }
        for (View root : windows()) {
            // A root still waiting for layout is left for the looper to lay out first.
            if (root.isDirty() && !root.isLayoutRequested()) {
                // view animations read the frame's time from here
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(frame);
            }
        }
    }

    /** Lets the given time pass on the app's clock. */
    public void wait(int seconds) {
        // This is time on the app's clock. Only settle's short sleeps take real time.
        settle(seconds * 1000L);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so an interrupt is not lost.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Acts on what the app asked of the platform since the last call: activity starts (for-result
     * starts first), service starts, permission requests and finished activities. It then brings
     * the top screen back. Returns whether anything changed.
     */
    private boolean follow() {
        boolean moved = false;
        ShadowApplication shadowApp = shadowOf(app);
        List<Intent> forResult = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        while (true) {
            // Inserting each new start at the same index puts the batch oldest first. The loop
            // repeats because handleStart can lead to further starts.
            int end = started.size();
            while ((r = shadowApp.getNextStartedActivityForResult()) != null) {
                started.add(end, r); // the shadow hands out the latest start first
            }
            if (started.isEmpty()) {
                break;
            }
            r = started.remove(0);
            // Remembered so the same intent, which also shows up among plain starts, is not opened
            // twice.
            forResult.add(r.intent);
            handleStart(r.intent, r.requestCode);
            moved = true;
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // Intent has no equals of its own, so this matches only the very same object.
            if (!forResult.remove(intent)) {
                handleStart(intent, -1);
                moved = true;
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            runService(intent);
            moved = true;
        }
        for (Screen s : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest p = shadowOf(s.activity).getLastRequestedPermission();
            // answered holds the last request handled, so the same request is not answered on
            // every tick.
            if (p != null && p != s.answered) {
                s.answered = p;
                shadowApp.grantPermissions(p.requestedPermissions);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every permission is reported granted.
                int[] results = new int[p.requestedPermissions.length];
                s.activity.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
                moved = true;
            }
        }
        // Walks from the top down so removals do not shift the indexes still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.isFinishing()) {
                finish(stack.remove(i));
                moved = true;
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            // Only the top screen comes back; a stopped one is restarted before it resumes.
            if (top.paused && !top.activity.isFinishing()) {
                if (top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                // As on the platform, results reach an activity as it comes back, before onResume.
                for (Runnable result : top.results) {
                    result.run();
                }
                top.results.clear();
                top.controller.resume();
                top.paused = false;
            }
        }
        return moved;
    }

    private void handleStart(Intent intent, int requestCode) {
        // The caller is the top screen before anything new is pushed.
        Activity caller = top();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Only this app's own activities are opened; anything else is recorded in outside.
        if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
            open(intent, caller, requestCode);
            return;
        }
        String action = intent.getAction();
        // A permission request started as an intent is answered with every permission granted.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action) && caller != null) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            Intent data = new Intent();
            data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
            data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
            // answered once: Activity.requestPermissions both starts this intent and records the request
            for (Screen s : stack) {
                if (s.activity == caller) {
                    s.answered = shadowOf(caller).getLastRequestedPermission();
                }
            }
            return;
        }
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
            ShadowSettings.setCanDrawOverlays(true);
            // requestCode >= 0 means the overlay screen was started for a result.
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
            }
            outside.add(intent);
            return;
        }
        // Another app's screen. If a result is expected, it waits in pending until answerPicture.
        outside.add(intent);
        if (caller != null && requestCode >= 0) {
            Screen p = new Screen();
            p.caller = caller;
            p.request = intent;
            p.requestCode = requestCode;
            pending.add(p);
        }
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        try {
            // An intent that resolves to no activity fails here with a NullPointerException.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            if (!stack.isEmpty()) {
                Screen below = stack.get(stack.size() - 1);
                // The screen below is paused before the new one is created, in platform order.
                if (!below.paused && !below.activity.isFinishing()) {
                    below.controller.pause();
                    below.paused = true;
                }
            }
            Screen s = new Screen();
            s.controller = Robolectric.buildActivity(cls, intent);
            s.activity = s.controller.get();
            s.caller = caller;
            s.request = intent;
            s.requestCode = requestCode;
            stack.add(s);
            // setup runs create, start, postCreate, resume and makes the activity visible.
            s.controller.setup();
            // a full-screen activity stops the one below it; a translucent one (a dialog) only pauses it
            TypedArray theme = s.activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            Screen below = stack.size() > 1 ? stack.get(stack.size() - 2) : null;
            if (below != null && below.paused && !below.stopped && !theme.getBoolean(0, false)) {
                below.controller.stop();
                below.stopped = true;
            }
            theme.recycle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(Screen s) {
        // The result and the window token are read before destroy, which takes the window away.
        int code = shadowOf(s.activity).getResultCode();
        Intent data = shadowOf(s.activity).getResultIntent();
        View decor = s.activity.getWindow().peekDecorView();
        IBinder windowToken = decor == null ? null : decor.getWindowToken();
        if (!s.activity.isDestroyed()) {
            if (!s.paused) {
                s.controller.pause();
            }
            (s.stopped ? s.controller : s.controller.stop()).destroy();
        }
        // As the platform does, the popups an activity leaves open go with it.
        if (windowToken != null) {
            WindowManagerGlobal.getInstance().closeAll(windowToken, s.activity.getClass().getName(), "Activity");
        }
        // A result is sent only for a for-result start whose caller is still alive. A paused
        // caller gets it when it resumes in follow; any other caller gets it now.
        if (s.requestCode >= 0 && s.caller != null && !s.caller.isFinishing()) {
            Runnable result = () -> shadowOf(s.caller).receiveResult(s.request, code, data);
            for (Screen c : stack) {
                if (c.activity == s.caller && c.paused) {
                    c.results.add(result);
                    return;
                }
            }
            result.run();
        }
    }

    private void runService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and startId 1. For an IntentService, onStartCommand hands the intent to its
            // own worker looper.
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            // mServiceLooper is a hidden IntentService field read by name.
            if (service instanceof IntentService) {
                // waits for its worker thread; what it posted to the main thread runs in settle()
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers a message through the push stand-in, as the push cloud would. */
    public void push(String payload) {
        // The started service is recorded by the shadow and run by follow inside settle.
        app.startService(new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        settle();
    }

    /** Taps the shown notification with this title, as in the notification shade. */
    public void notification(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                // Auto-cancel notifications are removed on tap, as the shade does.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        throw new AssertionError("no notification '" + title + "':\n" + describe());
    }

    /** Gives the platform a last known GPS fix, as the device's receiver would. */
    public void location(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        settle();
    }

    /** The last intent for another app, or null. */
    public Intent lastOutside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /**
     * Answers the oldest pending camera, gallery or crop request as the other app would: a
     * picture is written where the request asks for one (or handed back as data), then the result
     * goes back to the caller.
     */
    public void answerPicture() {
        // The oldest pending request is answered first. This throws IndexOutOfBoundsException when
        // none is pending.
        Screen p = pending.remove(0);
        Intent data = new Intent();
        try {
            Uri out = p.request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x4E, 0xB1, 0xEC));
            // With EXTRA_OUTPUT the picture goes to that Uri, as a camera writes it. Otherwise a
            // file Uri comes back as the data, as a picker returns it.
            if (out != null) {
                try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                data.setData(out);
            } else {
                // nanoTime keeps each picked file name distinct.
                File file = new File(app.getExternalCacheDir(), "picked" + System.nanoTime() + ".jpg");
                try (OutputStream os = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                data.setData(Uri.fromFile(file));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(p.caller).receiveResult(p.request, Activity.RESULT_OK, data);
        settle();
    }

    /** The root views of the windows shown now, bottom first. */
    public List<View> windows() {
        // Covers every window WindowManagerGlobal holds: activities, dialogs, popups and alerts.
        // The sort is stable, so windows of the same type keep their order.
        List<View> shown = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && !covered(v)) {
                shown.add(v);
            }
        }
        // The platform keeps an activity's own window under its dialogs, and those under popups and alerts.
        shown.sort((a, b) -> Integer.compare(type(a), type(b)));
        return shown;
    }

    /** Whether a window belongs to an activity that another full-screen one covers (stopped): the platform hides those. */
    private boolean covered(View root) {
        IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (Screen s : stack) {
            View decor = s.activity.getWindow().peekDecorView();
            // A window matches a stopped screen if it is the screen's decor, is attached to the
            // decor's token, or is attached to the activity token.
            if (s.stopped && decor != null && (root == decor || token == decor.getWindowToken() || token == s.activity.getActivityToken())) {
                return true;
            }
        }
        return false;
    }

    private static int type(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    /** A view on the topmost window that has it, by id name or by its shown text. */
    public View find(String idOrText) {
        // Gives 0 when no id has that name; then only the text searches can match.
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        List<View> roots = windows();
        // Topmost window first. Within each window the order is: id on screen, text on screen, id
        // anywhere shown, text anywhere shown.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = search(roots.get(i), id, null, true);
            v = v != null ? v : search(roots.get(i), 0, idOrText, true);
            v = v != null ? v : search(roots.get(i), id, null, false);
            v = v != null ? v : search(roots.get(i), 0, idOrText, false);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The first shown view with the id (when not 0) or showing the text (a pattern when it starts
     * with "^"); onScreen asks for one the screen shows now, not a pager's page beside it.
     */
    private static View search(View v, int id, String text, boolean onScreen) {
        // getGlobalVisibleRect is false when no part of the view is on screen, such as a pager's
        // neighbouring page.
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // A non-zero id decides alone. Text is compared with shown(), so an empty field matches
        // its hint as "(hint)".
        if (id != 0 ? v.getId() == id : text != null && v instanceof TextView
                && (text.startsWith("^") ? shown((TextView) v).matches(text) : text.equals(shown((TextView) v)))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), id, text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new AssertionError("no view '" + idOrText + "' on the screen:\n" + describe());
        }
        return v;
    }

    /** Taps a view, or the nearest tappable view around a shown text. */
    public void tap(String idOrText) {
        View v = need(idOrText);
        View target = v;
        // Climbs to the nearest clickable ancestor, for example from a label to its row.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // If no ancestor is clickable, the found view itself gets the click.
        View pressed = target.isClickable() ? target : v;
        // A finger keeps the view pressed while its click runs.
        pressed.setPressed(true);
        pressed.performClick();
        pressed.setPressed(false);
        settle();
    }

    /** Picks a day ("yyyy-M-d") on the calendar the screen shows: turns its month with "<" or ">", then taps the day. */
    public void day(String date) {
        String[] d = date.split("-");
        // Months counted from year 0: 2020-3 gives 2020×12+3 = 24243.
        int want = Integer.parseInt(d[0]) * 12 + Integer.parseInt(d[1]);
        // At most 1200 turns, which is a hundred years.
        for (int i = 0; i < 1200; i++) {
            String[] shown = text("^\\d+年\\d+月$").split("[年月]");
            int month = Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]);
            if (month == want) {
                break;
            }
            tap(month > want ? "<" : ">");
        }
        tap(String.valueOf(Integer.parseInt(d[2])));
    }

    /** Taps the icon at the right end of an input (clear, show password) as a finger would. */
    public void icon(String id) {
        View v = need(id);
        // One pixel inside the right padding, which lies within InforMationEditText's icon hit
        // area.
        float x = v.getWidth() - v.getPaddingRight() - 1, y = v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags a wheel (it shows five rows) by a number of rows as a finger would; positive brings later rows up. */
    public void drag(String id, int rows) {
        View v = need(id);
        // A wheel shows five rows, so a 500px-tall wheel has 100px rows.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, row = v.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(rows); i++) {
            // Positive rows move the finger up one row at a time, 50 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50L, MotionEvent.ACTION_MOVE, x, y - Integer.signum(rows) * i * row, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + Math.abs(rows) * 50L, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        settle();
    }

    /** Drags a finger down across a view from its top, as a user pulls a list to refresh it. */
    public void pull(String idOrText) {
        View v = need(idOrText);
        // a user first brings the list back to its top
        if (v instanceof AbsListView) {
            ((AbsListView) v).setSelection(0);
        } else {
            v.scrollTo(0, 0);
        }
        settle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float dp = v.getResources().getDisplayMetrics().density;
        float x = at[0] + v.getWidth() / 2f;
        // The drag starts 10dp below the list's top and moves 30dp per step, 300dp in all. The
        // finger lifts at 220 ms.
        float y = at[1] + 10 * dp;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30 * dp, 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 300 * dp, 0));
        // what animates after letting go moves on as frames are drawn
        View root = v.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            // Each frame is stamped with the current time, so the release animation moves on as it
            // is drawn.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            step(16);
        }
        settle();
    }

    /**
     * setText fires text watchers as typing would, but sends no key events.
     */
    public void type(String id, String text) {
        ((TextView) need(id)).setText(text);
        settle();
    }

    public String text(String id) {
        return ((TextView) need(id)).getText().toString();
    }

    /** Taps the row at a position of a list (positions count the list's own rows only). */
    public void item(String listId, int position) {
        AdapterView<?> list = (AdapterView<?>) need(listId);
        // Header rows shift adapter positions: with one header, position 0 is index 1.
        int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
        int index = position + headers;
        // getChildAt counts only the visible rows, hence the offset by the first visible position.
        if (list.getChildAt(index - list.getFirstVisiblePosition()) == null) {
            // a user scrolls the row into view first
            list.setSelection(index);
            settle();
        }
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        list.performItemClick(row, index, list.getItemIdAtPosition(index));
        settle();
    }

    /** Scrolls a list or a scroll view to its end. */
    public void scroll(String id) {
        View v = need(id);
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            // At most 100 half-height scrolls, stopping once the last row is visible.
            for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(list.getHeight() / 2);
            }
        } else {
            // Assumes a single-child scroll view. ScrollView clamps the scroll at its end.
            v.scrollBy(0, ((ViewGroup) v).getChildAt(0).getHeight());
        }
        settle();
    }

    /** Drags a finger over a view by dy dp (down to pull a list to refresh, up to scroll it). */
    public void swipe(String idOrText, int dyDp) {
        View v = need(idOrText);
        float dy = dyDp * v.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        // Downward drags start at 1/5 of the height and upward ones at 4/5, so the finger stays
        // inside the view.
        float y = at[1] + (dy > 0 ? 1 : 4) * v.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 30, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        // until the list has sprung back
        settle(2000);
    }

    /** Presses Back as the platform delivers it, a key down and up on the top activity. */
    public void back() {
        // the home screen's second Back ends the process (System.exit): here it is caught and told by exited
        SecurityManager before = System.getSecurityManager();
        // Every other check is allowed; only exiting the process is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            // System.exit from the Back handling lands here as the SecurityException thrown above.
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        settle();
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the shown windows hold, bottom window first: texts, inputs and buttons. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (View root : windows()) {
            int type = type(root);
            // Labels by window type: an activity window gets the activity name, an application
            // window is a dialog, another app window is a popup, and a system window is an alert.
            String title = type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? activityOf(root)
                    : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "对话框"
                    : type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "弹出框" : "系统提示";
            sb.append("== ").append(title).append(" ==\n");
            describe(root, sb);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            sb.append("== 通知: ").append(extras.getString(Notification.EXTRA_TITLE)).append(" | ")
                    .append(extras.getCharSequence(Notification.EXTRA_TEXT)).append(" ==\n");
        }
        if (exited) {
            sb.append("== 进程已退出 ==\n");
        }
        String toast = toast();
        if (toast != null) {
            sb.append("== 提示: ").append(toast).append(" ==\n");
        }
        return sb.toString();
    }

    private String activityOf(View root) {
        for (Screen s : stack) {
            if (s.activity.getWindow().peekDecorView() == root) {
                return s.activity.getClass().getSimpleName();
            }
        }
        return "窗口";
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package (0x7f) get a name shown; framework ids are
        // left out.
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof CompoundButton) {
            CompoundButton c = (CompoundButton) v;
            sb.append(c.isChecked() ? "[x] " : "[ ] ").append(c.getText()).append(label(name)).append('\n');
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            sb.append("[输入").append(label(name)).append("] ")
                    .append(e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")").append('\n');
        } else if (v instanceof TextView && shown((TextView) v).length() > 0) {
            TextView t = (TextView) v;
            boolean button = v instanceof Button || v.isClickable() || (v.getParent() instanceof View && ((View) v.getParent()).isClickable());
            sb.append(button ? "[按钮 " + shown(t) + "]" : shown(t))
                    .append(button ? label(name) : "").append(v.isEnabled() ? "" : " (不可用)").append('\n');
        } else if (v instanceof ImageView && v.isClickable() && name != null) {
            sb.append("[图标").append(label(name)).append("]\n");
        }
        // An AdapterView with no adapter is skipped; otherwise its children are the rows it shows.
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() == null)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
    }

    /** The text of a view, or its hint in brackets while it is empty. */
    private static String shown(TextView t) {
        // The same form that search matches, so a text seen in describe can be passed to find or
        // tap.
        return t.getText().length() > 0 || t.getHint() == null ? t.getText().toString() : "(" + t.getHint() + ")";
    }

    private static String label(String name) {
        return name == null ? "" : " #" + name;
    }

    /** Draws the shown windows into a PNG, each at its place, dimming behind a dialog as the platform does. */
    public void snapshot(File file) {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // The dim is drawn over everything already drawn, meaning the windows below this one.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // WRAP_CONTENT is negative, so it falls back to the root's own size. The result is
            // kept between 1px and the screen size.
            int w = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? width : lp.width > 0 ? lp.width : root.getWidth();
            int h = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? height : lp.height > 0 ? lp.height : root.getHeight();
            w = Math.min(Math.max(w, 1), width);
            h = Math.min(Math.max(h, 1), height);
            int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
            // For example, a centred 800px window on a 1080px screen with x 0 starts at 140.
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? lp.x
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width - w - lp.x : (width - w) / 2 + lp.x;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? lp.y
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - h - lp.y : (height - h) / 2 + lp.y;
            // The real root is measured and laid out again at this size.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
