package com.ixtelix;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host (README: "Start the app").
 * Not part of the test run: the "start" Maven profile runs it alone.
 * It resolves the manifest's MAIN/LAUNCHER activity through the PackageManager (or the intent given by
 * -Dstart.intent=ACTION_OR_ACTIVITY_CLASS and -Dstart.extras=key=value,...), starts it, lets the looper run,
 * follows each activity the app starts next, and writes a PNG of each screen to target/screens/.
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
            if (action.endsWith(".HOME")) {
                intent.addCategory(Intent.CATEGORY_HOME);
            } else {
                intent.setAction(action);
            }
            intent.setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return intent;
    }

    public static File screenshot(Activity activity, int index) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        // frames only when the clock moves: the app's looping animations would otherwise keep the looper busy
        ShadowChoreographer.setPaused(true);
        installDeviceApps();
        Intent intent = startIntent();
        int screens = Integer.getInteger("start.screens", 6);
        for (int i = 1; intent != null && i <= screens; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int step = 0; step < 20; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            }
            File png = screenshot(activity, i);
            System.out.println("SCREEN " + i + ": " + type.getName() + " -> " + png.getPath());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
                System.out.println("STARTED OUTSIDE THE APP: " + intent);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }
}
