package com.valtavo.iprovpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.valtavo.iprovpn.retrofit.WebServiceFactory;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.OpenVPNService;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host: starts the app the way a launcher does, under Robolectric, outside the test suite.
 *   mvn -q test-compile exec:exec@run [-Dtv=true] [-Dpng=screen.png]
 * It starts the backend stand-in, launches the activity that the manifest's launcher intent names, launches every
 * activity the app starts in turn (as the system would), lets the main looper settle, and prints the screen it lands on.
 * Robolectric only runs inside its JUnit runner, so main() hands one method to JUnitCore. The tests use launch() too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunActivity {
    static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The intents the app started that no activity of this app answers (browser, share chooser, settings...). */
    public static final List<Intent> external = new ArrayList<>();

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(RunActivity.class, "run"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Starts the backend stand-in and the launcher activity (TV: Robolectric's television qualifier); returns the screen it lands on. */
    public static Activity launch(boolean tv) {
        backend.BackendServer.start();
        // the host is an Android VM: Retrofit asks the VM's name to deliver its callbacks on the main thread
        System.setProperty("java.vm.name", "Dalvik");
        started.clear();
        external.clear();
        // each start is a new process: the app's statics start over, and the last one's threads and receivers are gone
        WebServiceFactory.instance = null;
        App.connection_status = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.valtavo.iprovpn.")) t.interrupt();
        }
        try {
            Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (tv) RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television-xhdpi"); // a 1920x1080 TV
        Application app = RuntimeEnvironment.getApplication();
        // as on Android, unbinding does not call onServiceDisconnected: the app keeps the service until it really goes
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Robolectric's clock runs delayed work at once, so background work runs in line: it is done before the looper
        // runs anything else, as on a device, where it is done long before the next tap
        AsyncTask.setDefaultExecutor(Runnable::run);
        // the system binds the app's services: OpenVPNService is the one the app binds to
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.setupService(OpenVPNService.class).onBind(new Intent()));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        return settle();
    }

    /**
     * Lets the main looper and the network settle, starting each activity the app asks for in the order it asked, and
     * bringing the activity on top back to resumed when one above it finished (as the system does); returns the top one.
     */
    public static Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 8; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> asked = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) asked.add(0, next); // newest comes first
            for (Intent next : asked) start(next);
            if (!asked.isEmpty() || resumed(top())) { quiet = 0; continue; }
            quiet++;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return top();
    }

    /** Resumes the activity if it is not; true if it had to. */
    static boolean resumed(Activity a) {
        if (!(a instanceof LifecycleOwner)) return false;
        Lifecycle.State state = ((LifecycleOwner) a).getLifecycle().getCurrentState();
        if (state == Lifecycle.State.RESUMED) return false;
        if (state == Lifecycle.State.CREATED) controllerOf(a).restart();
        controllerOf(a).resume();
        return true;
    }

    /** The top activity that has not finished. */
    public static Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    static void start(Intent intent) {
        if (intent.getComponent() == null) { external.add(intent); return; }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity below = top();
            if (below != null) controllerOf(below).pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            started.add(c);
            c.setup();
            if (!c.get().isFinishing()) {
                c.visible();
            } else if (below != null) { // it finished at once: the one below comes back
                c.pause().stop().destroy();
                resumed(below);
            }
        } catch (ClassNotFoundException e) {
            external.add(intent);
        }
    }

    static ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : started) if (c.get() == a) return c;
        return null;
    }

    @Test
    public void run() throws Exception {
        boolean tv = Boolean.getBoolean("tv");
        Activity activity = launch(tv);
        System.out.println("Screen: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<Fragment> fs = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            if (!fs.isEmpty()) System.out.println("Top fragment: " + fs.get(fs.size() - 1).getClass().getName());
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            int w = tv ? 1920 : 1080, h = tv ? 1080 : 1920;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png);
        }
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    static String safeName(View v) {
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
