// Host part (not part of the app): starts the app in Robolectric from its launcher activity, with the
// stand-in server (stubs/server) running, and prints what each screen reached shows (its texts; a
// PNG of it goes to target/host/). Run it with stubs/host/start (see stubs/host/README.md).
// Options (-D): host.port (stand-in port; default 8443 = R.string.discovery_service_url, 0 = a free
// port, which the app reaches through its developer-mode settings), host.user and host.password
// (signs in on the login screen), host.wait (seconds to wait for a screen; default 60).
package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.services.ShadowProviderInstaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.StandInServer;

// The JDK's TLS for the app and the stand-in alike (with Robolectric's Conscrypt first, the JDK's
// server-side TLS fails to initialise its EC groups).
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = Integer.getInteger("host.port", 8443);
        server = StandInServer.start(port);
        System.out.println("Stand-in server: " + server.url());
        // On its own port (8443) the app finds the server by R.string.discovery_service_url; on
        // another one through the developer-mode settings.
        TestApplication.discoveryServiceUrl = port == 8443 ? null : server.url();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null)
            server.stop();
    }

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        show(screen);

        String user = System.getProperty("host.user");
        boolean signInTried = false;
        Activity next = await(screen);
        if (next == null) {
            System.out.println("-- The root check (Root.isDeviceRooted) stops the app on its splash screen on this host;");
            System.out.println("-- the host goes on at the login screen, where a device that passes the check goes.");
            next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        while (next != null) {
            screen = next;
            show(screen);
            next = null;
            if (screen instanceof LoginActivity && user != null && !signInTried) {
                signInTried = true;
                System.out.println("-- signing in as " + user);
                ((EditText) screen.findViewById(R.id.login_username)).setText(user);
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("host.password", ""));
                screen.findViewById(R.id.login_login).performClick();
                next = await(screen);
                if (next == null)
                    show(screen);
            }
        }
    }

    /** The activity the screen starts next, built as Android would, or null if none within host.wait. */
    private static Activity await(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.wait", 60);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                return Robolectric.buildActivity(type, started).setup().get();
            }
            if (from.findViewById(R.id.login_error) != null && from.findViewById(R.id.login_error).getVisibility() == View.VISIBLE)
                return null;
            if (from instanceof SplashScreenActivity && ((Application) from.getApplication()).isApplicationReady()
                    && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(from).peekNextStartedActivity() == null)
                    return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  -- dialog --");
            print(dialog.getWindow().getDecorView());
        }

        File dir = new File("target/host");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: " + png.getPath() + ")");
        }
    }

    /** The texts of the visible views, in layout order; fields as [text] or [hint]. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            String text = field.getText().length() > 0 ? field.getText().toString() : field.getHint() == null ? "" : String.valueOf(field.getHint());
            System.out.println("  [" + (field.getTransformationMethod() instanceof PasswordTransformationMethod && field.getText().length() > 0 ? "*****" : text) + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
