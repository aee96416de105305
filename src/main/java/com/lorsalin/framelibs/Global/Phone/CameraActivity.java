/*
 * Drives a camera capture flow: the camera opens when the preview surface is created, and it is
 * released when the surface is destroyed or the activity finishes. The shutter button stores the
 * JPEG bytes in buffer, stops the preview and shows a thumbnail in CustomImageControl. CheckStatus
 * then swaps the shooting and review controls, and status blocks tap-to-focus while a shot is
 * under review. From review the user can give up, save and continue, save and finish, or crop.
 * Saving adds tempPath to the application's path list first and then writes buffer there with an
 * EXIF orientation. buffer and tempPath are shared by all these handlers, and each new picture
 * clears tempPath.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.BitmapUtils;
import com.lorsalin.framelibs.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：【项目开发】拍照
 *
 */
public class CameraActivity extends ApplicationActivity implements OnClickListener {

    /**
     * 摄像头
     */
    private Camera myCamera;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Button camera_btn_give_up, camera_btn_save_continue, camera_btn_save, camera_btn_take_picture;
    /**
     * Review-state layouts: the button row and the layer holding the thumbnail, both shown by
     * CheckStatus(false) and hidden by CheckStatus(true).
     */
    private LinearLayout camera_layout_btn_visibility, camera_layout_bitmap_visibility;
    /**
     * Read from the open camera in InitParameter, edited there, and written back in a single
     * setParameters call.
     */
    private Parameters parameters = null;
    /**
     * 相片存储路径
     */
    private String tempPath = null;
    /**
     * 数据
     */
    private byte[] buffer;
    /**
     * true 是可以拍照
     * false 是不能拍照
     */
    private boolean status = true;
    /**
     * 控件
     */
    private CustomImageControl camera_iv_bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//使窗口支持透明度
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        surfaceView = (SurfaceView) $.findViewById(R.id.surfaceView);
        holder = surfaceView.getHolder();//SurfaceHolder是SurfaceView的控制接口
        holder.setKeepScreenOn(true);//保持屏幕常亮

