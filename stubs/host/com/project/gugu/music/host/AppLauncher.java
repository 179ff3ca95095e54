/*
 * The start: runs the stand-in server, then the app's launcher activity (MAIN/LAUNCHER in the manifest)
 * inside Robolectric, and does the host's part: grants the overlay and storage permissions a user would
 * grant, binds the player service when the app binds it, follows the activities the app starts (a task
 * that the app moves to the back leaves the screen, as with home), shows dialogs and overlay windows, and
 * is the phone's keys, screen, headset, notification and storage (-Dlauncher.device=DIR keeps the storage,
 * the sdcard's public folders included, between starts). Its web engine is a plain stand-in that draws and
 * fetches nothing: each page a WebView loads is reported started and finished to the app's WebViewClient.
 * A person drives it with text commands (see HELP), from stdin or from -Dlauncher.script="cmd;cmd;...";
 * a drag runs a bounded number of frames. The app's log goes to target/logcat.txt.
 * Not named *Test, so Surefire does not run it.
 */
package com.project.gugu.music.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = MediaStoreProvider.Scanner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // made in run(), once the device's storage is in place
public class AppLauncher {

    static final String HELP = "commands: tree | click ID [N]|TEXT | item N [ID] | type ID TEXT | back | menu ID"
            + " | enter ID | swipe N [ID] | drag ID FROM TO | seek ID FRACTION | page ID N | screen off|on | unlock"
            + " | home | open | headset out | media play|pause|next|previous | notify pause|next|previous|close"
            + " | wait MS | shot FILE.png | quit";
    static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String PLAYER_SERVICE = "com.project.gugu.music.ui.service.WindowPlayerService";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities stopped while the app is off the screen (home, screen off). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** WebViews whose pages the launcher reports as loaded. */
    private final Set<WebView> webViews = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean away, awayByScreen;
    private Application app;
    private static Service player;

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt"), true);
        StandInServer.startUnlessRunning();
        // the native graphics' JNI constants, set up here on the main thread, as a phone's runtime has them before
        // an app runs: the native runtime sets them up at their first use, with that caller's JNIEnv kept in a global,
        // so two of Glide's decode threads coming first at once would use each other's JNIEnv and abort the program
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        // the device's storage (Robolectric's <package>-dataDir for prefs, databases and files; the sdcard) kept in
        // launcher.device between starts, else new each start; the app is made lazily, after this
        String device = System.getProperty("launcher.device", "");
        if (!device.isEmpty()) {
            Path dir = Paths.get(device).toAbsolutePath();
            Files.createDirectories(dir.resolve("data"));
            Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath()
                    .resolve(R.class.getPackage().getName() + "-dataDir"), dir.resolve("data"));
            ShadowEnvironment.setExternalStorageDirectory(dir.resolve("sdcard"));
            // the public folders (Music, Download, ...) on the sdcard, as on a phone
            ShadowEnvironment.setExternalStoragePublicDirectory(dir.resolve("sdcard"));
        }
        // a phone has its external storage root
        Files.createDirectories(Environment.getExternalStorageDirectory().toPath());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        // a storage with room for downloads (Robolectric's reports none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // the device's MediaStore, with the audio files under -Dlauncher.music=DIR in its Music folder
        MediaStoreProvider.start(System.getProperty("launcher.music"));
        bindPlayerService(app);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        if (ri == null) {
            System.out.println("the manifest names no MAIN/LAUNCHER activity yet");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("cannot open " + ri.activityInfo.name + ": the class is not built yet (still in the pom's compiler excludes)");
            return;
        }
        stack.push(Robolectric.buildActivity(cls, main.setClassName(app, ri.activityInfo.name)).setup());
        settle(app, 300);
        System.out.println("started " + cls.getName() + "  (" + HELP + ")");

        String script = System.getProperty("launcher.script");
        if (script != null && script.trim().isEmpty()) script = null;
        Iterator<String> cmds = script != null
                ? Arrays.asList(script.split(";")).iterator()
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().iterator();
        prompt(script);
        while (cmds.hasNext() && !stack.isEmpty()) {
            String line = cmds.next().trim();
            if (line.isEmpty()) { prompt(script); continue; }
            String[] w = line.split("\\s+", 3);
            String[] a = line.split("\\s+");
            try {
                switch (w[0]) {
                    case "quit":
                        while (!stack.isEmpty()) end(stack.pop());
                        System.out.println("bye");
                        return;
                    case "tree":
                        for (View root : windows()) dump(root, 0);
                        if (ShadowToast.getLatestToast() != null) System.out.println("last toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                        break;
                    case "click": click(line.substring(5).trim()); break;
                    case "item": item(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": enter(w[1]); break;
                    case "swipe": swipe(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null); break;
                    case "drag": drag(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
                    case "seek": seek(a[1], Float.parseFloat(a[2])); break;
                    case "page": page(a[1], Integer.parseInt(a[2])); break;
                    case "screen":
                        broadcast(new Intent("off".equals(a[1]) ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                        if ("off".equals(a[1]) && !away) {
                            leave();
                            awayByScreen = true;
                        }
                        break;
                    case "unlock":
                        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
                        if (awayByScreen) toFront();
                        break;
                    case "home":
                        // what the system sends as the key is pressed, then the app leaves the screen
                        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                        leave();
                        awayByScreen = false;
                        break;
                    case "open": toFront(); break;
                    case "headset": broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); break;
                    case "media": media(a[1]); break;
                    case "notify": notify(a[1]); break;
                    case "back": back(); break;
                    case "menu": System.out.println("menu " + w[1] + " -> " + shadowOf(top()).clickMenuItem(id(w[1]))); break;
                    case "wait": settle(app, Long.parseLong(w[1])); break;
                    case "shot": shot(w[1]); break;
                    default: System.out.println("unknown command: " + w[0] + "  (" + HELP + ")");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            settle(app, 100);
            prompt(script);
        }
    }

    /** The host's side of PlayManager.bindToService: the service is created here and handed to the app's connection. */
    private static void bindPlayerService(Application app) throws Exception {
        Class<? extends Service> cls;
        try {
            cls = Class.forName(PLAYER_SERVICE).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            System.out.println("the player service is not built yet");
            return;
        }
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        player = service;
        IBinder binder = service.onBind(intent);
        ComponentName name = new ComponentName(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // MyApplication bound before the service was there: hand it to the connections it made
        ShadowLooper.idleMainLooper();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
    }

    private static void prompt(String script) { if (script == null) System.out.print("> "); }

    private Activity top() { return stack.peek().get(); }

    /** Runs the main looper for about ms milliseconds of real time, so background work can come back; follows started and finished activities. */
    private void settle(Application app, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        do {
            // the app's clock follows the real one
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(Math.max(1, now - last), TimeUnit.MILLISECONDS);
            last = now;
            for (View root : windows()) {
                computeScrolls(root);
                webPages(root);
            }
            boolean movedBack = false;
            for (ActivityController<? extends Activity> c : stack) {
                if (!shadowOf(c.get()).isTaskMovedToBack()) continue;
                ReflectionHelpers.setField(shadowOf(c.get()), "isTaskMovedToBack", false);
                movedBack = true;
            }
            if (movedBack && !away) {
                // the app sent its task to the back (moveTaskToBack): it leaves the screen, as with home
                leave();
                awayByScreen = false;
                System.out.println("the app moved its task to the back");
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
            while (!stack.isEmpty() && top().isFinishing()) {
                // as on a phone: paused, what that posted runs, the next one comes up, then stopped and destroyed
                ActivityController<? extends Activity> done = stack.pop();
                if (done.get().isResumed()) done.pause();
                for (int i = 0; i < 5; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                if (!stack.isEmpty()) {
                    if (away) hide(stack.peek());
                    else front(stack.peek());
                }
                end(done);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        if (stack.isEmpty()) System.out.println("the app has no activity left");
    }

    /** What a frame's drawing does for scrolling views (pagers, scrollers): Robolectric draws no frames. */
    private static void computeScrolls(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) computeScrolls(g.getChildAt(i));
        }
    }

    /**
     * The web engine's part, as a plain stand-in that draws and fetches nothing: the page a WebView was given is
     * reported started and finished to its WebViewClient, and so is each page it loads later.
     */
    private void webPages(View v) {
        if (v instanceof WebView && webViews.add((WebView) v)) {
            ShadowWebView web = shadowOf((WebView) v);
            web.performSuccessfulPageLoadClientCallbacks();
            WebViewClient client = web.getWebViewClient();
            if (client != null && web.getLastLoadedUrl() != null) {
                client.onPageStarted((WebView) v, web.getLastLoadedUrl(), null);
                client.onPageFinished((WebView) v, web.getLastLoadedUrl());
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) webPages(g.getChildAt(i));
        }
    }

    private void open(Intent intent) {
        if (SIGN_IN.equals(intent.getAction()) && !stack.isEmpty()) {
            // the person picks an account: the sign-in stand-in reads it from the result
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("id_token", "launcher-user"));
            System.out.println("signed in as launcher-user");
            return;
        }
        if (intent.getComponent() == null) {
            System.out.println("the app asked the system for " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            away = false;
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get().getClass() != cls || c.get().isFinishing()) continue;
                    // singleTask: the one there comes to the front with the new intent, those above it end
                    while (stack.peek() != c) {
                        stack.peek().get().finish();
                        end(stack.pop());
                    }
                    if (c.get().isResumed()) c.pause();
                    c.newIntent(intent);
                    front(c);
                    System.out.println("brought " + cls.getSimpleName() + " to the front");
                    return;
                }
            }
            if (!stack.isEmpty() && top().isResumed()) stack.peek().pause();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("opened " + cls.getSimpleName());
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("the manifest names no " + intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("cannot open " + intent.getComponent().getClassName() + ": not built yet");
        }
    }

    /** Brings a paused or stopped activity back on the screen. */
    private void front(ActivityController<? extends Activity> c) {
        if (stopped.remove(c)) c.restart();
        c.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        if (!c.get().isResumed()) c.resume();
    }

    /** The app leaves the screen (home, screen off): its activities are paused, then stopped, the top one first. */
    private void leave() {
        if (away) return;
        away = true;
        for (ActivityController<? extends Activity> c : stack) hide(c);
    }

    private void hide(ActivityController<? extends Activity> c) {
        if (c.get().isResumed()) c.pause();
        ShadowLooper.idleMainLooper();
        if (stopped.add(c)) c.stop();
        c.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /** The app comes back (its icon tapped, or the phone unlocked while it was on the screen). */
    private void toFront() {
        awayByScreen = false;
        if (!away || stack.isEmpty()) return;
        away = false;
        front(stack.peek());
        System.out.println("back on the screen: " + top().getClass().getSimpleName());
    }

    private void end(ActivityController<? extends Activity> c) {
        if (c.get().isResumed()) c.pause();
        if (!stopped.remove(c)) c.stop();
        c.destroy();
    }

    /** A system broadcast to the app's receivers. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        System.out.println("broadcast " + intent.getAction());
    }

    /** A media-button key event to the player's media session, through the session's callback from the system. */
    private static void media(String key) {
        try {
            mediaButton(key);
        } catch (ReflectiveOperationException e) {
            System.out.println("the media session cannot be reached: " + e);
        }
    }

    private static void mediaButton(String key) throws ReflectiveOperationException {
        int code = "play".equals(key) ? KeyEvent.KEYCODE_MEDIA_PLAY : "pause".equals(key) ? KeyEvent.KEYCODE_MEDIA_PAUSE
                : "next".equals(key) ? KeyEvent.KEYCODE_MEDIA_NEXT : "previous".equals(key) ? KeyEvent.KEYCODE_MEDIA_PREVIOUS : -1;
        Object manager = player == null ? null : field(player, "mediaSessionManager");
        Object session = manager == null ? null : field(manager, "mMediaSession");
        if (code < 0 || session == null) { System.out.println("no media session, or no key " + key); return; }
        Object stub = field(((MediaSessionCompat) session).getMediaSession(), "mCbStub");
        Method onMediaButton = stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class,
                Intent.class, int.class, ResultReceiver.class);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            onMediaButton.invoke(stub, "android", 0, Process.SYSTEM_UID, button, 0, null);
        }
        System.out.println("media key " + key);
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Taps the button of the app's notification whose broadcast action ends with the name (pause, next, previous, close). */
    private void notify(String key) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                String name = shadowOf(action.actionIntent).getSavedIntent().getAction();
                if (name != null && name.replace("_", "").toLowerCase(Locale.ROOT).endsWith(key.toLowerCase(Locale.ROOT))) {
                    try {
                        action.actionIntent.send();
                        System.out.println("notification: " + name);
                    } catch (PendingIntent.CanceledException e) {
                        System.out.println("the notification's button is cancelled");
                    }
                    return;
                }
            }
        }
        System.out.println("no notification button " + key);
    }

    /** Every window on screen, bottom first: activities, dialogs, popups and overlay windows. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            views.removeIf(v -> !v.isAttachedToWindow() || v.getVisibility() != View.VISIBLE);
            // the system's windows (the player's overlay) stand above the app's, in the order they came
            views.sort(Comparator.comparing(v -> layout(v).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
            return views;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static WindowManager.LayoutParams layout(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        if ((v.getId() >>> 24) == 0) return "0x" + Integer.toHexString(v.getId()); // made in code, not a resource
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return "0x" + Integer.toHexString(v.getId()); }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        String id = idName(v);
        if (!id.isEmpty()) sb.append(" #").append(id);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.isSelected()) sb.append(" [selected]");
        if (v.isClickable()) sb.append(" [clickable]");
        sb.append(" ").append(v.getWidth()).append('x').append(v.getHeight());
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /** The first shown view, top window first, with the id name or (failing that) the text given. */
    static View find(String key) {
        return find(key, 0);
    }

    /** The n-th shown view (0: the first), top window first, with the id name; for n 0, failing that, the text given. */
    static View find(String key, int n) {
        List<View> roots = windows();
        int id = id(key);
        List<View> found = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (id != 0) shown(roots.get(i), id, found);
            if (found.size() > n) return found.get(n);
            View v = n == 0 ? byText(roots.get(i), key) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static void shown(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && onScreen(v)) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) shown(g.getChildAt(i), id, found);
        }
    }

    /** Shown, and not on a page that a pager keeps off the screen. */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static View byText(View v, String text) {
        if (!onScreen(v)) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view with that id or text; "ID N": the n-th shown view with that id. */
    private static void click(String key) {
        String[] k = key.split("\\s+");
        int n = 0;
        if (k.length == 2 && k[1].matches("\\d+") && id(k[0]) != 0) {
            key = k[0];
            n = Integer.parseInt(k[1]);
        }
        View v = find(key, n);
        if (v == null) { System.out.println("no view with id or text " + key); return; }
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        System.out.println("click " + key + " -> " + (target.isClickable() ? target : v).performClick());
    }

    /** Taps item n of the list with that id, or of the first list shown in the top window that has one. */
    private static void item(int n, String key) {
        View list = list(key);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(n);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
            if (h == null) { System.out.println("the list has no item " + n); return; }
            View row = h.itemView;
            while (!row.isClickable() && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
                row = ((ViewGroup) row).getChildAt(0); // a swipe-menu row wraps the app's row
            }
            System.out.println("item " + n + " -> " + row.performClick());
        } else if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            if (n >= av.getCount()) { System.out.println("the list has no item " + n); return; }
            System.out.println("item " + n + " -> " + av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getItemIdAtPosition(n)));
        } else {
            System.out.println("no list shown");
        }
    }

    /** The list with that id, or the first list shown in the top window that has one. */
    private static View list(String key) {
        View list = key != null ? find(key) : null;
        List<View> roots = windows();
        for (int i = roots.size() - 1; list == null && i >= 0; i--) list = firstList(roots.get(i));
        return list;
    }

    /** Swipes row n of a list to open its right menu (add, delete, download ...). */
    private static void swipe(int n, String key) {
        View list = list(key);
        if (!(list instanceof SwipeMenuRecyclerView)) { System.out.println("no list with swipe menus shown"); return; }
        ((SwipeMenuRecyclerView) list).smoothOpenRightMenu(n);
        System.out.println("swiped item " + n);
    }

    /** A touch drag of the handle with that id in row `from` of its list, onto row `to`. */
    private static void drag(String key, int from, int to) {
        View list = find(key);
        while (list != null && !(list instanceof RecyclerView)) list = list.getParent() instanceof View ? (View) list.getParent() : null;
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.ViewHolder a = rv == null ? null : rv.findViewHolderForAdapterPosition(from);
        RecyclerView.ViewHolder b = rv == null ? null : rv.findViewHolderForAdapterPosition(to);
        View handle = a == null ? null : a.itemView.findViewById(id(key));
        if (b == null || handle == null) { System.out.println("no list shown with " + key + " in rows " + from + " and " + to); return; }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        rv.offsetDescendantRectToMyCoords(handle, r);
        // onto row `to`: the dragged row passes that row's far edge by a quarter of a row
        float dy = b.itemView.getTop() - a.itemView.getTop() + Math.signum(to - from) * a.itemView.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        // frames come as the clock passes them, so the list's auto-scroll at an edge, which asks for the next
        // frame from each one, runs a bounded number of times
        ShadowChoreographer.setPaused(true);
        try {
            touch(rv, down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
            for (int i = 1; i <= 20; i++) {
                touch(rv, down, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy * i / 20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // a frame: the list lays out the rows it moved
            }
            touch(rv, down, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        System.out.println("dragged row " + from + " to " + to);
    }

    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Moves a seek bar or slider to a fraction of its track by a touch there. The track is taken as the
     * width inside the padding; when the view then reports another position (its thumb keeps the track's
     * ends in), the touch is made once more where the two readings put the fraction.
     */
    private static void seek(String key, float fraction) {
        View v = find(key);
        if (v == null) { System.out.println("no view " + key); return; }
        float left = v.getPaddingLeft(), width = v.getWidth() - left - v.getPaddingRight();
        float x = left + fraction * width;
        Float at = press(v, x);
        if (at != null && Math.abs(at - fraction) > 0.005f && Math.abs(at - 0.5f) > 0.01f) {
            float inset = (x - left - at * width) / (1 - 2 * at);
            at = press(v, left + inset + fraction * (width - 2 * inset));
        }
        System.out.println("seek " + key + " -> " + (at == null ? "done" : String.format(Locale.ROOT, "%.3f", at)));
    }

    /** A touch at x on the view's middle line; returns the position the view takes (or moves to), if it tells one. */
    private static Float press(View v, float x) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            touch(v, down, action, x, v.getHeight() / 2f);
        }
        if (v instanceof SeekBar) return ((SeekBar) v).getProgress() / (float) Math.max(1, ((SeekBar) v).getMax());
        try {
            return ((Number) v.getClass().getMethod("getPosition").invoke(v)).floatValue();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Turns a pager (or the pager in the view with that id: the banner) to page n, a page at a time, as swipes do. */
    private static void page(String key, int n) {
        View v = find(key);
        ViewPager pager = v instanceof ViewPager ? (ViewPager) v : v instanceof ViewGroup ? pagerIn((ViewGroup) v) : null;
        if (pager == null || pager.getAdapter() == null || n < 0 || n >= pager.getAdapter().getCount()) {
            System.out.println("no pager " + key + " with a page " + n);
            return;
        }
        for (int tries = 0; pager.getCurrentItem() != n && tries < 2 * pager.getAdapter().getCount(); tries++) {
            float by = (n > pager.getCurrentItem() ? -0.7f : 0.7f) * pager.getWidth();
            pager.beginFakeDrag();
            for (int i = 1; i <= 7; i++) pager.fakeDragBy(by / 7);
            pager.endFakeDrag();
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                pager.computeScroll();
            }
        }
        System.out.println("page " + pager.getCurrentItem() + " (pages 0 to " + (pager.getAdapter().getCount() - 1) + ")");
    }

    private static ViewPager pagerIn(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            ViewPager found = c instanceof ViewPager ? (ViewPager) c : c instanceof ViewGroup ? pagerIn((ViewGroup) c) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static View firstList(View v) {
        if (!onScreen(v)) return null;
        if (v instanceof RecyclerView || v instanceof AdapterView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) { System.out.println("no text field " + key); return; }
        v.requestFocus();
        ((EditText) v).setText(text);
        System.out.println("typed into " + key);
    }

    /** The keyboard's action key (search, done, ...) in a text field. */
    private static void enter(String key) {
        View v = find(key);
        if (!(v instanceof EditText)) { System.out.println("no text field " + key); return; }
        EditText field = (EditText) v;
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        System.out.println("enter in " + key);
    }

    /** The back key, to the top window that takes keys (a dialog, or the activity). */
    private static void back() {
        List<View> roots = windows();
        roots.removeIf(v -> (layout(v).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        if (roots.isEmpty()) { System.out.println("no window on the screen takes keys"); return; }
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("back");
    }

    /** Draws every window, bottom first, where its gravity and offsets put it on the screen. */
    private static void shot(String file) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Rect screen = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        for (View root : roots) {
            WindowManager.LayoutParams lp = layout(root);
            Rect at = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
                    screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("wrote " + file + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
