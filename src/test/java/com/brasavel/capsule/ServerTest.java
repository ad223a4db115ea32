package com.brasavel.capsule;

import android.os.Looper;

import com.brasavel.capsule.http.BaseApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.CapsuleServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected CapsuleServer server;

    @Before
    public void startServer() throws Exception {
        server = CapsuleServer.start(0, "stubs/server/data.json");
        System.setProperty(BaseApi.SERVER_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(BaseApi.SERVER_PROPERTY);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
