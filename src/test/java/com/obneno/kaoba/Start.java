/*
 * Starts MainActivity under Robolectric and prints the loaded URL and the shop's cookies instead
 * of asserting anything. Because it does not extend AppTestCase, none of that class's setting
 * resets or teardown run here.
 */
package com.obneno.kaoba;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.obneno.kaoba.activity.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's launcher activity under Robolectric and prints what it did:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper tasks due within the next 500 ms, so delayed startup work shows in the
        // printout.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("loaded:  " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("cookies: " + CookieManager.getInstance().getCookie("mobile.shop.example/"));
    }
}
