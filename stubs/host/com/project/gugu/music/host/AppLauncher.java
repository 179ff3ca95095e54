package com.project.gugu.music.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in server, then the app's launcher activity (MAIN/LAUNCHER in the manifest)
 * inside Robolectric, and does the host's part: grants the overlay and storage permissions a user would
 * grant, binds the player service when the app binds it, follows the activities the app starts, and shows
 * dialogs and overlay windows. A person drives it with text commands (see HELP), from stdin or from
 * -Dlauncher.script="cmd;cmd;...". The app's log goes to target/logcat.txt. Not named *Test, so Surefire
 * does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = MediaStoreProvider.Scanner.class)
public class AppLauncher {

    static final String HELP = "commands: tree | click ID|TEXT | item N [ID] | type ID TEXT | back | menu ID"
            + " | enter ID | swipe N [ID] | wait MS | shot FILE.png | quit";
    static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String PLAYER_SERVICE = "com.project.gugu.music.ui.service.WindowPlayerService";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt"), true);
        StandInServer.startUnlessRunning();
        Application app = RuntimeEnvironment.getApplication();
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
            try {
                switch (w[0]) {
                    case "quit":
                        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                        System.out.println("bye");
                        return;
                    case "tree": for (View root : windows()) dump(root, 0); break;
                    case "click": click(line.substring(5).trim()); break;
                    case "item": item(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": enter(w[1]); break;
                    case "swipe": swipe(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null); break;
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
            for (View root : windows()) computeScrolls(root);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().resume();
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
            if (!stack.isEmpty()) stack.peek().pause();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("opened " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("cannot open " + intent.getComponent().getClassName() + ": not built yet");
        }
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
        List<View> roots = windows();
        int id = id(key);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id == 0 ? null : roots.get(i).findViewById(id);
            if (v != null && onScreen(v)) return v;
            v = byText(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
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

    private static void click(String key) {
        View v = find(key);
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
