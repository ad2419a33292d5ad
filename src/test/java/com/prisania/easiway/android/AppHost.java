package com.prisania.easiway.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestClient;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CommonAPI.config.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/**
 * Plays Android's and the device's part for the app under Robolectric: a fresh process with a
 * SIM number and a location fix, the stub server on a free port, the activities the app starts
 * (with their results handed back), the app's server calls and its delayed work. Screens of other
 * apps (dialer, camera, card scanner, ...) are only recorded; a test answers them.
 */
public class AppHost {

    /** An activity this host runs, and who started it. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Entry parent;
        Intent intent;
        int requestCode;
        boolean resumed;

        Activity activity() {
            return controller.get();
        }
    }

    /** A screen of another app the app asked for, waiting for a test to answer it. */
    public static class External {
        public final Intent intent;
        final Entry parent;
        final int requestCode;

        External(Intent intent, Entry parent, int requestCode) {
            this.intent = intent;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    /** The device's media store: it answers a file scan with a content URI, as the camera is handed one. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
    }

    public final StubServer server;
    public final Application app;
    private final List<Entry> stack = new ArrayList<>();
    public final List<External> external = new ArrayList<>();

    public AppHost() {
        this(new StubServer());
    }

    public AppHost(StubServer server) {
        if (System.getProperty("applog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        this.server = server;
        server.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // a new process: the app's singletons start empty
        reset(EasiwayRestUsage.class, "instance");
        reset(SharePreferencesUsage.class, "instance");
        countCalls();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's shared storage, where the app keeps the photos it uploads
        new File("/sdcard").mkdirs();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setLine1Number("91234567");
        shadowOf(tm).setSimCountryIso("hk");
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3080);
        here.setLongitude(113.9185);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void reset(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's end: its screens close (stopping their polling), then the server. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.resumed) {
                e.controller.pause();
            }
            e.controller.stop().destroy();
        }
        stack.clear();
        // the closed screens' polling threads end now rather than after their sleep
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.prisania.")) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
        server.stop();
    }

    /** Starts a program at its launcher activity, as the launcher does, and lets it run. */
    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app, cls).setAction(Intent.ACTION_MAIN));
    }

    /** Starts the screen an intent names or resolves to, as a link or the launcher does. */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        launch(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) {
            throw new AssertionError("on " + (a == null ? "no screen" : a.getClass().getName())
                    + ", expected " + cls.getName() + "; screen shows " + texts());
        }
        return (T) a;
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) {
            list.add(e.activity());
        }
        return list;
    }

    public View view(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id)
                    + " on " + top().getClass().getSimpleName() + "; screen shows " + texts());
        }
        return v;
    }

    public void click(int id) {
        View v = view(id);
        if (!v.isEnabled() || !v.isShown()) {
            throw new AssertionError(app.getResources().getResourceEntryName(id) + " can't be clicked now; screen shows " + texts());
        }
        v.performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Hands the top screen a new intent, as a start into a screen already running does: paused, new intent, resumed. */
    public void newIntent(Intent intent) {
        Entry e = stack.get(stack.size() - 1);
        e.controller.pause().newIntent(intent).resume();
        settle();
    }

    /** Clicks the view of the top screen that shows this text. */
    public void clickText(String text) {
        View v = find(top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + "; screen shows " + texts());
        }
        // a label passes its touch on to the row or button around it
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Taps a row of a list (or grid): the row's own click, else the list's item click. */
    public void clickItem(int listId, int position) {
        AbsListView list = (AbsListView) view(listId);
        View row = list.getAdapter().getView(position, null, list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        settle();
    }

    /** Pulls a list down: the widget's gesture and animation end in its listener's onRefresh. */
    public void pull(int id) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(view(id))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The popup the top screen shows (CommonActivity keeps one at a time), or null. */
    public View popup() {
        return popup(top());
    }

    /** The popup a screen shows, or null. */
    public static View popup(Activity a) {
        if (!(a instanceof CommonActivity)) {
            return null;
        }
        try {
            Field f = CommonActivity.class.getDeclaredField("popupWindow");
            f.setAccessible(true);
            PopupWindow p = (PopupWindow) f.get(a);
            return p != null && p.isShowing() ? p.getContentView() : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String popupText(int id) {
        View p = popup();
        if (p == null) {
            throw new AssertionError("no popup on " + top().getClass().getSimpleName() + "; screen shows " + texts());
        }
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    public void clickPopup(int id) {
        popup().findViewById(id).performClick();
        settle();
    }

    /** Hands on, as the push service does, the messages the server sent to this device. */
    public void deliverPushes() {
        for (String message : server.takePushMessages(PushManager.channelId())) {
            PushManager.deliverMessage(app, message);
        }
        settle();
    }

    /** The last screen of another app that the app asked for. */
    public External lastExternal() {
        return external.isEmpty() ? null : external.get(external.size() - 1);
    }

    /** Answers a screen of another app with a result, as that app would. */
    public void answer(External ext, int resultCode, Intent data) {
        external.remove(ext);
        if (ext.requestCode >= 0 && stack.contains(ext.parent)) {
            shadowOf(ext.parent.activity()).receiveResult(ext.intent, resultCode, data);
        }
        settle();
    }

    /** Runs the app until it waits for the user: started screens, results, server calls, delayed work. */
    public void settle() {
        // delayed work due within 3.5 s runs (a splash, a short timer); a cursor's blink or a
        // spinner goes on for ever, so the clock moves no further
        long deadline = SystemClock.uptimeMillis() + 3500;
        int quiet = 0;
        for (int round = 0; round < 4000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = followStarts() | reapFinished();
            if (busy || backgroundBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
                sleep();
                continue;
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (++quiet < 3) {
                sleep();
                continue;
            }
            if (next > 0 && next <= deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(next - SystemClock.uptimeMillis(), 0)));
                continue;
            }
            return;
        }
        throw new AssertionError("the app did not settle on " + activities() + " network busy " + backgroundBusy());
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The app's server calls in flight, counted as its HTTP client hands them to its threads. */
    private static final AtomicInteger calls = new AtomicInteger();

    private static void countCalls() {
        try {
            Field f = EasiwayRestClient.class.getDeclaredField("client");
            f.setAccessible(true);
            ((AsyncHttpClient) f.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>()) {
                @Override
                public void execute(final Runnable call) {
                    calls.incrementAndGet();
                    super.execute(() -> {
                        try {
                            call.run();
                        } finally {
                            calls.decrementAndGet();
                        }
                    });
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Server calls in flight, their answers being parsed, or an AsyncTask (a photo download) running. */
    private static boolean backgroundBusy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (calls.get() > 0 || tasks.getTaskCount() != tasks.getCompletedTaskCount()) {
            return true;
        }
        // a JSON answer is parsed on a thread of its own (not yet running while its stack is
        // empty) before it is posted to the main looper
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.loopj.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean followStarts() {
        boolean any = false;
        IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            launch(started.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
            any = true;
        }
        return any;
    }

    private void launch(Intent intent, Entry parent, int requestCode) {
        ComponentName cn = intent.getComponent();
        // the card scanner is the device camera's part, like the dialer or the gallery
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())
                || cn.getClassName().startsWith("io.card.")) {
            external.add(new External(intent, parent, requestCode));
            return;
        }
        Class<? extends Activity> cls = activityClass(cn);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean found = false;
            for (Entry e : stack) {
                found |= e.activity().getClass() == cls;
                if (found) {
                    e.activity().finish();
                }
            }
            reapFinished();
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        Entry e = new Entry();
        e.parent = parent;
        e.intent = intent;
        e.requestCode = requestCode;
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        e.resumed = true;
        stack.add(e);
        if (top != null) {
            top.controller.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(ComponentName cn) {
        try {
            String name = cn.getClassName();
            try {
                return (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException alias) {
                return (Class<? extends Activity>) Class.forName(
                        app.getPackageManager().getActivityInfo(cn, 0).targetActivity);
            }
        } catch (Exception e) {
            throw new AssertionError("cannot start " + cn, e);
        }
    }

    private boolean reapFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            any = true;
            stack.remove(i);
            if (e.resumed) {
                e.controller.pause();
            }
            e.controller.stop().destroy();
            if (e.requestCode >= 0 && e.parent != null && stack.contains(e.parent)) {
                shadowOf(e.parent.activity()).receiveResult(e.intent,
                        shadowOf(e.activity()).getResultCode(), shadowOf(e.activity()).getResultIntent());
            }
        }
        if (any && !stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (!top.resumed) {
                top.controller.restart().resume();
                top.resumed = true;
            }
        }
        return any;
    }

    /** The texts the top screen and its popup show, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        View p = popup();
        if (p != null) {
            collect(p, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the top screen, with its popup, as a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        View p = popup();
        if (p != null) {
            p.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            p.layout(0, 0, p.getMeasuredWidth(), p.getMeasuredHeight());
            canvas.translate((root.getWidth() - p.getWidth()) / 2f, (root.getHeight() - p.getHeight()) / 2f);
            p.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
