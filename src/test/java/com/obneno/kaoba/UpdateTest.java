/*
 * Checks the update check that MainActivity makes on start against a MockWebServer that serves as
 * BASE_URL. A newer version shows an AlertDialog with the remark; accepting it downloads the APK
 * behind a ProgressDialog and then starts an install intent. A failed download closes the progress
 * dialog, and an equal version or a server error shows no dialog.
 */
package com.obneno.kaoba;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class UpdateTest extends AppTestCase {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // JUnit runs the superclass @Before first, so this replaces the unreachable address set by
        // resetSettings.
        Constants.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The download url points at the same server, so the next queued response becomes the APK
     * body.
     */
    private void answerVersion(String version) {
        server.enqueue(new MockResponse().setBody("{\"datas\":[{\"version\":\"" + version
                + "\",\"remark\":\"修复问题\",\"url\":\"" + server.url("/app.apk") + "\"}]}"));
    }

    private static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        // 2.3 is above the 2.2 that the app reports in its version cookie, and 2.2 is used below
        // as the same version.
        answerVersion("2.3");
        byte[] apk = new byte[100_000];
        Arrays.fill(apk, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        startMain();
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/app/version?type=1&appid=1313", request.getPath());

        waitFor(() -> latestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();

        Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Both waits are needed: the install intent and progress reaching 100 are reported
        // separately.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        waitFor(() -> ((ProgressDialog) progress).getProgress() == 100);
        File file = new File(Environment.getExternalStorageDirectory(), "商城.apk");
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The Chinese file name appears percent-encoded as UTF-8 in the content Uri.
        assertEquals("content://com.obneno.kaoba.provider/external/%E5%95%86%E5%9F%8E.apk", install.getDataString());
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() throws Exception {
        // Two failure kinds: an HTTP 404, and a body cut off mid-transfer by the socket policy.
        MockResponse[] failures = {new MockResponse().setResponseCode(404),
                new MockResponse().setBody(new Buffer().write(new byte[100_000])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)};
        for (MockResponse failure : failures) {
            answerVersion("2.3");
            server.enqueue(failure);
            // finishMain does nothing on the first pass, when controller is null, and destroys the
            // previous round's activity on the second, so each start makes its own check.
            finishMain();
            startMain();
            waitFor(() -> latestDialog() instanceof AlertDialog);
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowMainLooper().idle();
            Dialog progress = latestDialog();
            assertTrue(progress instanceof ProgressDialog);
            waitFor(() -> !progress.isShowing());
        }
    }

    @Test
    public void sameVersionOrFailureShowsNoDialog() throws Exception {
        answerVersion("2.2");
        startMain();
        // takeRequest waits for the check to arrive; the sleep and idle let its answer be handled
        // before asserting no dialog.
        server.takeRequest();
        Thread.sleep(300);
        shadowMainLooper().idle();
        assertNull(latestDialog());
        // startMain then replaces controller, so the @After teardown destroys only the second
        // activity.
        controller.pause().stop().destroy();

        server.enqueue(new MockResponse().setResponseCode(500));
        startMain();
        server.takeRequest();
        Thread.sleep(300);
        shadowMainLooper().idle();
        assertNull(latestDialog());
    }
}
