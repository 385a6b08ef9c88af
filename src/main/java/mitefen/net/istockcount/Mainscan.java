/*
 * Opens the camera on resume, shows its preview on a full-screen SurfaceView and hands every
 * preview frame to a ZXing reader. The first frame that decodes ends the activity with RESULT_OK.
 * The surface and the camera can become ready in either order, so onResume and surfaceCreated each
 * attach the preview display once the other half exists. onPause drops the frame callback and
 * releases the camera, and the next onResume opens it again.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

// Camera scanner for the count screen: returns the barcode it reads as the extra "chassisno"
public class Mainscan extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader serves every frame, and it is reset after each attempt, whether that attempt
	 * found a code or not.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// The holder stays null until surfaceCreated has run; in that case surfaceCreated
			// attaches the display later.
			if (holder != null) {
				camera.setPreviewDisplay(holder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Camera.open throws a RuntimeException when no camera can be had; the activity then
			// finishes without setting a result, so the caller gets RESULT_CANCELED.
			Toast.makeText(getApplicationContext(), "เปิดกล้องไม่ได้ ...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopPreview and release, so no frame reaches a
			// released camera. The field is cleared so that onPause can run again without touching
			// it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Clearing the holder keeps a later onResume from attaching a surface that no longer
		// exists.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		// Only the first width × height bytes of the frame are read, which is the luminance plane
		// of the preview. The crop covers the whole frame and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("chassisno", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// no barcode in this frame: wait for the next one
		} finally {
			reader.reset();
		}
	}
}
