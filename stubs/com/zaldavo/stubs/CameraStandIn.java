package com.zaldavo.stubs;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's camera: Robolectric's session produces nothing. A still capture hands
 * each target ImageReader a plain blue JPEG frame of its size; the repeating request is kept.
 */
public class CameraStandIn {

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSession session;
        public CaptureRequest repeating;

        /**
         * Only stores the request and returns a fixed 1. On a device the repeating request keeps
         * producing frames for its targets and returns a new sequence id.
         */
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            repeating = request;
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            repeating = null;
        }

        /**
         * Empty here, whereas the framework discards pending and in-flight captures.
         */
        @Implementation
        protected void abortCaptures() {
        }

        /**
         * Completion is reported with a null TotalCaptureResult, unlike the framework, which
         * passes the capture's result. The fixed 1 is returned where the framework gives a new
         * sequence id.
         */
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                ImageReader reader = ReflectionHelpers.callInstanceMethod(Shadow.extract(target), "getContainerImageReader");
                if (reader != null) {
                    Bitmap frame = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
                    frame.eraseColor(0xFF3366CC);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
                    Shadow.<Reader>extract(reader).deliver(jpeg.toByteArray());
                }
            }
            // As on a device, a null handler means the calling thread's looper.
            (handler != null ? handler : new Handler(Looper.myLooper()))
                    .post(() -> callback.onCaptureCompleted(session, request, null));
            return 1;
        }
    }

    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @RealObject ImageReader reader;
        private final ArrayDeque<Image> frames = new ArrayDeque<>();

        void deliver(byte[] jpeg) {
            // As for ImageFormat.JPEG, plane 0 holds the compressed bytes.
            frames.add(new Image() {
                @Override public int getFormat() { return reader.getImageFormat(); }
                @Override public int getWidth() { return reader.getWidth(); }
                @Override public int getHeight() { return reader.getHeight(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() { }
                @Override public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        @Override public int getRowStride() { return 0; }
                        @Override public int getPixelStride() { return 0; }
                        @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
                    }};
                }
            });
            ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
            Executor executor = ReflectionHelpers.getField(reader, "mListenerExecutor");
            if (listener != null) {
                executor.execute(() -> listener.onImageAvailable(reader));
            }
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image latest = frames.pollLast();
            frames.clear();
            return latest;
        }
    }
}
