/*
 * Drives the app's native React modules from a JUnit test under Robolectric, with no JavaScript
 * runtime involved. run builds the launcher activity from the manifest's launch intent, creates a
 * ReactApplicationContext on it and resumes that context. It then fills the modules map, keyed by
 * each module's getName. call finds a @ReactMethod by reflection and invokes it with a printing
 * Callback added as the last argument. The PDF step makes a round trip through a second activity:
 * the bridge starts it for a result, the test builds it, waits for its result intent and hands
 * that back through onActivityResult, so those steps must run in that order.
 */
package com.draderio.zsd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draderio.zsd.bridge.MyReactPackage;
import com.draderio.zsd.utils.Base64;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The host example: React Native can't run here, so this does its part under Robolectric. It
 * starts the app, creates the React context, resumes it with the launcher activity, takes the
 * modules from MyReactPackage, calls their @ReactMethods as JS would and prints every callback
 * and event. Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Filled once in run before any call; a later module with the same name replaces the earlier
     * one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Robolectric has created MainApplication from the manifest; start its launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, so it is resumed before the
        // React context is tied to it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("app " + activity.getApplication().getClass().getSimpleName()
                + ", launcher " + activity.getClass().getSimpleName());

        ReactApplicationContext context = new ReactApplicationContext(activity);
        // The receiver acts as a proxy handler: each event a module sends toward JS lands here and
        // is printed with its arguments, and null goes back to the caller.
        context.setJSReceiver((proxy, method, args) -> {
            System.out.println("JS event " + Arrays.toString(args));
            return null;
        });
        // Resumes the context with this activity so modules that look up the current activity find
        // it.
        context.onHostResume(activity);
        for (NativeModule module : new MyReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }

        call("TongDunBridge", "getBlackBox");
        call("MoxieSDKBridge", "getSubChannel");
        call("MoxieSDKBridge", "getFingerprint");

        WritableMap pdf = Arguments.createMap();
        // Base64.encode uses NO_WRAP, so the whole PDF goes into the map as one line with no
        // breaks.
        pdf.putString("data", Base64.encode(readAsset(activity, "sample.pdf")));
        pdf.putString("docName", "sample.pdf");
        pdf.putString("title", "sample");
        call("PDFViewer", "open", pdf);
        // The open call is expected to have started the viewer for a result from the launcher
        // activity; its intent and request code are kept here to build the viewer and later answer
        // the request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity viewer = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        // Polls up to 100 times at 50 ms, about 5 seconds in all, and idles the main looper each
        // time so work posted in the viewer runs; it stops as soon as a result intent exists.
        for (int i = 0; i < 100 && shadowOf(viewer).getResultIntent() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passes the viewer's result back through the context, as Android would, so registered
        // activity-result listeners see it.
        context.onActivityResult(activity, started.requestCode,
                shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        call("HotdogBridge", "getVersion");
    }

    /** Calls a module's @ReactMethod by name, as JS would, with a callback that prints. */
    private void call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                // The callback always goes last: with one extra argument, all has length 2 and
                // index 1 holds the Callback, so the target method must take its Callback as its
                // final parameter.
                Object[] all = Arrays.copyOf(args, args.length + 1);
                all[args.length] = (Callback) result ->
                        System.out.println(moduleName + "." + methodName + " -> " + Arrays.toString(result));
                method.setAccessible(true);
                method.invoke(module, all);
                // Only the first method that matches both the name and the annotation is invoked;
                // an overload found later is never tried.
                return;
            }
        }
    }

    private static byte[] readAsset(Activity activity, String name) throws Exception {
        // Reads the whole asset in 8 KB chunks; try-with-resources closes the stream even when a
        // read throws.
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
