package ru.ixbevex.Knock;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.appcompat.app.AppCompatActivity;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.io.IOException;

import ru.ixbevex.Knock.databinding.ActivityCameraPreviewBinding;

/**
 * Reads a contact's QR code from the camera's preview frames and hands its text to
 * ContactActivity.ScanObject, which parses it when the contact screen resumes.
 */
public class CameraScanQrCode extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    final String LOG_TAG = "MyLogs [CameraScanQrCode]";

    private Camera camera;
    private final ImageScanner scanner = new ImageScanner();

    static {
        System.loadLibrary("iconv");
        System.loadLibrary("zbarjni");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCameraPreviewBinding binding = ActivityCameraPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.surView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "[surfaceCreated] камера [" + e.getMessage() + "]");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    // Кадр превью в NV21: первые width*height байт - яркость (Y800)
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        if (scanner.scanImage(image) != 0) {
            for (Symbol sym : scanner.getResults()) {
                ContactActivity.ScanObject = sym.getData();
            }
            Log.d(LOG_TAG, "[onPreviewFrame] QR [" + ContactActivity.ScanObject + "]");
            releaseCamera();
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
