/*
 * Drives one opened camera. On opening it builds a 1280×960 JPEG ImageReader and a session whose
 * outputs are the preview surface and the reader's surface. Once the session is configured, it
 * repeats a preview request aimed at the preview surface alone. Stills reach the reader only
 * through a capture request built elsewhere from the getters. Each image goes on the main thread
 * to savePhoto, which decodes it, draws the strings set earlier, saves it in the app's external
 * Pictures folder and shows the path.
 */
package com.zaldavo.callbackUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Starts the preview on the TextureView once the camera opens, and keeps an ImageReader for
 * stills: each gets the time and location lines drawn on it and is saved as a JPEG.
 */
public class MyCameraStateCallback extends CameraDevice.StateCallback {

    private final TextureView textureView;
    private final Context context;
    /**
     * The reader's listener, the session callbacks and the preview results are all delivered on
     * the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    private CameraCaptureSession cameraCaptureSession;
    /**
     * Read when an image is saved, not when a still is asked for, so a photo carries the strings
     * set last before its image arrives.
     */
    private String timeStr = "";
    private String locationStr = "";

    public MyCameraStateCallback(TextureView textureView, Context context) {
        this.textureView = textureView;
        this.context = context;
    }

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        cameraDevice = camera;
        imageReader = ImageReader.newInstance(1280, 960, ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                savePhoto(reader);
            }
        }, handler);
        // getSurfaceTexture must already be non-null here, since Surface refuses a null
        // SurfaceTexture. The camera may therefore only be opened after the texture view's surface
        // exists.
        final Surface previewSurface = new Surface(textureView.getSurfaceTexture());
        try {
            // Camera2 accepts only request targets that were configured into the session. The
            // reader's surface is added now even though the preview never targets it.
            camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            cameraCaptureSession = session;
                            try {
                                CaptureRequest.Builder previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                previewRequestBuilder.addTarget(previewSurface);
                                session.setRepeatingRequest(previewRequestBuilder.build(), null, handler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                        }
                    }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        camera.close();
        cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        camera.close();
        cameraDevice = null;
    }

    private void savePhoto(ImageReader reader) {
        // Older queued images are dropped in favour of the newest. Null means nothing was queued,
        // and then no file is written.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // For JPEG the single plane holds the compressed bytes. They are copied out before
        // close(), after which the buffer may not be read, and closing frees one of the reader's
        // two slots.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A Canvas can only be built on a mutable bitmap, so the decoded copy must be mutable.
        options.inMutable = true;
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        drawWatermark(new Canvas(photo), photo.getWidth(), photo.getHeight());

        // The name carries the time to the millisecond, so two stills taken a second apart never
        // share a file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the toast, so a path is shown only for a file that was written.
            return;
        }
        Toast.makeText(context, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }

    /** White text on a dark band at the bottom, so that both lines read over any picture. */
    private void drawWatermark(Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Everything scales with the picture height. For a 960-pixel-tall photo the text is 40 px,
        // the band covers rows 840 to 960, and the two baselines sit at 892 and 940.
        float textSize = height / 24f;
        paint.setTextSize(textSize);
        paint.setColor(Color.argb(140, 0, 0, 0));
        canvas.drawRect(0, height - textSize * 3, width, height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(timeStr, textSize / 2, height - textSize * 1.7f, paint);
        canvas.drawText(locationStr, textSize / 2, height - textSize * 0.5f, paint);
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    /**
     * Null before onOpened and after a disconnect or error. The session getter stays null until
     * onConfigured.
     */
    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    public ImageReader getImageReader() {
        return imageReader;
    }

    public CameraCaptureSession getCameraCaptureSession() {
        return cameraCaptureSession;
    }
}
