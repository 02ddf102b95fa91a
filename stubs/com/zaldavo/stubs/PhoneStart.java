/*
 * Plays the phone for MainActivity under Robolectric: adds a camera and GPS, sets a fix, hands
 * over a preview surface, grants each permission request, taps capture and copies saved photos to
 * target.
 */
package com.zaldavo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.widget.TextView;

import com.zaldavo.shuiyinxiangji.MainActivity;
import com.zaldavo.shuiyinxiangji.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The start, playing the phone's part: a back camera, a GPS fix, the preview surface and "allow"
 * for each permission asked for; then a tap on the capture button. README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    public static void addCameraAndGps() {
        Context app = RuntimeEnvironment.getApplication();
        // Camera "0" gets blank characteristics, whereas a real device reports lens facing and
        // output sizes.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The framework's part: the TextureView gets its SurfaceTexture and tells the listener. */
    public static void giveSurface(MainActivity activity) {
        TextureView textureView = activity.findViewById(R.id.id_tu_cameradisplay);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
    }

    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() throws Exception {
        addCameraAndGps();
        fix(Double.parseDouble(System.getProperty("lat", "39.9054")), Double.parseDouble(System.getProperty("lon", "116.3976")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        giveSurface(activity);
        PermissionsRequest asked;
        while ((asked = shadowOf(activity).getLastRequestedPermission()) != null
                && activity.checkSelfPermission(asked.requestedPermissions[0]) != 0) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The zero-filled array reads as PERMISSION_GRANTED for each entry; on a real phone
            // the system makes this callback itself after the user answers.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        idle(3000);
        activity.findViewById(R.id.button_capture).performClick();
        idle(1000);

        System.out.println("time:     " + ((TextView) activity.findViewById(R.id.id_tv_time)).getText()
                + "\nlocation: " + ((TextView) activity.findViewById(R.id.id_tv_location)).getText());
        for (File photo : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            System.out.println("photo:    " + photo + "\ncopied to target/" + photo.getName());
            Files.copy(photo.toPath(), Paths.get("target", photo.getName()));
        }
    }
}
