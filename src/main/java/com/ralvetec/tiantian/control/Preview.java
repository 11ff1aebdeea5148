package com.ralvetec.tiantian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ralvetec.tiantian.conts.ConstStrings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface. The camera is opened in surfaceCreated, configured in surfaceChanged and
 * released in surfaceDestroyed. Only the two-argument constructor registers these callbacks.
 */
public class Preview extends SurfaceView implements
		SurfaceHolder.Callback {
	SurfaceHolder mHolder;
	Camera mCamera;
	private boolean isPreviewRunning = false;// 是否预览中
	private Context context;

	private Camera.Parameters parameters;
	private int orientation_rotate;

	public Preview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	String filePath;

	public Preview(Context context) {
		super(context);

	}

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		destroyBitmap();

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// No camera when surfaceCreated could not attach the display.
		if (mCamera == null)
			return;
		// The preview is stopped before its size is changed below.
		if (isPreviewRunning) {
			mCamera.stopPreview();
		}

		parameters = mCamera.getParameters();
		parameters.getSupportedPreviewSizes();

		int pictureHeight = 0;
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

		// Only the first supported picture size is checked. Picture size is 640x480 either way;
		// only the preview size differs.
		pictureHeight = pictureSizes.get(0).height;
		if (pictureHeight == 2448) {
			parameters.setPreviewSize(480, 320);
			parameters.setPictureSize(640, 480);
		} else {
			parameters.setPreviewSize(640, 480);
			parameters.setPictureSize(640, 480);

		}
		parameters.setPictureFormat(PixelFormat.JPEG);

		// Tags the saved JPEG as rotated 90 degrees. setDisplayOrientation turns only the
		// on-screen preview.
		parameters.set("rotation", 90);

		mCamera.setParameters(parameters);
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		isPreviewRunning = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the display can't be attached, the camera is released and mCamera stays null,
			// which disables takePicture, touch focus and the other surface callbacks.
			mCamera.release();
			mCamera = null;
			Log.e("Error", e.getMessage(), e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		mCamera.stopPreview();
		isPreviewRunning = false;
		// release the camera
		mCamera.release();
		mCamera = null;
	}

	public void setOrientation_rotate(int orientation_rotate) {
		this.orientation_rotate = orientation_rotate;
	}

	/**
	 * Relies on parameters set in surfaceChanged, and shoots only while the preview runs, as the
	 * camera needs. Value 0 refuses the shot. Values 1 to 4 give rotations of 90, 0, 180 and 270.
	 * Any other value keeps the last rotation.
	 */
	public void takePicture() {
		if (mCamera != null && isPreviewRunning) {
			if (orientation_rotate == 0) {

				ConstStrings.OrientationFlag = false;
				Toast.makeText(CSFactory.getCurContext(), "Wrong Orientation",
						Toast.LENGTH_SHORT).show();

			} else {
				if (orientation_rotate == 1) {

					ConstStrings.OrientationFlag = true;
					parameters.set("rotation", 90);

				} else if (orientation_rotate == 2) {

					ConstStrings.OrientationFlag = true;
					parameters.set("rotation", 00);

				} else if (orientation_rotate == 3) {

					ConstStrings.OrientationFlag = true;
					parameters.set("rotation", 180);

				} else if (orientation_rotate == 4) {

					ConstStrings.OrientationFlag = true;
					parameters.set("rotation", 270);

				}

				mCamera.setParameters(parameters);
				mCamera.takePicture(mShutterListener, null, jpegCallback);
				// The preview stops after a capture, so touch focus and a further capture are
				// ignored until setPreviewRunning(true) is called.
				isPreviewRunning = false;
			}

		}
	}

	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Autofocus fires only on a press above y = 720 while previewing. Returning false
		// otherwise lets the event pass on.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getY() < 720 && mCamera != null && isPreviewRunning) {

			Log.e("XY===", event.getX() + "---" + event.getY() + "");

			mCamera.autoFocus(mAutoFocusCallBack);

			return true;

		} else {
			return false;
		}
	}

	private Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	Bitmap CameraBitmap, resizedBitmap;
	Canvas canvas = null;

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// setFilePath must be called first. An existing file is overwritten, since
			// createNewFile() just returns false.
			File pictureFile = new File(filePath);
			try {
				pictureFile.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(pictureFile));
				bos.write(data);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Keeps the aspect ratio and recycles the input unless it comes back as the result, so callers
	 * must use only the result. 1280x960 at width 640 gives ratio 0.75, height 480 and scale 0.5.
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int newWidth) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Log.e("===CameraBitmap====", String.valueOf(width) + "--"
				+ String.valueOf(height));

		// 假如按宽度进行缩放,计算缩放比例
		float ratio = ((float) height) / ((float) width);
		// The cast truncates: 1000x333 at width 500 gives height 166.
		int newHeight = (int) ((newWidth) * ratio);
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 创建操作图片用的变换矩阵
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		Log.e("===resizedBitmap====", String.valueOf(resizedBitmap.getWidth())
				+ "--" + String.valueOf(resizedBitmap.getHeight()));
		if (resizedBitmap != bitmap)
			bitmap.recycle();
		return resizedBitmap;

	}

	/**
	 * 1280x960 at height 480 gives width 640. The input is recycled unless it is the result.
	 */
	public static Bitmap ResizeBitmapByHeight(Bitmap bitmap, int newHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Log.e("===CameraBitmap====", String.valueOf(width) + "--"
				+ String.valueOf(height));

		// 按高度进行缩放,计算缩放比例
		float ratio = ((float) width) / ((float) height);
		int newWidth = (int) ((newHeight) * ratio);
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 创建操作图片用的变换矩阵
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		Log.e("===resizedBitmap====", String.valueOf(resizedBitmap.getWidth())
				+ "--" + String.valueOf(resizedBitmap.getHeight()));
		if (resizedBitmap != bitmap)
			bitmap.recycle();
		return resizedBitmap;

	}

	public void destroyBitmap() {
		if (CameraBitmap != null) {
			boolean finish = CameraBitmap.isRecycled();
		}
	}

	public Camera getMCamera() {
		return mCamera;
	}

	public boolean isPreviewRunning() {
		return isPreviewRunning;
	}

	public void setPreviewRunning(boolean previewRunning) {
		isPreviewRunning = previewRunning;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
