/*
 * Checks that pictures from the page's photo picker reach youjueSystemPhotoDidFinishInfo as base64
 * JPEG data URIs, joined by "*", with the page's tag as the last argument. openGallery bridges
 * openSystemPhoto, picks the gallery from the dialog and returns the started intent. Each test
 * then plays the other app through receiveResult. The pictures are red JPEGs written to external
 * storage, so each test controls what the app reads.
 */
package com.obneno.kaoba;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.obneno.kaoba.download.MyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTestCase {
    private static final String CALLBACK = "javascript:YouJueManager.getInstance().youjueSystemPhotoDidFinishInfo('";

    /**
     * Closing the stream here makes sure the whole image is written before the app reads it,
     * including the stream opened through the content resolver.
     */
    private static void writeImage(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private Uri image(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        writeImage(new FileOutputStream(file), 300, 200);
        return Uri.fromFile(file);
    }

    /** Asks for photos as the page does and chooses the gallery; returns the gallery's intent. */
    private ShadowActivity.IntentForResult openGallery(String datas) throws Exception {
        bridge("{\"nativefunction\":\"openSystemPhoto\",\"datas\":" + datas + "}");
        // Item 1 of the dialog is the gallery; item 0 starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String[] images(String url) {
        assertTrue(url, url.startsWith(CALLBACK));
        // For a URL like CALLBACK + "data:a*data:b','7')", the text between the prefix and the
        // last "','" is "data:a*data:b". Splitting on the character class [*] treats the star
        // literally, which gives two entries.
        return url.substring(CALLBACK.length(), url.lastIndexOf("','")).split("[*]");
    }

    @Test
    public void oneImageFromTheGalleryReachesThePageWithItsTag() throws Exception {
        startMain();
        ShadowActivity.IntentForResult gallery = openGallery("{\"tag\":7,\"image_editing\":\"0\",\"ismultiselect\":\"0\"}");
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // a gallery hands a content Uri
        Uri picked = MyProvider.getUriForFile(activity, "com.obneno.kaoba.provider", new File(image("a.jpg").getPath()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, images(lastUrl()).length);
        assertTrue(images(lastUrl())[0].startsWith("data:image/jpeg;base64,"));
        assertTrue(lastUrl().endsWith("','7')"));
    }

    @Test
    public void severalImagesAreJoinedUpToTheLimit() throws Exception {
        startMain();
        // max_number "2" caps the result: three clip items are returned and two images are sent.
        ShadowActivity.IntentForResult gallery = openGallery("{\"tag\":1,\"ismultiselect\":\"1\",\"max_number\":\"2\"}");
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", image("a.jpg"));
        clip.addItem(new ClipData.Item(image("b.jpg")));
        clip.addItem(new ClipData.Item(image("c.jpg")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, data);
        assertEquals(2, images(lastUrl()).length);
    }

    @Test
    public void croppedImageIsCompressedAndSent() throws Exception {
        startMain();
        ShadowActivity.IntentForResult gallery = openGallery("{\"tag\":3,\"image_editing\":\"1\",\"ismultiselect\":\"0\"}");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image("a.jpg")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acting as the crop app, the test writes an 80×80 image to the Uri the app put in
        // EXTRA_OUTPUT and returns null data, so the result can only come from that Uri.
        writeImage(activity.getContentResolver().openOutputStream(output), 80, 80);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        String image = images(lastUrl())[0];
        // The data after the first comma is base64 JPEG; a decoded width of 80 shows the cropped
        // output was sent, not the 300×200 original.
        byte[] jpeg = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(80, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void photoFromTheCameraReachesThePage() throws Exception {
        startMain();
        bridge("{\"nativefunction\":\"openSystemPhoto\",\"datas\":{\"tag\":5}}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera, like the crop app, writes to EXTRA_OUTPUT and returns null data.
        writeImage(activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 120, 90);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, images(lastUrl()).length);
        assertTrue(lastUrl().endsWith("','5')"));
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        startMain();
        String before = lastUrl();
        ShadowActivity.IntentForResult gallery = openGallery("{\"tag\":7}");
        // A cancelled pick with null data must leave the last loaded URL unchanged.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, lastUrl());
    }
}
