package com.landavex.heehaw;

import android.app.Activity;

import com.landavex.heehaw.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start command (README): Robolectric hosts the app. This does the host's part: it starts the stand-in
 * servers, launches the manifest's launcher activity with the application class HeeHaw, lets its status
 * loader run, and prints what the screen shows. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.fresh();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash screen to settle", () -> splash.isFinishing()
                || AppRun.showing(AppRun.dialog())
                || splash.findViewById(com.landavex.hmp.release.R.id.activity_splash_actions).getAlpha() > 0
                && splash.findViewById(com.landavex.hmp.release.R.id.activity_splash_actions).isShown());
        Activity shown = splash;
        if (splash.isFinishing()) {
            android.content.Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("=== the screen ===\n" + AppRun.screen(shown));
    }
}
