/*
 * Publishes the local API server's address as a system property before any test runs. It then
 * builds the package's launcher activity and follows at most one activity that it starts. Next it
 * waits until the application reports a server connection and no dialog is showing. Finally it
 * writes the visible text of that screen to standard output, one TextView per line, walking the
 * view tree depth-first.
 */
package com.veldedex.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldedex.client.utils.Common;

import apiserver.ApiServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app in its host, Robolectric, against the API server stand-in, from the
 * manifest's launcher to the screen it opens, and prints what that screen shows. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        // start returns the server's base URL. The app reads that URL from this property when it
        // looks for servers.
        System.setProperty("veldedex.servers", new ApiServer(new File("stubs/server")).start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(activityOf(launch), launch).setup().get();
        // Taking the next started activity consumes it, and only one hop is followed, so a longer
        // chain of redirects stops at the second screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(activityOf(next), next).setup().get();
        }
        AppTestBase.waitFor(MyApplication.getInstance()::getServerConnected);
        // Passes when no dialog was ever shown or when the latest one has been dismissed.
        AppTestBase.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("== " + screen.getClass().getSimpleName() + " (API server " + Common.API_SERVER + ")");
        print(screen.getWindow().getDecorView());
    }

    private static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text prints the hint in brackets instead; with no hint set, this prints
            // "[null]".
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
