/*
 * Runs the app once under Robolectric to show its first real screen. It starts StandInServer,
 * installs the client hook, launches the splash with the launcher intent and waits in real time
 * until the splash starts its next screen. It builds the main screen from that intent, then prints
 * the visible view tree and any showing dialog. It draws the decor view into a bitmap saved as
 * PNG, and the finally block always removes the hook and stops the server.
 */
package com.calsatro.wx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInClient;
import server.StandInServer;

/**
 * The README's start command (not part of the test run): starts the app under Robolectric from the manifest's
 * launcher intent through the splash to the main screen, with the stand-in server on this machine, prints each
 * visible view's id name and text, and saves target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        StandInClient.install();
        try {
            // The intent comes from the manifest's launcher entry, so the splash starts as a
            // home-screen tap would start it.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(PictureSplashActivity.class, launch).setup().get();
            Intent next = null;
            // There is no time limit: the loop polls every 100 ms until the splash has started
            // something, without idling the main looper.
            while (next == null) {
                Thread.sleep(100);
                next = shadowOf(splash).getNextStartedActivity();
            }
            // visible() attaches the window, so the decor view gets a size to print and draw.
            Activity main = Robolectric.buildActivity(PictureMainActivity.class, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = main.getWindow().getDecorView();
            System.out.println("== " + main.getClass().getSimpleName());
            print(root, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
            // At least 1 by 1, because createBitmap rejects a zero width or height, which a root
            // without layout would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("user.dir"), "target/app-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png);
        } finally {
            StandInClient.uninstall();
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives the bare name, so a view with R.id.tv_title prints as
        // #tv_title.
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // A view prints only when it has an id or non-empty text, but its children are visited
        // either way, each level indented two more spaces.
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && !text.isEmpty() ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
