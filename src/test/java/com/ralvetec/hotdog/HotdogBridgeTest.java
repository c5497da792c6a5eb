/*
 * Exercises HotdogBridge's update flows against a real UpdateServer on a loopback port, which
 * serves files put in a temporary folder under files/ and keeps the last request's parameters.
 * Update methods are reached by reflection. The work finishes later, so each test polls with
 * await, which also runs main-looper tasks. Shared state lives in the HotdogManager and
 * ReactBundleManager singletons: their preferences and the version folders on disk decide what
 * getVersion reports.
 */
package com.ralvetec.hotdog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.server.UpdateServer;
import com.ralvetec.hotdog.utils.FileUtils;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotdogBridgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HotdogBridge bridge;
    private UpdateServer server;
    private String url;
    /**
     * Copy-on-write, since events may be added from another thread while the test reads the list.
     */
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    /**
     * Volatile, since the callback that sets it may run on a different thread from the polling
     * test.
     */
    private volatile Map<?, ?> answer;

    @Before
    public void setUp() throws Exception {
        HotdogManager.getInstance().init(RuntimeEnvironment.getApplication());
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // Plays the JS side: each event the bridge emits is recorded by its second argument, which
        // the full-update test reads as download progress.
        ctx.setJSReceiver((proxy, method, args) -> progress.add(args[1]));
        bridge = new HotdogBridge(ctx);
        int port = freePort();
        server = new UpdateServer(port, folder.getRoot());
        server.start();
        url = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkUpdateReachesTheServerAndRefusesItsUnsignedAnswer() throws Exception {
        publish("1.0.1.zip", zip("v1"));
        checkUpdate(url + "check");
        assertRefused();
        // os_type, both versions and app_code are filled in by the bridge itself; only user_id and
        // channel come from the caller.
        Map<String, String> sent = server.lastParams;
        assertEquals("u1", sent.get("user_id"));
        assertEquals("c1", sent.get("channel"));
        assertEquals("android", sent.get("os_type"));
        assertEquals("1.0.0", sent.get("js_version"));
        assertEquals("1.0.0", sent.get("app_version"));
        assertEquals("com.draderio.zsd", sent.get("app_code"));

        answer = null;
        // A port freed a moment ago has no listener, so the request cannot connect and gets the
        // same refusal.
        checkUpdate("http://127.0.0.1:" + freePort() + "/check");
        assertRefused();
    }

    @Test
    public void fullZipIsVerifiedAndBecomesActiveAtNextStart() throws Exception {
        String md5 = publish("1.0.1.zip", zip("v1"));
        assertNull(version());
        call("toFullUpdate", url + "files/1.0.1.zip", "1", "1.0.1", false, md5);
        await(() -> "1.0.1".equals(prefs().getString("key_cache_bundle_version", null)));
        // The download is cached and recorded in preferences, but the running version stays unset
        // until HotdogManager is initialised again below.
        assertNull(version());
        assertEquals("v1", bundle("1.0.1"));
        assertEquals(1f, progress.get(progress.size() - 1));

        HotdogManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("1.0.1", version());
    }

    @Test
    public void patchMakesTheNextVersion() throws Exception {
        byte[] v1 = zip("v1");
        byte[] v2 = zip("v2");
        // Installs v1 as the current bundle, so the patch has a base to apply to.
        ReactBundleManager.getInstance().saveBundleZip(v1, "1.0.1");
        ReactBundleManager.getInstance().reloadBundle("1.0.1", "0");
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(v1, v2, patch);
        publish("1.0.1-1.0.2.patch", patch.toByteArray());

        // The MD5 given is that of the whole v2 zip, so it is checked against what the patch
        // produces, not against the patch file.
        call("toIncrementUpdate", url + "files/1.0.1-1.0.2.patch", "0", "1.0.2", false, md5(v2));
        await(() -> "1.0.2".equals(version()));
        assertEquals("v2", bundle("1.0.2"));
    }

    @Test
    public void badMd5IsRejectedAndItsFolderCleared() throws Exception {
        publish("1.0.1.zip", zip("v1"));
        // The callback is planted in the private mCallback field because the update call takes
        // none; it exposes the failure message.
        Field callback = HotdogBridge.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        callback.set(bridge, (Callback) args -> answer = (Map<?, ?>) args[0]);
        // 0123 matches no file's MD5, so the download is refused and its version folder deleted.
        call("toFullUpdate", url + "files/1.0.1.zip", "0", "1.0.1", false, "0123");
        await(() -> answer != null);
        assertEquals("更新失败!", answer.get("msg"));
        assertFalse(new File(ReactBundleManager.versionDirPattern.replace("{version}", "1.0.1")).exists());
        assertNull(version());

        answer = null;
        callback.set(bridge, (Callback) args -> answer = (Map<?, ?>) args[0]);
        call("toFullUpdate", url + "files/missing.zip", "0", "1.0.1", false, "0123");
        await(() -> answer != null);
        assertEquals("更新失败!", answer.get("msg"));
        assertNull(version());
    }

    @Test
    public void rollbackKeepsOnlyTheVersionsUpToIt() throws Exception {
        for (String v : new String[]{"1", "2", "3"}) {
            ReactBundleManager.getInstance().saveBundleZip(zip(v), v);
            ReactBundleManager.getInstance().reloadBundle(v, "0");
        }
        // Nothing is published as 2.zip, so the version 2 left afterwards is the one saved above;
        // version 3 must be deleted.
        call("toRollBack", url + "files/2.zip", "2", "unused");
        File three = new File(ReactBundleManager.nativeDir, "3");
        await(() -> !three.exists());
        assertEquals("2", version());
        assertEquals("1", bundle("1"));
        assertEquals("2", bundle("2"));
    }

    private void checkUpdate(String checkUrl) {
        WritableMap params = Arguments.createMap();
        params.putString("url", checkUrl);
        params.putString("user_id", "u1");
        params.putString("channel", "c1");
        bridge.checkUpdate(params, args -> answer = (Map<?, ?>) args[0]);
        await(() -> answer != null);
    }

    private void assertRefused() {
        assertEquals(false, answer.get("status"));
        assertEquals("接口请求异常!", answer.get("msg"));
    }

    private String version() {
        String[] version = new String[1];
        bridge.getVersion(args -> version[0] = (String) args[0]);
        return version[0];
    }

    private SharedPreferences prefs() {
        return HotdogManager.getInstance().getSharedPreferences();
    }

    private String bundle(String version) throws Exception {
        File file = new File(ReactBundleManager.versionDirPattern.replace("{version}", version), "index.android.bundle");
        return new String(FileUtils.read(file), StandardCharsets.UTF_8);
    }

    /**
     * Finds methods by name alone and invokes each match with args as given, so the values must
     * fit the parameter types exactly after unboxing.
     */
    private void call(String name, Object... args) throws Exception {
        for (Method method : HotdogBridge.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }

    /**
     * Polls for up to ten seconds, running pending main-looper tasks on each pass, then asserts so
     * that a timeout fails the test.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private String publish(String name, byte[] data) throws Exception {
        FileUtils.write(data, new File(folder.getRoot(), name));
        return md5(data);
    }

    private static String md5(byte[] data) throws Exception {
        File file = File.createTempFile("md5", null);
        FileUtils.write(data, file);
        return FileUtils.getFileMd5(file);
    }

    private static byte[] zip(String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the zip's central directory before the
        // bytes are read; without it the archive would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.android.bundle"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /**
     * Binds a loopback socket to port 0 to learn a port the system reports free, then closes it
     * for the server to use.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
