/*
 * Checks two things the application's start-up installs: a screen receiver that drives the
 * floating player, and a global RxJava error handler. Both tests first poll until that handler
 * appears, because one start-up task installs both off the main thread. The playback test builds
 * WindowPlayerService itself and hands its binder to Robolectric, so PlayManager binds to that
 * instance. It then plays one local file and sends screen broadcasts, idling the main looper after
 * each so the receiver and player callbacks run before the state is read. The error test calls the
 * handler directly and records what it forwards to the thread's uncaught-exception handler.
 */
package com.project.gugu.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.service.WindowPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    // the screen listener and the Rx error handler are installed by one start-up task on a network thread
    private static void awaitStartUpTask() throws InterruptedException {
        // Polls every 20 ms for up to 30 s and returns quietly on timeout; a test that needs the
        // handler asserts it itself, as the error test does.
        long deadline = System.currentTimeMillis() + 30000;
        while (RxJavaPlugins.getErrorHandler() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void screenOffPausesPlaybackUnlessBackgroundPlayIsOnAndUnlockResumes() throws Exception {
        // Waiting here means the screen receiver is registered before the first broadcast; a
        // broadcast sent earlier may reach no listener.
        awaitStartUpTask();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        WindowPlayerService service = Robolectric.buildService(WindowPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        // Robolectric hands this binder to any bindService for the component, so PlayManager talks
        // to the service built above; the connection callback is posted to the main looper, and
        // the next idle delivers it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        PlayManager.bindToService(app, null);
        ShadowLooper.idleMainLooper();
        File file = new File(app.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // a minute at 128 kbit/s: the player stand-in times a file by its size
            out.write(new byte[60 * 16_000]);
        }
        MusicEntity entity = new MusicEntity();
        entity.setTitle("song");
        entity.setVideoId("id_song");
        entity.setFilePath(file.getAbsolutePath());
        entity.setType(0);
        ArrayList<MusicEntity> list = new ArrayList<>();
        list.add(entity);
        // Background play starts off, so the first two screen-off broadcasts are expected to move
        // the state from 1 to 2.
        AppConfig.getInstance().setBb_enable(false);
        try {
            PlayManager.play(0, list, "local", 0);
            ShadowLooper.idleMainLooper();
            // Once the looper is idle the state is 1, the value each later unlock must restore.
            assertEquals(1, PlayManager.getPlayerState());

            // without the overlay permission the first-use dialog can't be shown; playback still pauses
            ShadowSettings.setCanDrawOverlays(false);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            assertEquals(2, PlayManager.getPlayerState());
            // No alert dialog exists at this point, so the missing permission suppressed the
            // first-use dialog while the pause still happened.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Unlocking returns the state to 1, so a pause caused by the screen is undone without
            // any user action.
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowLooper.idleMainLooper();
            assertEquals(1, PlayManager.getPlayerState());

            ShadowSettings.setCanDrawOverlays(true);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            assertEquals(2, PlayManager.getPlayerState());
            // With the permission back, the same screen-off both pauses and shows the first-use
            // message in an alert dialog.
            assertEquals(app.getString(R.string.first_use_dialog),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowLooper.idleMainLooper();
            assertEquals(1, PlayManager.getPlayerState());

            // background play on: the screen going off leaves it playing
            AppConfig.getInstance().setBb_enable(true);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            // The state stays 1 although the flag changed after playback began, so the flag is
            // consulted when the broadcast arrives.
            assertEquals(1, PlayManager.getPlayerState());
        } finally {
            // the player's listeners are static: the next test must hear neither this window nor a
            // late answer to its player, which release drops
            service.stopService(false);
        }
    }

    @Test
    public void rxErrorHandlerDropsNetworkAndInterruptErrorsAndPassesOthersOn() throws Throwable {
        awaitStartUpTask();
        // Taken from RxJavaPlugins, so this is the same object Rx calls for errors that no
        // subscriber receives.
        Consumer<? super Throwable> handler = RxJavaPlugins.getErrorHandler();
        assertNotNull(handler);

        List<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        // Errors the handler passes on end up at the current thread's uncaught-exception handler,
        // so this swap records them instead of failing the run.
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            // Each of these four has a SocketException, InterruptedIOException, IOException or
            // InterruptedException in its cause chain or among a CompositeException's parts, the
            // last two causes deep, and each must be dropped.
            handler.accept(new UndeliverableException(new SocketException("reset")));
            // The composite is dropped although its first part, an IllegalArgumentException, would
            // be passed on if it arrived alone.
            handler.accept(new CompositeException(new IllegalArgumentException("a"), new InterruptedIOException("b")));
            handler.accept(new RuntimeException(new IOException("wrapped")));
            handler.accept(new RuntimeException(new RuntimeException(new InterruptedException("deep"))));
            assertTrue(uncaught.isEmpty());

            // an IllegalStateException goes on even with an IO cause; so does any other error
            IllegalStateException state = new IllegalStateException(new IOException("io"));
            handler.accept(state);
            NullPointerException npe = new NullPointerException("npe");
            // The NullPointerException must arrive unwrapped: the handler passes on the
            // UndeliverableException's cause, not the wrapper, and the list below compares them by
            // identity.
            handler.accept(new UndeliverableException(npe));
            // Order is checked too: the state error was accepted first, so it must come first.
            assertEquals(Arrays.asList(state, npe), uncaught);
        } finally {
            // Restored in finally so that later code on this thread gets the earlier handler back
            // even when an assertion fails.
            thread.setUncaughtExceptionHandler(previous);
        }
    }
}