        // A tap starts an autofocus only while a camera is open and status allows shooting.
        // Returning false leaves the event unconsumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (myCamera != null)// 摄像头已打开
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (status) {
                            myCamera.autoFocus(null);
                        }
                    }
                }
                return false;
            }
        });
        // Push buffers are the surface type camera preview needs on old platform versions; newer
        // versions set the type themselves and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //Surface类型
        // The callback ties the camera's lifetime to the surface: it is opened in surfaceCreated
        // and released in surfaceDestroyed.
        holder.addCallback(new SurfaceCallback());
        //放弃
        camera_btn_give_up = (Button) $.findViewById(R.id.camera_btn_give_up);
        camera_btn_give_up.setOnClickListener(this);
        //保存并继续
        camera_btn_save_continue = (Button) $.findViewById(R.id.camera_btn_save_continue);
        camera_btn_save_continue.setOnClickListener(this);
        //保存
        camera_btn_save = (Button) $.findViewById(R.id.camera_btn_save);
        camera_btn_save.setOnClickListener(this);
        //拍照
        camera_btn_take_picture = (Button) $.findViewById(R.id.camera_btn_take_picture);
        camera_btn_take_picture.setOnClickListener(this);

        camera_layout_btn_visibility = (LinearLayout) $.findViewById(R.id.camera_layout_btn_visibility);
        camera_layout_bitmap_visibility = (LinearLayout) $.findViewById(R.id.camera_layout_bitmap_visibility);

        // Returning true consumes every touch on the review layer, so touches stop there while a
        // shot is shown.
        camera_layout_bitmap_visibility.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The control only reports clicks; writing and cropping the shot are done in this
        // activity.
        camera_iv_bitmap = (CustomImageControl) $.findViewById(R.id.camera_iv_bitmap);
        camera_iv_bitmap.setOnCropClickListener(new CustomImageControl.OnCropClickListener() {

            @Override
            public void onRotatingClick() {
            }

            @Override
            public void onCropClick() {
                // The shot is written before it can be cropped.
                if (tempPath == null) { getPath(); if (!saveToSDCard(buffer)) { tempPath = null; return; } }
                // The crop target is a file of the same name in the Temp folder; for example
                // .../DCIM/Camera/shot.jpg maps to fetchPath("/Temp/shot.jpg"). A path that
                // already contains "Temp" is reused as is.
                cropFun(tempPath, tempPath.contains("Temp") ? tempPath : fetchApplication().fetchPath(File.separator + "Temp" + File.separator + new File(tempPath).getName()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_btn_give_up) {
            // Give up restarts the preview and returns to shooting state; buffer and tempPath stay
            // until the next onPictureTaken replaces them.
            myCamera.startPreview();
            CheckStatus(true);
        } else if (id == R.id.camera_btn_save_continue) {
            // Save-and-continue keeps the cropped file when there is one; otherwise the shot gets
            // its own file here, as Save does.
            if (tempPath == null) getPath();
            if (addPathToList()) {
                // A file already at tempPath, as left by a crop, is kept; otherwise the shot is
                // written, and if that fails the path is taken back out of the list. When the list
                // refuses the path, nothing happens and the review stays on screen.
                if (!new File(tempPath).exists() && !saveToSDCard(buffer)) { fetchApplication().removeListPath(tempPath); return; }
                myCamera.startPreview();
                CheckStatus(true);
            }
        } else if (id == R.id.camera_btn_save) {
            // Save always builds a fresh timestamped path, even when a crop has already set
            // tempPath.
            getPath();
            if (addPathToList()) {
                // The file is written only after the list accepts the path; when the list is full
                // or the write fails nothing is kept and the activity stays open.
                if (!saveToSDCard(buffer)) { fetchApplication().removeListPath(tempPath); return; }
                // Result code 5 is handed back before finish, and finish also releases the camera.
                setResult(5);
                finish();
            }
        } else if (id == R.id.camera_btn_take_picture) {
            btnOnclick();
        }
    }

    /**
     * 拍照
     */
    public void btnOnclick() {
        // No raw callback is passed, so the image arrives only as JPEG bytes in MyPictureCallback.
        if (myCamera != null) {
            myCamera.takePicture(shutterCallback, null, new MyPictureCallback());
        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /**
     * Receives the JPEG bytes after takePicture and moves the screen into review state.
     */
    private final class MyPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            buffer = data;
            tempPath = null; // a new shot has no file yet
            // The preview is stopped so the shot stays frozen for review; Give up and
            // Save-and-continue restart it.
            myCamera.stopPreview();
            try {
                // The thumbnail is decoded using the screen size and the same degree the preview
                // was turned by.
                Bitmap tempBitmap = BitmapUtils.getInstance().decodeThumbBitmap(buffer, getScreenWidth(), getScreenHeight(), getPreviewDegree());
                camera_iv_bitmap.setImageBitmap(tempBitmap);
                if (tempBitmap != null && tempBitmap.isRecycled())
                    tempBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when decoding failed, so the save buttons still appear and
            // tap-to-focus is blocked.
            CheckStatus(false);
        }
    }

    private void release() {
        // Nulling the field makes a second call do nothing, and the null checks in the touch
        // listener and btnOnclick then skip the released camera.
        if (myCamera != null) {
            myCamera.release();
            myCamera = null;
        }
    }

    // -----------------------拍照---------------------------------------------------------------------------------------
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            InitCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            release();
        }
    }

    private void InitCamera() {
        try {

            // Camera.open() returns the first back-facing camera, or null when the device has
            // none, which is the case the toast reports.
            myCamera = Camera.open();
            if (myCamera == null) {
                ToastMessage.getInstance().showToast(this, "\u748b\u51aa\u6564\u9429\u544a\u6e80\u9354\u71bb\u5158\u5bb8\u8336\ue766\u7ec2\u4f7a\u6564\u951b\u5c83\ue1ec\u934f\u581f\u58a6\u5bee\ufffd");
            } else {
                // 设置预览显示
                myCamera.setPreviewDisplay(holder);
                // Parameters are applied after the display is attached and before the preview
                // starts.
                InitParameter();
                myCamera.startPreview();
            }
        } catch (RuntimeException e) {
            BaseGlobal.playLog(e.toString());
        } catch (Exception e) {
            ToastMessage.getInstance().showToast(this, "\u93c3\u72b3\u7876\u6769\u70b4\u5e34\u9352\u626e\u6d49\u93c8\ufffd");
            finish();
        }
    }

    private void InitParameter() {
        // 设置预览照片的显示的方向
        try {
            // From API 8 (FROYO) on, the preview is turned 90 degrees through
            // setDisplayOrientation; earlier versions take orientation and rotation keys in the
            // parameters instead.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
                setDisplayOrientation(myCamera, 90);
            else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90); // 镜头角度转90度（默认摄像头是横拍）
                }
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 如果是横屏
                    parameters.set("orientation", "landscape");
                    parameters.set("rotation", 90); // 镜头角度转90度（默认摄像头是横拍）
                }
            }

            parameters = myCamera.getParameters();
            List<Size> list = parameters.getSupportedPictureSizes();

            int tempWidth = 0;
            int tempHeight = 0;
            // The supported size with the most pixels is taken as a whole, so the pair is always
            // one the camera lists.
            for (int i = 0; i < list.size(); i++) {
                // With <= a later size of equal pixel count wins. For example 640x480, 1280x720
                // and 1024x768 give 1280x720, since 921600 > 786432.
                if (tempWidth * tempHeight <= list.get(i).width * list.get(i).height) {
                    tempWidth = list.get(i).width;
                    tempHeight = list.get(i).height;
                }
            }
            parameters.setPictureSize(tempWidth, tempHeight); // 取支持的最大尺寸

            parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片格式
            parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);// 闪光灯(自动)
            parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);// 自动对焦
            // setParameters throws a RuntimeException when a value is rejected; that is logged and
            // the activity stays open.
            myCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            BaseGlobal.playLog(e.toString());
        } catch (Exception e) {
            ToastMessage.getInstance().showToast(this, "\u93c3\u72b3\u7876\u6769\u70b4\u5e34\u9352\u626e\u6d49\u93c8\ufffd");
            finish();
        }
    }

    /*
     * 通过反射调用Camera.setDisplayOrientation
     */
    protected void setDisplayOrientation(Camera camera, int angle) {
        Method method;
        try {
            // Looked up by reflection so the call compiles and runs on versions that lack the
            // method. Any failure leaves the preview in its default orientation.
            method = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (method != null)
                method.invoke(camera, new Object[]{angle});
        } catch (Exception e1) {
        }
    }

    /**
     * 获取路径
     */
    private void getPath() {
        // Only a path is set here; no file exists until saveToSDCard writes it. The name is the
        // current time to the second plus ".jpg", that is 14 digits before the extension.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = format.format(date) + ".jpg";
        File fileFolder = new File(fetchApplication().fetchPath("/DCIM/Camera/"));
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdirs();
        }
        File jpgFile = new File(fileFolder, filename);
        tempPath = jpgFile.getPath();
    }

    /**
     * 保存图片信息以JPG的方式
     *
     * @param data
     */
    public boolean saveToSDCard(byte[] data) {
        // Any exception from writing, tagging or scanning ends in the no-SD toast and false;
        // callers then remove the list entry they added.
        try {
            saveStream(tempPath, data);
            // The bytes are stored as the camera produced them, and the rotation is recorded only
            // as an EXIF tag built from getPreviewDegree by NumToExifInterface.
            BitmapUtils.getInstance().setJPGOrientation(tempPath, BitmapUtils.getInstance().NumToExifInterface(getPreviewDegree()));
            scanAddFile(tempPath);
            return true;
        } catch (Exception e) {
            ToastMessage.getInstance().showToast(this, getString(R.string.no_find_sd), Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * 将图像以流的形式存到本地
     *
     * @param path
     * @param data
     */
    public void saveStream(String path, byte[] data) {
        try {

            // If write or flush throws, the stream is never closed; the error goes on to the caller.
            OutputStream stream = new BufferedOutputStream(
                    new FileOutputStream(path));
            stream.write(data);
            stream.flush();
            stream.close();
            scanAddFile(path);
        } catch (IOException e) {
            // The IOException is rethrown unchecked so that the single catch in saveToSDCard
            // handles every failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * 功能描述：开始与结束相关功能
     *
     * @param start true 为开始状态 false 为结束状态
     */
    private void CheckStatus(boolean start) {
        // true shows only the shutter button; false hides it and shows the review buttons and
        // thumbnail. status mirrors start and gates tap-to-focus.
        if (start) {
            camera_btn_take_picture.setVisibility(View.VISIBLE);
            camera_layout_btn_visibility.setVisibility(View.GONE);
            camera_layout_bitmap_visibility.setVisibility(View.GONE);
        } else {
            camera_btn_take_picture.setVisibility(View.GONE);
            camera_layout_btn_visibility.setVisibility(View.VISIBLE);
            camera_layout_bitmap_visibility.setVisibility(View.VISIBLE);
        }
        status = start;
    }

    public int getPreviewDegree() {
        // Matches the angle InitParameter gives the preview: 90 from FROYO on; before that 90 in
        // portrait, 0 in landscape, and 0 for any other orientation.
        int degree = 0;
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            degree = 90;
        } else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                degree = 90;
            }
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                degree = 0;
            }
        }
        return degree;
    }

    /**
     * 功能描述：添加图片到列表中
     *
     * @return true 表示添加成功
     * 反之表示失败
     */
    private boolean addPathToList() {
        boolean added = false;
        // The path is appended only when IsMaxCount(0) is false. It is added before any file
        // exists, so callers remove it again if the write fails.
        if (!fetchApplication().IsMaxCount(0)) {
            fetchApplication().addListPath(tempPath);
            added = true;
        }
        return added;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Releasing here frees the camera as soon as Save or InitCamera's error path finishes the
        // activity; the later surfaceDestroyed call finds it null and does nothing.
        super.finish();
        release();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 2 is acted on; every other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 2:
                        // tempPath moves to the Temp-folder name that onCropClick gave as the crop
                        // target. Its EXIF orientation is then cleared and the file is scanned.
                        tempPath = tempPath.contains("Temp") ? tempPath : fetchApplication().fetchPath(File.separator + "Temp" + File.separator + new File(tempPath).getName());
                        BitmapUtils.getInstance().setJPGOrientation(tempPath, ExifInterface.ORIENTATION_UNDEFINED);
                        scanAddFile(tempPath);
                        break;
                    default:
                        break;

                }
            default:
                break;
        }
    }

}
