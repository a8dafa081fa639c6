/*
 * Calls AppLauncher.OpenAppImpl with the Robolectric application and reads back the started
 * intent, checking the order of its choices: launch an installed app, else open the given link,
 * else open the store's page for the package.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.privotec.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AppLauncher: the installed app, else the link, else the store's page. */
public class AppLauncherTest extends AppTestBase {
    Application app;

    /**
     * Returns the intent that OpenAppImpl started, or null when it started none; each call
     * consumes one started activity.
     */
    private Intent open(String store, String id, String url) {
        new AppLauncher().OpenAppImpl(store, id, url, app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installedAppElseLinkElseStorePage() {
        app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.other";
        ri.activityInfo.name = "com.other.Main";
        // Registers a launcher activity for com.other, so the package manager reports that package
        // as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other"), ri);
        Intent i = open("google", "com.other", "http://x");
        assertEquals("com.other.Main", i.getComponent().getClassName());
        // The launch goes through an application context, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // When the app is not installed, a non-empty link is opened as given; with an empty or
        // null link the store name picks the page URL, and an unknown store starts nothing.
        assertEquals("myapp://x", open("google", "com.none", "myapp://x").getDataString());
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.none", open("amazon", "com.none", "").getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.none", open("google", "com.none", null).getDataString());
        assertNull(open("other", "com.none", null));
    }
}
