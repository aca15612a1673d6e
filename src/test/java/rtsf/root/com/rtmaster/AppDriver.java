package rtsf.root.com.rtmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import com.igexin.sdk.GTIntentService;
import rtsf.root.com.rtmaster.service.DemoIntentService;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * Runs the app as a user would under Robolectric: starts the server stand-in behind the HTTP proxy
 * setting, follows the activities and services the app starts, hands results back to their
 * callers, answers permission requests as granted, and finds, taps and fills views on the
 * topmost window. Used by the start command (StartApp) and the job tests.
 */
public class AppDriver {
    public final AppServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps (dialer, camera, gallery, browser...) in the order they were started. */
    public final List<Intent> outside = new ArrayList<>();
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final List<Screen> stack = new ArrayList<>();
    private final List<Screen> pending = new ArrayList<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity caller;
        Intent request;
        int requestCode;
        boolean paused;
        ShadowActivity.PermissionsRequest answered;
    }

    public AppDriver() {
        server = AppServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The device's camera app, and its storage with the public folders inside as on a device, at a path
        // that reads the same from "/" (a device's working directory) and from this JVM's working directory.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Path cwd = Paths.get("").toAbsolutePath();
        Path storage = Paths.get("/" + "../".repeat(cwd.getNameCount()) + cwd.resolve("target/sdcard").toString().substring(1));
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // FileProvider keeps the folders of the first app it served; each run here has folders of its own.
        try {
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isDestroyed()) {
                if (!s.paused) {
                    s.controller.pause();
                }
                s.controller.stop().destroy();
            }
        }
        stack.clear();
        executor.shutdownNow();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts an activity of the app as the launcher would, and waits until it settles. */
    public Activity start(Class<? extends Activity> cls) {
        open(new Intent(app, cls), null, -1);
        settle();
        return top();
    }

    /** Starts the app and logs in as a user does: consent, overlay permission, then the login form. */
    public void login(String mobile, String password) {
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
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpPostClient.requestURL + path).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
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
        for (int i = 0; i < 3000 && (quiet < 3 || waited < atLeastMillis); i++) {
            run(10);
            draw();
            waited += 10;
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
            boolean moved = follow();
            if (busy) {
                sleep(5);
            }
            quiet = busy || moved ? 0 : quiet + 1;
        }
    }

    /** Draws the windows that changed and are laid out, as the platform does each frame: pagers and scrollers move on while drawn. */
    private void draw() {
        Canvas frame = null;
        for (View root : windows()) {
            if (root.isDirty() && !root.isLayoutRequested()) {
                if (frame == null) {
                    frame = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                            app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
                }
                root.draw(frame);
            }
        }
    }

    /** Runs the main looper's tasks due in the next millis; each takes a moment, as on a device, so one that posts itself again runs later. */
    private static void run(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next = main.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end; next = main.getNextScheduledTaskTime()) {
            main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** Lets the given time pass on the app's clock. */
    public void wait(int seconds) {
        settle(seconds * 1000L);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean follow() {
        boolean moved = false;
        ShadowApplication shadowApp = shadowOf(app);
        List<Intent> forResult = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        while ((r = shadowApp.getNextStartedActivityForResult()) != null) {
            forResult.add(r.intent);
            handleStart(r.intent, r.requestCode);
            moved = true;
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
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
            if (p != null && p != s.answered) {
                s.answered = p;
                shadowApp.grantPermissions(p.requestedPermissions);
                int[] results = new int[p.requestedPermissions.length];
                s.activity.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
                moved = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.isFinishing()) {
                finish(stack.remove(i));
                moved = true;
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.paused && !top.activity.isFinishing()) {
                top.controller.resume();
                top.paused = false;
            }
        }
        return moved;
    }

    private void handleStart(Intent intent, int requestCode) {
        Activity caller = top();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
            open(intent, caller, requestCode);
            return;
        }
        String action = intent.getAction();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action) && caller != null) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            Intent data = new Intent();
            data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
            data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
            return;
        }
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
            ShadowSettings.setCanDrawOverlays(true);
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
            }
            outside.add(intent);
            return;
        }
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
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            if (!stack.isEmpty()) {
                Screen below = stack.get(stack.size() - 1);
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
            s.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(Screen s) {
        int code = shadowOf(s.activity).getResultCode();
        Intent data = shadowOf(s.activity).getResultIntent();
        View decor = s.activity.getWindow().peekDecorView();
        IBinder windowToken = decor == null ? null : decor.getWindowToken();
        if (!s.activity.isDestroyed()) {
            if (!s.paused) {
                s.controller.pause();
            }
            s.controller.stop().destroy();
        }
        // As the platform does, the popups an activity leaves open go with it.
        if (windowToken != null) {
            WindowManagerGlobal.getInstance().closeAll(windowToken, s.activity.getClass().getName(), "Activity");
        }
        if (s.requestCode >= 0 && s.caller != null && !s.caller.isFinishing()) {
            shadowOf(s.caller).receiveResult(s.request, code, data);
        }
    }

    private void runService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers a message through the push stand-in, as the push cloud would. */
    public void push(String payload) {
        app.startService(new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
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
        Screen p = pending.remove(0);
        Intent data = new Intent();
        try {
            Uri out = p.request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x4E, 0xB1, 0xEC));
            if (out != null) {
                try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                data.setData(out);
            } else {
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
        List<View> shown = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        // The platform keeps an activity's own window under its dialogs, and those under popups and alerts.
        shown.sort((a, b) -> Integer.compare(type(a), type(b)));
        return shown;
    }

    private static int type(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    /** A view on the topmost window that has it, by id name or by its shown text. */
    public View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? byId(roots.get(i), id, true) : null;
            if (v == null && id != 0) {
                v = byId(roots.get(i), id, false);
            }
            if (v == null) {
                v = byText(roots.get(i), idOrText);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A shown view with the id, first one the screen shows now (not a pager's page beside it). */
    private static View byId(View v, int id, boolean onScreen) {
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byId(((ViewGroup) v).getChildAt(i), id, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View byText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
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
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        View pressed = target.isClickable() ? target : v;
        // A finger keeps the view pressed while its click runs.
        pressed.setPressed(true);
        pressed.performClick();
        pressed.setPressed(false);
        settle();
    }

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
        int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
        int index = position + headers;
        if (index > list.getLastVisiblePosition()) {
            // the user scrolls the row into view first
            list.setSelection(index);
            settle();
        }
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        list.performItemClick(row, index, list.getItemIdAtPosition(index));
        settle();
    }

    /** Drags a finger over a view by dy pixels (down to pull a list to refresh, up to scroll it). */
    public void swipe(String idOrText, int dy) {
        View v = need(idOrText);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + (dy > 0 ? 1 : 4) * v.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        // until the list has sprung back
        settle(2000);
    }

    public void back() {
        top().onBackPressed();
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
            String title = type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? activityOf(root)
                    : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "对话框"
                    : type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "弹出框" : "系统提示";
            sb.append("== ").append(title).append(" ==\n");
            describe(root, sb);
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
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof CompoundButton) {
            CompoundButton c = (CompoundButton) v;
            sb.append(c.isChecked() ? "[x] " : "[ ] ").append(c.getText()).append(label(name)).append('\n');
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            sb.append("[输入").append(label(name)).append("] ")
                    .append(e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")").append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            boolean button = v instanceof Button || v.isClickable() || (v.getParent() instanceof View && ((View) v.getParent()).isClickable());
            sb.append(button ? "[按钮 " + t.getText() + "]" : t.getText().toString())
                    .append(button ? label(name) : "").append(v.isEnabled() ? "" : " (不可用)").append('\n');
        } else if (v instanceof ImageView && v.isClickable() && name != null) {
            sb.append("[图标").append(label(name)).append("]\n");
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() == null)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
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
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int w = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? width : lp.width > 0 ? lp.width : root.getWidth();
            int h = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? height : lp.height > 0 ? lp.height : root.getHeight();
            w = Math.min(Math.max(w, 1), width);
            h = Math.min(Math.max(h, 1), height);
            int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? lp.x
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width - w - lp.x : (width - w) / 2 + lp.x;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? lp.y
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - h - lp.y : (height - h) / 2 + lp.y;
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
