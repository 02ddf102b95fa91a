/*
 * Robolectric tests of MainActivity that play the phone's part through the stubs. Each test grants
 * chosen permissions, builds the activity and gives it a preview surface. It then sets GPS fixes
 * and advances the main looper's clock with idle. Private state is read by reflection. The tests
 * cover the clock label, the location (1100) and camera (200) permission requests, the address
 * refresh timing, reopening the camera after a pause, and a capture that saves a watermarked
 * photo.
 */
package com.zaldavo.shuiyinxiangji;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static com.zaldavo.stubs.PhoneStart.fix;
import static com.zaldavo.stubs.PhoneStart.giveSurface;
import static com.zaldavo.stubs.PhoneStart.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;

import com.zaldavo.LocationUtils;
import com.zaldavo.callbackUtils.MyCameraStateCallback;
import com.zaldavo.stubs.CameraStandIn;
import com.zaldavo.stubs.PhoneStart;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The one LocationUtils would outlive a test.
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        // Runs before any activity is built, so the camera and the GPS provider already exist when
        // the activity starts.
        PhoneStart.addCameraAndGps();
    }

    private void start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void allow(int requestCode, String permission) {
        // Robolectric answers no permission request itself. This helper checks the last request's
        // code, grants the permission and calls the result callback by hand; new int[1] holds 0,
        // which is PERMISSION_GRANTED.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[1]);
    }

    private String address() {
        return activity.mTvLocation.getText().toString();
    }

    private MyCameraStateCallback camera() {
        return ReflectionHelpers.getField(activity, "cameraStateCallback");
    }

    /** The camera streams one request, to the preview's surface. */
    private void assertPreviewRuns() {
        // Runs tasks already due on the main looper, such as the session's onConfigured, before
        // the repeating request is read.
        idle(0);
        CaptureRequest preview = Shadow.<CameraStandIn.Session>extract(camera().getCameraCaptureSession()).repeating;
        assertEquals(1, preview.getTargets().size());
        // Because the one target is not the reader's surface, preview frames never reach
        // savePhoto.
        assertNotEquals(camera().getImageReader().getSurface(), preview.getTargets().iterator().next());
    }

    private File[] photos() {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    @Test
    public void opensOnItsScreenWithATickingClock() throws Exception {
        start();
        assertNotNull(activity.textureView);
        assertNotNull(activity.mTvLocation);
        assertNotNull(activity.findViewById(R.id.button_capture));
        String before = activity.mTvTime.getText().toString();
        // Parsing the label with its own pattern and comparing it to the wall clock within 2000 ms
        // checks that it shows the current time.
        long shown = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(before).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 2000);

        // Both a real second and a second of looper time pass, so the label's next update falls on
        // a different second.
        Thread.sleep(1000);
        idle(1000);
        assertNotEquals(before, activity.mTvTime.getText().toString());
    }

    @Test
    public void asksForLocationAndRetriesASecondAfterAllow() {
        start(CAMERA);
        giveSurface(activity);
        fix(39.9050, 116.3970);
        // The fix lies about 70 m from the Beijing entry of the geocoder table, well inside its
        // 5000 m radius.
        allow(1100, ACCESS_FINE_LOCATION);
        // The label is still empty at 1999 ms after the grant and filled one millisecond later,
        // which pins the retry at exactly 2000 ms.
        idle(1999);
        assertEquals("", address());
        idle(1);
        assertEquals("北京市东城区天安门广场", address());
    }

    @Test
    public void showsTheAddressOfTheFixAndFollowsIt() {
        fix(31.2400, 121.4900);
        start(CAMERA, ACCESS_FINE_LOCATION);
        giveSurface(activity);
        idle(1000);
        assertEquals("上海市黄浦区中山东一路外滩", address());

        fix(23.1070, 113.3240);
        // The old address holds for 4999 ms after the previous check and the new fix shows at 5000
        // ms, so the address refreshes every 5000 ms.
        idle(4999);
        assertEquals("上海市黄浦区中山东一路外滩", address());
        idle(1);
        assertEquals("广州市海珠区广州塔", address());

        // Far from every place the lookup finds nothing, and the label empties.
        fix(0.5, -30.0);
        idle(5000);
        assertEquals("", address());
    }

    @Test
    public void opensTheCameraAndStartsThePreviewAgainAfterAPause() {
        start(CAMERA, ACCESS_FINE_LOCATION);
        giveSurface(activity);
        MyCameraStateCallback first = camera();
        assertPreviewRuns();

        controller.pause();
        // A closed CameraDevice throws IllegalStateException from createCaptureRequest, so this
        // proves that pausing closed the first camera.
        assertThrows(IllegalStateException.class, () -> first.getCameraDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        controller.resume();
        assertNotSame(first, camera());
        assertPreviewRuns();
    }

    @Test
    public void asksForTheCameraAndOpensItOnAllow() {
        start();
        giveSurface(activity);
        assertNull(camera());
        // start() granted nothing, yet the last request must be the camera's, with code 200.
        // Granting it opens the camera and starts the preview.
        allow(200, CAMERA);
        assertPreviewRuns();
    }

    @Test
    public void captureSavesTheWatermarkedPhotoAndResumesThePreview() throws Exception {
        start(CAMERA, ACCESS_FINE_LOCATION);
        // A tap before the preview surface exists must throw nothing, and the check below confirms
        // it saved nothing.
        activity.findViewById(R.id.button_capture).performClick();
        giveSurface(activity);
        idle(0);
        assertEquals(0, photos().length);
        activity.findViewById(R.id.button_capture).performClick();
        idle(0);

        assertEquals(1, photos().length);
        File saved = photos()[0];
        assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo keeps the reader's 1280×960 size, because the camera's frame is made at the
        // reader's size.
        assertEquals(camera().getImageReader().getWidth(), photo.getWidth());
        assertEquals(camera().getImageReader().getHeight(), photo.getHeight());
        // The camera's frame is plain blue; only the watermark's text is white.
        boolean white = false;
        // Scans the bottom eighth, rows 840 to 959 of 960, which is exactly the band drawn under
        // the text. Only the white text has red above 220; the blue frame, darkened further by the
        // band, stays below it.
        for (int y = photo.getHeight() * 7 / 8; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                white |= Color.red(photo.getPixel(x, y)) > 220;
            }
        }
        assertTrue(white);
        // After the still, the preview must again be the only repeating request, with the reader's
        // surface not among its targets.
        assertPreviewRuns();
    }
}
