/*
 * Static helpers for device state around the app. grantAllFilesAccess turns the app-op behind the
 * all-files access switch on or off for this package. startServer starts StandInServer and then
 * installs the client hook, retrying while the port is still taken.
 */
package com.calsatro.wx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInClient;
import server.StandInServer;

/** What the tests set up around the app: the all-files access switch of the system settings, the stand-in server. */
public final class TestDevice {
    private TestDevice() {
    }

    public static void grantAllFilesAccess(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        // Maps the test's uid to the app's package, so the mode set next is found for this app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The stand-in server on this machine, with the app's client pointed at it. */
    public static StandInServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StandInServer server = StandInServer.start();
                StandInClient.install();
                return server;
            } catch (java.net.BindException e) {
                // a build that ran just before may still hold the port for a moment
                if (i == 300) throw e;
                // Up to 301 attempts 200 ms apart, about a minute, before the BindException is
                // rethrown; StandInClient.install runs only after a start succeeds.
                Thread.sleep(200);
            }
        }
    }
}
