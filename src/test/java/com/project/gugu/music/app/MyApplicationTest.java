package com.project.gugu.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void rxErrorHandlerDropsNetworkAndInterruptErrorsAndPassesOthersOn() throws Throwable {
        // installed by a start-up task on a network thread
        long deadline = System.currentTimeMillis() + 10000;
        while (RxJavaPlugins.getErrorHandler() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Consumer<? super Throwable> handler = RxJavaPlugins.getErrorHandler();
        assertNotNull(handler);

        List<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            handler.accept(new UndeliverableException(new SocketException("reset")));
            handler.accept(new CompositeException(new IllegalArgumentException("a"), new InterruptedIOException("b")));
            handler.accept(new RuntimeException(new IOException("wrapped")));
            assertTrue(uncaught.isEmpty());

            // an IllegalStateException goes on even with an IO cause; so does any other error
            IllegalStateException state = new IllegalStateException(new IOException("io"));
            handler.accept(state);
            NullPointerException npe = new NullPointerException("npe");
            handler.accept(new UndeliverableException(npe));
            assertEquals(Arrays.asList(state, npe), uncaught);
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
    }
}
