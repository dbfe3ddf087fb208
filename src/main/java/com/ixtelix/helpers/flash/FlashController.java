package com.ixtelix.helpers.flash;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.ixtelix.helpers.app.logging.Logger;

/**
 * Switches the camera flash on and off as a torch: through CameraManager from API 23, through an
 * opened Camera before that.
 */
public class FlashController {

    private Context context;
    private FlashListener listener;
    private boolean isOn;
    private Camera camera;

    public FlashController(Context context) {
        this.context = context;
    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        setTorch(!isOn);
    }

    /**
     * Turns the torch off and frees the camera.
     */
    public void release() {
        if (isOn) {
            setTorch(false);
        }
    }

    private void setTorch(boolean on) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTorchMode(on);
            } else if (on) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            } else if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            isOn = on;
            Logger.debug("torch on: " + on);
            if (listener != null) {
                listener.onFlashStateChanged(on);
            }
        } catch (Exception e) {
            Logger.error("torch: " + e);
            if (listener != null) {
                listener.onFlashError(String.valueOf(e.getMessage()));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setTorchMode(boolean on) throws Exception {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            Boolean hasFlash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                manager.setTorchMode(id, on);
                return;
            }
        }
        throw new Exception("no flash");
    }
}
