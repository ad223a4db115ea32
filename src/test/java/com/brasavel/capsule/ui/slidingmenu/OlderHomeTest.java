package com.brasavel.capsule.ui.slidingmenu;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.http.BaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.CapsuleServer;

/**
 * A test of the older main screen: the server starts from the data file plus positions the watches
 * reported today (the data file has none, the older home shows today's); the main screen is closed
 * after the test.
 */
public abstract class OlderHomeTest extends OlderTest {
    /** Today's positions of holder 101's watch, oldest first, and of holder 102's. */
    protected static final double[][] TODAY_101 = {{22.5300, 114.0500}, {22.5431, 114.0579}};
    protected static final double[] TODAY_102 = {39.9200, 116.4100};

    @Before
    public void serveTodaysPositions() throws Exception {
        server.stop();
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Path.of("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonArray positions = data.getAsJsonArray("positions");
        positions.add(position("860000000000101", "-0 00:00:00", TODAY_101[0], "Shenzhen Bay Park"));
        positions.add(position("860000000000101", "-0 00:00:01", TODAY_101[1], "12 Fuhua Road, Futian"));
        positions.add(position("860000000000102", "-0 00:00:00", TODAY_102, "Dongcheng, Beijing"));
        changeData(data);
        // a data folder of its own: the changed file beside links to the files the data file names
        Path dir = Files.createTempDirectory(Path.of("target"), "older-home");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("stubs/server"))) {
            for (Path f : files) {
                if (!f.getFileName().toString().equals("data.json")) {
                    Files.createSymbolicLink(dir.resolve(f.getFileName()), f.toAbsolutePath());
                }
            }
        }
        Path file = dir.resolve("data.json");
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            w.write(data.toString());
        }
        server = CapsuleServer.start(0, file.toString());
        System.setProperty(BaseApi.SERVER_PROPERTY, server.root());
    }

    private ActivityController<MainActivity> main;

    /** Opens the older main screen as the log-in does. */
    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Closes the main screen, so its home's timers end with the test. */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** A test may change the starting data further. */
    protected void changeData(JsonObject data) {
    }

    private static JsonObject position(String imei, String time, double[] at, String address) {
        JsonObject p = new JsonObject();
        p.addProperty("imei", imei);
        p.addProperty("time", time);
        p.addProperty("latitude", at[0]);
        p.addProperty("longitude", at[1]);
        p.addProperty("electric", 80);
        p.addProperty("address", address);
        p.addProperty("locationMode", "0");
        p.addProperty("radius", 20);
        return p;
    }
}
