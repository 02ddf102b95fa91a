/*
 * Shows a live camera preview on a TextureView with the current time and a reverse-geocoded
 * address overlaid, and takes a still capture when the capture button is clicked. onCreate binds
 * the views, opens the camera once the preview surface exists, and starts a clock that redraws
 * every second through CameraHandler messages. openCamera checks the camera permission, starts the
 * location lookup, and opens the first camera with a new MyCameraStateCallback. That callback
 * holds the device, session and ImageReader that takePicture and startPreview read later. onPause
 * closes the device and sets a flag so that onResume reopens it.
 */
package com.zaldavo.shuiyinxiangji;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldavo.LocationUtils;
import com.zaldavo.callbackUtils.MyCameraStateCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Values of Message.what that CameraHandler dispatches on: RUNTIME refreshes the clock and
     * RUNLocation refreshes the address.
     */
    public final static int RUNTIME = 1000;
    public final static int RUNLocation = 2000;

    /**
     * Filled by ButterKnife.bind in onCreate through MainActivity_ViewBinding, and null before
     * that call.
     */
    @BindView(R.id.id_tu_cameradisplay) TextureView textureView;

    @BindView(R.id.id_tv_time) TextView mTvTime;
    @BindView(R.id.id_tv_location) TextView mTvLocation;

    /**
     * Lets onResume reopen the camera only after a real pause; on first start the surface listener
     * opens it instead.
     */
    private boolean isPaused = false;

    /**
     * Replaced on every openCamera call and null until the first one gets past the permission
     * check.
     */
    private MyCameraStateCallback cameraStateCallback;
    Handler runOnUiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * CameraHandler's no-argument Handler constructor binds it to the looper of the thread that
     * builds the activity, so its messages run there.
     */
    private final CameraHandler handler = new CameraHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the listener and setCurrTime below, since both use the bound fields.
        ButterKnife.bind(this);

        // The camera is opened only once the SurfaceTexture exists, because the preview request
        // targets that surface.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Starts the clock loop, since each setCurrTime call schedules the next one.
        setCurrTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "onResume: ");
        if(isPaused){
            isPaused = false;
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TAG", "onPause: ");
        isPaused = true;
        // Only the device is closed; cameraStateCallback stays set, so takePicture still reaches
        // it and relies on its getCameraDevice check.
        if (cameraStateCallback != null && cameraStateCallback.getCameraDevice() != null)
            cameraStateCallback.getCameraDevice().close();
    }


    /**
     * Writes the current time to the second into mTvTime, then posts RUNTIME with a 1000 ms delay.
     * CameraHandler calls back here, so the text updates about once a second while the activity is
     * still reachable.
     */
    private void setCurrTime() {
        long date = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss" );
        String time = simpleDateFormat.format(new Date(date));

        mTvTime.setText(time);

        Message message = Message.obtain();

        message.what = RUNTIME;

        handler.sendMessageDelayed(message,1000);



    }

    private void openLocation(){

        // Asks LocationUtils to fetch a location, then reads the current one right away. If that
        // is still null the method returns, and no address refresh starts from this call.
        LocationUtils.getInstance(this).getLocation();

        Location location = LocationUtils.getInstance(this).showLocation();


        if(location == null){
            return;
        }

        // The first address appears after one second; setLocationText then reschedules itself
        // every five seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setLocationText();
            }
        }, 1000);

    }

    /**
     * Returns without rescheduling when no location is available, so the five-second refresh loop
     * stops at the first null.
     */
    private void setLocationText() {
        Location location = LocationUtils.getInstance(this).showLocation();
        if(location == null){
            return;
        }

        // The Geocoder lookup in getAddress runs synchronously on this thread, the main one here.
        mTvLocation.setText(getAddress(location.getLatitude(),location.getLongitude()));

        Message message = Message.obtain();
        message.what = RUNLocation;
        handler.sendMessageDelayed(message,5*1000);

    }

    /**
     * Asks Geocoder for at most one result for the coordinates. It returns an empty string if the
     * lookup throws IOException or finds nothing, and otherwise returns the first address line of
     * the first match.
     */
    public String getAddress( double latitude ,  double longitude ) {
        Geocoder gc =  new Geocoder( this );
        List<Address> addressList =  null ;
        try  {
            addressList = gc.getFromLocation( latitude, longitude,  1 );
        }  catch  (IOException e) {
            e.printStackTrace();
        }
        String add =  "" ;
        if  (addressList !=  null  && addressList.size() >  0 ) {
            Address address = addressList.get( 0 );
            add += address.getAddressLine( 0 );

        }
        return  add;
    }

    private void openCamera() {

        CameraManager cameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
        try {
            // Always uses the first ID in the list, whatever the list order.
            String camID = (cameraManager.getCameraIdList())[0];

            // Without the permission it requests it under code 200 and stops;
            // onRequestPermissionsResult calls openCamera again once the permission is granted.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},200);
                return;
            }

            // Location tracking starts only after the camera permission is confirmed.
            openLocation();

            // The callback is stored before opening so that onPause and takePicture can reach the
            // device; the null handler sends callbacks to this thread's looper.
            cameraManager.openCamera(camID, cameraStateCallback = new MyCameraStateCallback(textureView,this), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission was requested under code
        // 200.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }

        // A grant under request code 1100 retries openLocation after one second.
        if (requestCode == 1100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    openLocation();
                }
            }, 1*1000);
        }
    }

    /**
     * Copies the displayed time and a fixed location literal into the callback, then returns if no
     * device is open. It stops the repeating preview and aborts pending captures so the still
     * request runs alone. When the capture completes, startPreview restarts the preview.
     */
    private void takePicture() {
        if (cameraStateCallback != null) {

            cameraStateCallback.setTimeStr(mTvTime.getText().toString());
            cameraStateCallback.setLocationStr("示例省示例市示例路");
        }
        if (cameraStateCallback == null || cameraStateCallback.getCameraDevice() == null)
            return;
        CameraDevice cameraDevice = cameraStateCallback.getCameraDevice();
        CaptureRequest.Builder captureRequest = null;
        try {
            captureRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still frame goes to the callback's ImageReader surface, not to the TextureView.
            captureRequest.addTarget(cameraStateCallback.getImageReader().getSurface());
            // Continuous-picture autofocus, with auto-exposure that fires the flash when needed.
            captureRequest.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    startPreview(session);
                }
            };
            cameraStateCallback.getCameraCaptureSession().stopRepeating();
            cameraStateCallback.getCameraCaptureSession().abortCaptures();
            cameraStateCallback.getCameraCaptureSession().capture(captureRequest.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the TextureView's SurfaceTexture in a new Surface and sets a repeating preview request
     * on the session handed in from the capture callback.
     */
    private void startPreview(CameraCaptureSession session) {
        try {
            CaptureRequest.Builder previewRequestBuilder = cameraStateCallback.getCameraDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(new Surface(textureView.getSurfaceTexture()));
            session.setRepeatingRequest(previewRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * ButterKnife wires this through a debouncing listener, so the ID check always matches for
     * that button.
     */
    @OnClick(R.id.button_capture)
    public void btnClick(View view){
        if(view.getId() == R.id.button_capture){
            takePicture();
        }
    }

    /**
     * Static and holding only a weak reference, so delayed messages do not keep a finished
     * activity alive; messages that arrive after collection are dropped.
     */
    private static class CameraHandler extends Handler {
        public final WeakReference<MainActivity> mWeakReference;
        public CameraHandler(MainActivity activity) {
            mWeakReference = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            // Messages with any other what value are ignored.
            if (msg.what == RUNTIME) {
                activity.setCurrTime();
            }else if(msg.what == RUNLocation){
                activity.setLocationText();
            }


        }

    }

}
