/*
 * Runs the app on a Robolectric host. start() registers a few extra launcher packages and picks
 * the first intent. It then loops over screens: show builds and resumes the activity, idle
 * advances the paused main looper, screenshot renders the window to a PNG, click presses the named
 * views, and nextStarted takes the next in-app activity intent. Every idle step also calls
 * runServices, which keeps live service controllers and a shared start-id counter, so service
 * starts and stops are handled between looper steps.
 */
package com.ixtelix;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host (README: "Start the app").
 * Not part of the test run: the "start" Maven profile runs it alone.
 * It resolves the manifest's MAIN/LAUNCHER activity through the PackageManager (or the intent given by
 * -Dstart.intent=ACTION_OR_ACTIVITY_CLASS and -Dstart.extras=key=value,...), starts it, lets the looper run,
 * writes a PNG of each screen to target/screens/, clicks as a user the views named by -Dstart.clicks=id,id,...
 * where a screen shows them, follows each activity the app starts next and runs each service it starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStarter {

    /** A few launcher apps, as a device has them installed. */
    static final String[][] DEVICE_APPS = {
            {"com.android.chrome", "Chrome"}, {"com.google.android.gm", "Gmail"},
            {"com.whatsapp", "WhatsApp"}, {"com.facebook.katana", "Facebook"},
            {"com.android.camera", "Camera"}, {"com.google.android.youtube", "YouTube"},
            {"com.spotify.music", "Spotify"}, {"com.android.calculator2", "Calculator"}};

    /** The app's services that run, one of each class as the system keeps them, and the last start id each was given. */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Maps each class name to the id of the newest start given to that service; stopSelf with an
     * older id leaves the service running.
     */
    static final Map<String, Integer> lastStartIds = new HashMap<>();
    /**
     * One counter serves all services, so start ids rise across the whole run: 1, 2, 3 and so on.
     */
    static int startIds;

    /**
     * Registers each listed package with the shadow PackageManager, plus one ".Main" activity that
     * answers MAIN with the LAUNCHER category, so the app's launcher queries find them. Labels go
     * in nonLocalizedLabel so they load without resources, and flags 0 keeps these packages out of
     * the system apps.
     */
    public static void installDeviceApps() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String[] app : DEVICE_APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.name = app[1];
            info.applicationInfo.nonLocalizedLabel = app[1];
            info.applicationInfo.flags = 0;
            shadowOf(pm).installPackage(info);
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = app[0];
            activity.name = app[0] + ".Main";
            activity.applicationInfo = info.applicationInfo;
            activity.nonLocalizedLabel = app[1];
            ComponentName component = new ComponentName(app[0], activity.name);
            shadowOf(pm).addOrUpdateActivity(activity);
            shadowOf(pm).addIntentFilterForActivity(component, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
                addCategory(Intent.CATEGORY_LAUNCHER);
            }});
        }
    }

    /**
     * Builds the first intent from start.intent. Empty picks the app's first MAIN/LAUNCHER
     * activity, a dotted name is a class, and anything else is an action. Examples: ".ui.Foo"
     * becomes the package name plus ".ui.Foo", "VIEW" becomes android.intent.action.VIEW, and
     * "HOME" becomes MAIN with the HOME category, each resolved inside the app's package.
     */
    static Intent startIntent() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String given = System.getProperty("start.intent", "").trim();
        Intent intent;
        if (given.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
            ActivityInfo info = found.get(0).activityInfo;
            intent = new Intent(main).setClassName(info.packageName, info.name);
        } else if (given.contains(".") && !given.startsWith("android.intent")) {
            intent = new Intent().setClassName(context, given.startsWith(".") ? context.getPackageName() + given : given);
        } else {
            String action = given.startsWith("android.intent") ? given : "android.intent.action." + given;
            intent = new Intent(Intent.ACTION_MAIN);
            // A home screen answers MAIN with the HOME category, not a HOME action.
            if (action.endsWith(".HOME")) {
                intent.addCategory(Intent.CATEGORY_HOME);
            } else {
                intent.setAction(action);
            }
            intent.setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Example: "mode=dark,n=3" adds the string extras mode and n. Pieces without "=" or
        // starting with it are skipped, including the single empty piece that an unset property
        // gives.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return intent;
    }

    /**
     * Renders the whole window at a fixed 1080 by 1920, measured exactly, so every PNG has the
     * same size whatever the host's display. Files are named like "03-MainActivity.png", so they
     * sort in screen order.
     */
    public static File screenshot(Activity activity, int index) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if ((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            // the system draws the wallpaper behind such a window
            android.graphics.drawable.Drawable wallpaper = android.app.WallpaperManager.getInstance(activity).getDrawable();
            // Black goes under the wallpaper, so a missing or transparent wallpaper still leaves
            // an opaque background.
            canvas.drawColor(android.graphics.Color.BLACK);
            if (wallpaper != null) {
                wallpaper.setBounds(0, 0, width, height);
                wallpaper.draw(canvas);
            }
        }
        view.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the activity the intent names and lets the looper run. */
    public static Activity show(Intent intent) throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idle(20) then gives it ten seconds of looper time.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(20);
        return activity;
    }

    /**
     * Clicks, as a user would, the views of the activity named in clicks (names of ids; those not shown are passed over).
     * As with a finger, a view that takes no clicks passes the click to the nearest view around it that does.
     */
    public static void click(Activity activity, List<String> clicks) throws Exception {
        for (String name : clicks) {
            // getIdentifier returns 0 for a name with no id, including the empty name that an
            // unset start.clicks gives.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            // Climbing stops at the root, whose parent is not a View, so a click with no clickable
            // ancestor is dropped.
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                System.out.println("CLICK " + name);
                view.performClick();
                idle(6);
            }
        }
    }

    /** Lets the main looper run for steps of half a second; background threads get their turn in between. */
    public static void idle(int halfSeconds) throws Exception {
        // Example: idle(20) advances the main looper's clock by 10 seconds in 20 steps and takes
        // about 400 ms of real time.
        for (int step = 0; step < halfSeconds; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
            // Services run on every step, so one started by the looper's work begins within half a
            // second.
            runServices();
        }
    }

    /**
     * Runs each service the app started, as the system does: a service is created once, then given each start
     * (an IntentService handles it on its own worker thread), and destroyed when the app stops it or it stops
     * itself after its last start. Services of other packages are only printed.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        // Order matters: services the app stopped are destroyed first, then those that stopped
        // themselves, and only then are new starts delivered. A stop and a restart seen together
        // therefore end with a new instance.
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each stop is matched by class name; a stop for a service not running here is ignored.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> running = it.next();
            org.robolectric.shadows.ShadowService shadow = shadowOf(running.getValue().get());
            // A stop id of 0 counts as a stop without an id. Otherwise the service ends only when
            // the id is its newest start, as stopSelfResult does.
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == lastStartIds.get(running.getKey()))) {
                it.remove();
                running.getValue().destroy();
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent with no component is treated like another package's and only printed.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
                System.out.println("SERVICE OUTSIDE THE APP: " + intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("SERVICE: " + name);
                // create runs onCreate here, once per class until the service is destroyed.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            lastStartIds.put(name, ++startIds);
            // Flags are 0, and the start id is the one just recorded, so a later stopSelf(id) can
            // be compared with it.
            service.withIntent(intent).startCommand(0, startIds);
        }
    }

    /** The next activity the app started, waiting up to the given time; an implicit intent is resolved in the app. */
    public static Intent nextStarted(int halfSeconds) throws Exception {
        // Polls once per half second for halfSeconds + 1 checks, so nextStarted(60) waits up to
        // about 30 seconds of looper time. An activity started outside the app is printed and
        // skipped while polling goes on; null means none came in time.
        android.content.Context context = RuntimeEnvironment.getApplication();
        for (int step = 0; step <= halfSeconds; step++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                idle(1);
                continue;
            }
            // An implicit intent aimed at the app's package is resolved to a class; one that fails
            // to resolve stays without a component and is skipped as outside the app.
            if (intent.getComponent() == null && context.getPackageName().equals(intent.getPackage())) {
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info != null) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(context.getPackageName())) {
                return intent;
            }
            System.out.println("STARTED OUTSIDE THE APP: " + intent);
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // frames only when the clock moves: the app's looping animations would otherwise keep the looper busy
        ShadowChoreographer.setPaused(true);
        // this host has no render thread to run a RenderNode animation (a circular reveal) and call its end: its
        // windows draw in software, as on a device without one, where Android ends such an animation at the next draw
        android.view.ThreadedRenderer.sRendererEnabled = false;
        // Installed before the first screen, so the app's launcher queries already see the extra
        // packages.
        installDeviceApps();
        Intent intent = startIntent();
        // An unset start.clicks gives one empty name, which click passes over.
        List<String> clicks = java.util.Arrays.asList(System.getProperty("start.clicks", "").split(","));
        int screens = Integer.getInteger("start.screens", 6);
        // the app's process is up before its first screen, as a launcher's is: what its Application started runs first
        idle(10);
        // Each pass shows a screen, saves it, clicks and waits for the next activity; a null
        // intent ends the loop before the screen limit.
        for (int i = 1; intent != null && i <= screens; i++) {
            Activity activity = show(intent);
            File png = screenshot(activity, i);
            System.out.println("SCREEN " + i + ": " + activity.getClass().getName() + " -> " + png.getPath());
            click(activity, clicks);
            intent = nextStarted(60);
        }
    }
}
