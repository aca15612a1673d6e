/*
 * Robolectric tests walk through the app's first launch using an AppDriver helper that starts
 * activities, taps views by id or label, and records intents sent outside the app. Confirming the
 * agreement dialog should set the "isRead" flag in the "master" preferences. Permission and
 * overlay prompts should then lead to login, or to an update screen when a newer version is
 * offered. The static MyApp.isShowDown flag is shared between tests.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppDriver driver = new AppDriver();

    @After
    public void close() {
        driver.close();
    }

    private boolean agreed() {
        // A missing key reads as false, so a fresh install counts as not agreed.
        return driver.app.getSharedPreferences("master", 0).getBoolean("isRead", false);
    }

    @Test
    public void firstStartAgreesThenAsksPermissionsAndShowsLogin() {
        driver.start(MainActivity.class);
        // Confirm stays disabled until the agree box is ticked.
        assertFalse(driver.find("confirm").isEnabled());
        driver.tap("agree");
        assertTrue(driver.find("confirm").isEnabled());
        // Each of the three links must load the same asset page and be closed before the next tap.
        for (String link : new String[]{"profile", "secret", "secret2"}) {
            driver.tap(link);
            assertEquals("file:///android_asset/profiles.html", shadowOf((WebView) driver.find("profile_web")).getLastLoadedUrl());
            driver.tap("close");
        }
        driver.tap("confirm");
        assertTrue(agreed());
        assertEquals(PackageManager.PERMISSION_GRANTED, driver.app.checkSelfPermission(Manifest.permission.CAMERA));
        driver.tap("确定");
        // The first intent sent outside the app must be the overlay-permission settings request.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, driver.outside.get(0).getAction());
        assertNotNull(driver.find("login_submit"));
    }

    @Test
    public void cancelStoresNoAgreement() {
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("cancel");
        assertFalse(agreed());
        driver.tap("确定");
        assertNotNull(driver.find("login_submit"));
        // A new driver simulates a restart; because cancel stored nothing, the agreement view must
        // appear again.
        driver.close();
        driver = new AppDriver();
        driver.start(MainActivity.class);
        assertNotNull(driver.find("agree"));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("confirm");
        driver.tap("确定");
        assertTrue(driver.top() instanceof ShowUpdateActivity);
        assertTrue(MyApp.isShowDown);
        assertTrue(driver.text("message").contains("维修单现金收款支持上传凭证"));
        driver.tap("更新");
        // Waits for the download, after which the last outside intent must be the APK install.
        driver.wait(2);
        Intent install = driver.lastOutside();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded archive must carry version 2.1.0, the version the update screen offered.
        try (ZipFile apk = new ZipFile(new File(driver.app.getExternalCacheDir(), "rtmaster.apk"))) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8").startsWith("version=2.1.0"));
        }
        assertTrue(driver.top() instanceof LoginActivity);
    }

    @Test
    public void theInstalledNewestVersionOffersNothing() {
        // With the installed version equal to the offered 2.1.0, no update applies; the flag is
        // preset so the test can show the check clears it.
        shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).versionName = "2.1.0";
        MyApp.isShowDown = true;
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("confirm");
        driver.tap("确定");
        assertFalse(MyApp.isShowDown);
        assertTrue(driver.top() instanceof LoginActivity);
    }
}
