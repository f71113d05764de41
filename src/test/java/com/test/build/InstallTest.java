/*
 * Robolectric tests press MainActivity's install button while a JDK HTTP server answers on
 * map_url's host, port and path. install() clicks and pumps the main looper until a toast appears,
 * serve() answers with one body and Content-Type, and zip() builds archives in memory. One test
 * unpacks, caches and then reinstalls from the cache once the server is gone; the other expects
 * the same failure toast for four bad sources.
 */
package com.test.build;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Install through the "install" button, with a local server on map_url's address as the map host.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private HttpServer server;
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final File target = new File(Environment.getExternalStorageDirectory(), "games/MinecraftAddons");

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void installDownloadsCachesUnpacksAndOffersLaunch() throws Exception {
        // One directory entry and two files, each holding its own name, so the byte comparisons
        // below check both where a file lands and what it contains.
        byte[] archive = zip("world/", "world/level.dat", "world/db/map.ldb");
        serve("application/zip", archive);

        assertEquals("Map installed", install());
        assertArrayEquals("world/level.dat".getBytes(), Files.readAllBytes(new File(target, "world/level.dat").toPath()));
        assertArrayEquals("world/db/map.ldb".getBytes(), Files.readAllBytes(new File(target, "world/db/map.ldb").toPath()));
        // getCacheLocation maps the download URL to the cached archive's path, and those bytes
        // must equal the served archive exactly.
        File cache = new File(activity.getCacheLocation(activity.getString(R.string.map_url)));
        assertArrayEquals(archive, Files.readAllBytes(cache.toPath()));
        assertFalse(activity.mProgressBar.isShowing());
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof LaunchDialogFragment);

        // again, with the server gone: unpacked from the cached archive
        server.stop(0);
        server = null;
        // Deleting one unpacked file and clearing toasts makes the second run observable: with no
        // server answering, the file can reappear only by unpacking the cached archive again.
        new File(target, "world/level.dat").delete();
        ShadowToast.reset();
        assertEquals("Map installed", install());
        assertTrue(new File(target, "world/level.dat").isFile());
    }

    @Test
    public void installFailsWithoutServerOnWrongTypeOnEscapingEntryAndOnNonArchive() throws Exception {
        File cache = new File(activity.getCacheLocation(activity.getString(R.string.map_url)));
        assertEquals("Check INTERNET connection, not installed", install());

        // A valid archive served as text/plain is still rejected, and nothing from it is unpacked.
        serve("text/plain", zip("a.txt"));
        ShadowToast.reset();
        assertEquals("Check INTERNET connection, not installed", install());
        assertFalse(new File(target, "a.txt").exists());
        stopServer();

        // An entry that climbs out of the target with ../ must fail without writing beside the
        // target and without leaving an archive in the cache.
        serve("application/zip", zip("../escape.txt"));
        ShadowToast.reset();
        assertEquals("Check INTERNET connection, not installed", install());
        assertFalse(new File(target.getParentFile(), "escape.txt").exists());
        assertFalse(cache.exists());
        stopServer();

        // The type is right but the bytes are not an archive, so the install fails and no cache
        // file is kept.
        serve("application/zip", "<html>Not found</html>".getBytes());
        ShadowToast.reset();
        assertEquals("Check INTERNET connection, not installed", install());
        assertFalse(cache.exists());
    }

    /** Clicks "install" and runs the main looper until a toast answers; returns its text. */
    private String install() throws InterruptedException {
        activity.findViewById(R.id.install).performClick();
        // Up to 3000 passes of 10 ms, about 30 seconds; each pass idles the main looper so work
        // posted to it runs, and with no toast by then the returned text is null and the caller's
        // assertion fails.
        for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void serve(String contentType, byte[] body) throws Exception {
        URL url = new URL(activity.getString(R.string.map_url));
        // Binding to map_url's exact host and port and serving only its path makes the app's
        // request reach this server; backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** An archive of the given entries; a file holds its own name. */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes());
                }
            }
        }
        return bytes.toByteArray();
    }
}
