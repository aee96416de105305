/*
 * Runs a capture screen where the user takes photos, records video or audio, or imports gallery
 * images, gathering at most 8 items into a newest-first list. Each item is written as a
 * PhotoWallDetail row whose pid is the group id made in createGroup; finish writes the MyPhotoWall
 * group row. The camera opens when the preview surface is created (CameraStatus, then InitCamera,
 * then InitParameter) and closes when it is destroyed or the screen pauses. A photo goes from
 * takePicture to MyPictureCallback to saveStream, which writes the file on a worker thread and
 * posts message 1 to handlerMessage. The radio group sets captureMode, and the two check boxes
 * start and stop MediaRecorder.
 */
package com.ralteto.HjzLsd.CameraActivity.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseDetailActivity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.BitmapUtils;
import com.lorsalin.framelibs.Global.Other.MySimpleDateFormat;
import com.lorsalin.framelibs.Global.Other.ThreadNativeManager;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description：摄像头界面
 */
public class CameraActivity extends BaseTitleBarActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
		,GestureDetector.OnGestureListener{
	private RadioGroup cameraRG;//摄像头组
	private RadioButton	m_cameraRBSound, m_cameraRBTalk, m_cameraRBVideo;// 声音照片控件
	private ImageView cameraCheck;//前后摄像头切换按钮
	private ImageView lookGallery, cameraClick;// 进入相册按钮，点击照片
	private Chronometer timeChronometer; // 时间控件

	private CheckBox cameraCBSound, cameraCBVideo;// 录音录像（3分钟）
	private MyImageView lookImportImg;//查看已拍内容

	private Camera.Parameters parameters = null;
	private Camera myCamera;
	/**
	 * Set by the mode radio group: 1 is video, 2 is photo and 3 is sound; SwitchCamera and onFling
	 * branch on it.
	 */
	private int captureMode; // 判定是录像、拍照还是录音
	private SurfaceView surfaceView;// 操作摄像头的控件
	private SurfaceHolder holder;
	/**
	 * Checked before tap-to-focus; this class leaves it true, so each press on the preview asks
	 * for focus.
	 */
	private boolean status = true;
	private MediaRecorder recorder = null;
	/**
	 * Camera id used by CameraStatus and getPreviewDegree: 0 for the back camera, 1 for the front
	 * one, rewritten from cameraInfo.facing after each open.
	 */
	private int cameraPosition = 1; // 判定前后置
	/**
	 * Type codes stored in each FileEntity and switched on in setImageBitmap to choose the
	 * thumbnail.
	 */
	private final int imageType = 1, videoType = 2,soundType=3;

	/**
	 * Captured and imported items, newest first because each is inserted at index 0; its size
	 * enforces the limit of 8, and entry 0 supplies the thumbnail and the group cover.
	 */
	private ArrayList<FileEntity> entities = new ArrayList<FileEntity>();// 集合

	/**
	 * Shared record refilled by each Camera.getCameraInfo call; its facing field decides the
	 * front/back branches in the click and video handlers.
	 */
	private Camera.CameraInfo cameraInfo; // 得到摄像头信息
	private int cameraCount; // 存放Camera的数目
	// 屏幕一直亮着
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Toggled between 0 and 1 by SwitchCamera; it starts at 2, so a first toggle gives 0, but
	 * CameraStatus overwrites it with the opened camera's position.
	 */
	int cameraIndex=2;
	private MessageDialog messageDialog;//对话框
	/**
	 * Type of the last item passed to addPhotoWallDetail; addGroup stores it as the group's
	 * content type.
	 */
	private int contentType;//添加详细
	private TextView m_tvShare;//导航栏右部控件
	private GestureDetector gestureDetector;
	/**
	 * Group record built once per screen; its id becomes the pid of every detail row.
	 */
	private MyPhotoWallEntity myPhotoWallEntity;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitView must run before getInfo, which hides the switch button, and keepBrightness
		// creates the wake lock that onResume acquires.
		setContentViewFun(R.layout.camera_layout);
		InitTitleBar();
		InitView();
		keepBrightness() ;//让屏幕一直亮着，不进入息屏状态
		createGroup();//创建组
		getInfo();//得到摄像头信息

	}

	/**
	 * 得到摄像头信息
	 */
	public void getInfo() {
		// Only allocated here; Camera.getCameraInfo fills it later. With zero or one camera the
		// switch button stays hidden.
		cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		if (cameraCount <= 1) {
			cameraCheck.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * 让屏幕一直亮着
	 */
	private void keepBrightness() {
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock, acquired in onResume and released in onPause, so the pair stays
		// balanced across visits.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		// Feeds onTouchEvent, which passes touches on to onFling for swiping between modes.
		gestureDetector = new GestureDetector(this);
	}

	/**
	 * 创建组
	 */
	private void createGroup() {
		myPhotoWallEntity = new MyPhotoWallEntity();
		// The group id is the current time in milliseconds as text, so groups made in different
		// milliseconds get different ids.
		myPhotoWallEntity.setId(""+(new Date().getTime()));
		myPhotoWallEntity.setShareMode("0");
		myPhotoWallEntity.setShareDate(MySimpleDateFormat.getNowDateShort("yyyy-MM-dd"));
		myPhotoWallEntity.setShareDateTime(MySimpleDateFormat.getNowDateShort("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * 添加导航条
	 */
	private void InitTitleBar(){
		titleBar.setTitleBackTextViewText("拍一拍");
		//导航栏右部加载share
		m_tvShare = (TextView) getLayoutInflater().inflate(R.layout.sharelayout, null);
		// The share button stays hidden or shown according to updateShareButton and the
		// chronometer handler.
		m_tvShare.setOnClickListener(clickListenerShare);
		titleBar.addRightGroupView(m_tvShare);
	}

	/**
	 * 初始化各个控件
	 */
	private void InitView() {
		surfaceView = (SurfaceView) $.findViewById(R.id.surfaceView);
		holder = surfaceView.getHolder();
		holder.setKeepScreenOn(true);
		// Returning false lets the touch continue to other handlers after focus is requested.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { // 焦点设置
				if (myCamera != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (status) {
							CameraAutoFocus();
						}
					}
				}
				return false;
			}
		});

		// The camera opens only once this surface exists, through SurfaceCallback.surfaceCreated.
		holder.addCallback(new SurfaceCallback()); // 回调接口
		//小于3.0时需要设置SurfaceHolder类型
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Before Honeycomb a camera preview needs a push-buffer surface.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		cameraRG = (RadioGroup) $.findViewById(R.id.cameraRG);
		cameraRG.setOnCheckedChangeListener(this); // 监听内部值

		cameraCheck = (ImageView) $.findViewById(R.id.cameraCheck);
		cameraCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchCamera();
			}
		});
		lookImportImg = (MyImageView) $.findViewById(R.id.lookImportImg);
		lookImportImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recorder is released before leaving. FileManagerActivity receives the list
				// and, with result Global.DELETE, sends back an edited one.
				if (entities.size() != 0) {
					recorderRelease();
					Intent intent = new Intent(CameraActivity.this,
							FileManagerActivity.class);
					intent.putExtra(Global.ENTITY, entities);
					startActivityForResult(intent, 1110);
					overridePendingTransitionIn();
				}
			}
		});

		cameraClick = (ImageView) $.findViewById(R.id.cameraIVTalk);
		cameraClick.setOnClickListener(this);

		lookGallery = (ImageView) $.findViewById(R.id.lookGallery);
		lookGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Imports count toward the same limit of 8 as captured items; the current count is
				// passed so the picker can limit the selection.
				if (entities.size() >= 8) {
					ToastMessage.getInstance().showToast(CameraActivity.this,
							"最多分享8张");
				} else {
					Intent intent = new Intent();
					intent.putExtra("size", entities.size());
					intent.setClass(CameraActivity.this,
							ImportImageActivity.class);
					startActivityForResult(intent, 1110);
					overridePendingTransitionIn();
					BaseApplication.intentSize=entities.size();
				}
			}
		});

		cameraCBVideo = (CheckBox) $.findViewById(R.id.cameraCBVideo);
		cameraCBVideo.setOnCheckedChangeListener(videoChange);

		cameraCBSound = (CheckBox) $.findViewById(R.id.cameraCBSound);
		cameraCBSound.setOnCheckedChangeListener(soundChange);
		timeChronometer = (Chronometer) $.findViewById(R.id.timeChronometer);
		m_cameraRBVideo = (RadioButton) $.findViewById(R.id.cameraRBVideo);
		m_cameraRBTalk = (RadioButton) $.findViewById(R.id.cameraRBTalk);
		m_cameraRBSound = (RadioButton) $.findViewById(R.id.cameraRBSound);
		// The group listener is already attached, so this check runs onCheckedChanged and sets
		// photo mode (captureMode 2) together with its button layout.
		RadioButton rbButton = (RadioButton) cameraRG.findViewById(R.id.cameraRBTalk);
		rbButton.setChecked(true);

	}

	@Override
	protected void onResume() {
		//保持亮屏
		wakeLock.acquire();
		// CameraStatus opens the camera of cameraPosition: the back one (id 0), which every phone has.
		cameraPosition=0;
		// Resets the timer text; onFling only switches modes while it reads 00:00.
		timeChronometer.setText("00:00");
		// A camera still open from before is kept; otherwise it is reopened from cameraPosition.
		if (myCamera == null) {
			//初始化摄像头
			CameraStatus();
		}
		// In video mode the switch button is shown again after returning.
		if(m_cameraRBVideo.isChecked()){
			cameraCheck.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the acquire in onResume.
		wakeLock.release();
		super.onPause();
		// Camera and recorder are freed when the screen leaves the foreground; CameraStatus
		// reopens the camera later from onResume or surfaceCreated.
		try {
			if (myCamera != null) {
				cameraRelease();
			}
			if (recorder != null) {
				recorderRelease();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateShareButton(){
		// Visible only while a MediaRecorder object exists.
		if (recorder==null) {
			m_tvShare.setVisibility(View.GONE);
		}
		else{
			m_tvShare.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1110 is used for the import picker, the file manager and the share screen.
		if(requestCode == 1110){
			// Result 3 means images were imported. Their paths come from the application's shared
			// list, each is added at the front with shooting mode 2, and the list is cleared so a
			// later import does not add them again.
			if(resultCode == 3){
				for(String path:fetchApplication().fetchListPath()){
					FileEntity fileEntity = new FileEntity();
					fileEntity.setType(imageType);
					fileEntity.setPath(path);
					//将结果放入集合中
					entities.add(0,fileEntity);
					addPhotoWallDetail(fileEntity,2);

				}
				//清空路径
				fetchApplication().fetchListPath().clear();
				//添加导入图片
				setImageBitmap();
			}
			//数据
			if(resultCode==Global.DELETE){
				// The file manager's list replaces the current one, so deletions made there take
				// effect here.
				if(data!=null&&data.getSerializableExtra(Global.ENTITY)!=null){
					entities.clear();
					entities.addAll((ArrayList<FileEntity>) data.getSerializableExtra(Global.ENTITY));
					setImageBitmap();
				}
			}
		}
	}

	/**
	 * 添加进入详情
	 * @param fileEntity
	 */
	private void addPhotoWallDetail(FileEntity fileEntity,int mode) {
		//得到图片类型
		contentType = fileEntity.getType();
		// One detail row per captured or imported item, linked to the group through pid.
		PhotoWallDetailEntity photoWallDetailEntity = new PhotoWallDetailEntity();
		// A random UUID with its four dashes removed, leaving 32 hex characters, is the row id.
		String uuidString = fetchApplication().fetchUUID().toString().replaceAll("-", "");
		// id
		photoWallDetailEntity.setId(uuidString);
		//pid
		photoWallDetailEntity.setPid(myPhotoWallEntity.getId());
		//contentType
		photoWallDetailEntity.setContentType(fileEntity.getType());
		//filePath
		photoWallDetailEntity.setFileOriginOnLocal(fileEntity.getPath());
		//模式
		photoWallDetailEntity.setShootingMode(""+mode);
		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String    date    =    sDateFormat.format(new    java.util.Date());
		//录制时间
		photoWallDetailEntity.setShootingDateTime(date);
		// New rows start with share status 0.
		photoWallDetailEntity.setShareStatus(0);
		//添加
		fetchApplication().fetchDBSQLite().insertData("PhotoWallDetail", photoWallDetailEntity.fetchContentValues());
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 comes from saveStream's worker thread. The Handler is created on the main
			// thread, so this code runs on the UI thread and may touch views.
			switch (msg.what) {
				case 1:
					// Preview was stopped in onPictureTaken. It resumes only after the photo is
					// written, so the next shot can be taken; a camera released meanwhile restarts on resume.
					if (myCamera != null) myCamera.startPreview();
					// 添加图片
					setImageBitmap();
					// Closes the saving dialog opened in saveStream.
					if (messageDialog != null) {
						messageDialog.dismiss();
						messageDialog = null;
					}
					break;

			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void recorder() {
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// File names are the time down to the second in 14 digits; createNewFile is skipped if
			// that name already exists.
			String nameString = sdf.format(date);
			// 文件夹
			File file = new File(fetchApplication().fetchPath(getString(R.string.dirPath)));
			if (!file.exists()) {
				file.mkdirs();
			}
			File myRecVideoFile = new File(file, nameString + ".mp4");
			if (!myRecVideoFile.exists()) {
				myRecVideoFile.createNewFile(); //创建文件
			}
			recorder = new MediaRecorder(); //创建mediarecorder对象
			// The preview must stop and the camera be unlocked before MediaRecorder can take it
			// through setCamera.
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.unlock();
				recorder.setCamera(myCamera);
			}
			// Sources are set before setProfile or setOutputFormat, as MediaRecorder requires.
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			int lowestCameraQuality = -1;
			CamcorderProfile profile = null;
			// Tries 480P first, then 720P, then 1080P, and takes the first profile the device has.
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) { //这里可以根据平台和用户的配置信息选择配置视频的质量
				lowestCameraQuality = CamcorderProfile.QUALITY_480P;
				profile = CamcorderProfile.get(lowestCameraQuality);
			} else {
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
					lowestCameraQuality = CamcorderProfile.QUALITY_720P;
					profile = CamcorderProfile.get(lowestCameraQuality);
				} else {
					if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
						lowestCameraQuality = CamcorderProfile.QUALITY_1080P;
						profile = CamcorderProfile.get(lowestCameraQuality);
					}
				}
			}
			if (profile != null) {
				// The profile's container is forced to MPEG-4 to match the .mp4 name.
				profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
				recorder.setProfile(profile);
			} else {
				// With no matching profile, format and encoders are set by hand.
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			}

			// 视频编码比特率
			recorder.setVideoEncodingBitRate(1200 * 1024);
			// 设置最大录像时间为180 秒
			recorder.setMaxDuration(180 * 1000);
			// 获取文件位置
			recorder.setOutputFile(myRecVideoFile.getAbsolutePath());
			// Uses the sensor orientation of cameraPosition in degrees, so players rotate the
			// video to match.
			recorder.setOrientationHint(getPreviewDegree());
			recorder.setPreviewDisplay(holder.getSurface());
			//准备录制
			recorder.prepare();
			//开始录制
			recorder.start();
			// The timer starts only after start() succeeds, so a failed start leaves it hidden.
			InitTimer();
			// The item is recorded and the detail row written while the recording is still in
			// progress.
			FileEntity fileEntity = new FileEntity();
			fileEntity.setType(videoType);
			fileEntity.setPath(myRecVideoFile.getPath());
			entities.add(0,fileEntity);
			//添加
			addPhotoWallDetail(fileEntity, 1);
		} catch (Exception e) {
			// On failure the camera is relocked and the screen closes; finish still saves the
			// group through addGroup.
			if (myCamera != null) {
				myCamera.lock();
			}
			Global.playELog(e.toString());
			finish();
			ToastMessage.getInstance().showToast(this, "调用摄像失败");
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void soundInit(){
		try{
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String nameString = sdf.format(date);
			// 文件夹
			File file = new File(fetchApplication().fetchPath(getString(R.string.dirPath)));
			if (!file.exists()) {
				file.mkdirs();
			}
			File myRecAudioFile = new File(file, nameString + ".mp3");
			if (!myRecAudioFile.exists()) {
				myRecAudioFile.createNewFile(); //创建文件
			}
			// Audio only: no camera is attached, so sound mode works after onCheckedChanged has
			// released the camera.
			recorder = new MediaRecorder(); //创建mediarecorder对象
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			InitTimer();
			FileEntity fileEntity = new FileEntity();
			fileEntity.setType(soundType);
			fileEntity.setPath(myRecAudioFile.getPath());
			entities.add(0,fileEntity);
			//添加
			addPhotoWallDetail(fileEntity, 1);
		}
		catch (Exception e){
			e.printStackTrace();
			// Drops a half-set-up recorder and hides the timer.
			recorderRelease();
		}

	}

	/**
	 * Builds a .jpg path named to the second in the capture folder; it creates the folder but not
	 * the file.
	 */
	private String getPath() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		File dir = new File(fetchApplication().fetchPath(getString(R.string.dirPath)));
		String fileName = sdf.format(date)+".jpg";
		// 目录不存在则创建目录
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File jpgFile = new File(dir, fileName);
		return jpgFile.getPath();
	}

	private void InitTimer() {
		timeChronometer.setVisibility(View.VISIBLE);
		// The base is now, so the display counts up from 00:00, and the tick listener stops at
		// 03:00.
		timeChronometer.setBase(SystemClock.elapsedRealtime());
		timeChronometer.start();
		timeChronometer.setFormat("%s");
		// Chronometer 监听事件
		timeChronometer.setOnChronometerTickListener(ChronListen);
	}

	@Override
	public void onBackPressed() {
		// Frees the recorder before the activity goes back.
		if(recorder!=null){
			recorder.release();
			recorder=null;
		}
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		// Unchecking the active box runs its listener, which stops the recording and restores the
		// mode controls; any recorder left afterwards is released below.
		if(m_cameraRBVideo.isChecked()){
			cameraCBVideo.setChecked(false);
		}
		else if (m_cameraRBSound.isChecked()) {
			cameraCBSound.setChecked(false);
		}
		if(recorder!=null){
			recorder.release();
			recorder=null;
		}
		super.onUserLeaveHint();
	}

	/**
	 * 录制完成，执行的还有保存功能
	 */
	private void recorderRelease() {
		// The null check makes repeat calls harmless. After a recording the thumbnail is refreshed
		// so the new file at index 0 shows.
		if (recorder != null) {
			recorder.release();
			recorder = null;
			lookImportImg.setVisibility(View.VISIBLE);
			setImageBitmap();
		}
		// The timer is stopped and hidden in every case, even with no recorder.
		timeChronometer.stop();
		timeChronometer.setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void CameraStatus() {
		try {
			// The info is read before opening so facing is known; any previous camera is released
			// first, since an open camera must be freed before it is opened again.
			Camera.getCameraInfo(cameraPosition, cameraInfo);
			cameraRelease();
			myCamera = Camera.open(cameraPosition);
		} catch (Exception e) {
			ToastMessage.getInstance().showToast(this, "打开失败");
		}
		InitCamera();
		// Resets both position fields from the real facing: a back camera gives 0, a front camera
		// gives 1.
		switch (cameraInfo.facing) {
			case Camera.CameraInfo.CAMERA_FACING_BACK: // 后置
				cameraPosition=0;
				cameraIndex=cameraPosition;
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT: // 前置
				cameraPosition=1;
				cameraIndex=cameraPosition;
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void SwitchCamera() {
		//切换前后置
		if(captureMode==1){
			// Flips to the other camera id: 0 becomes 1, and 1 or 2 becomes 0.
			cameraIndex = cameraIndex > 0 ? 0 : 1;
			try {
				Camera.getCameraInfo(cameraIndex, cameraInfo);
				cameraRelease();
				myCamera = Camera.open(cameraIndex);
			} catch (Exception e) {
				ToastMessage.getInstance().showToast(this, "打开失败");
			}
			InitCamera();

			switch (cameraInfo.facing) {
				case Camera.CameraInfo.CAMERA_FACING_BACK: // 后置
					cameraPosition=0;
					cameraIndex=cameraPosition;
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT: // 前置
					cameraPosition=1;
					cameraIndex=cameraPosition;
					break;
			}
		}
		else if (captureMode==2) {
			// Photo mode flips cameras the same way, but only Camera.open is inside the try.
			cameraIndex = cameraIndex > 0 ? 0 : 1;
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			cameraRelease();
			try {
				myCamera = Camera.open(cameraIndex);
			} catch (Exception e) {
				ToastMessage.getInstance().showToast(this, "打开失败");
			}
			InitCamera();
			switch (cameraInfo.facing) {
				case Camera.CameraInfo.CAMERA_FACING_BACK: // 后置
					cameraPosition=0;
					cameraIndex=cameraPosition;
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT: // 前置
					cameraPosition=1;
					cameraIndex=cameraPosition;
					break;
			}
		}
		else{
			// In sound mode and before any mode is chosen, the same flip runs with no exception
			// handling.
			cameraIndex = cameraIndex > 0 ? 0 : 1;
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			cameraRelease();
			myCamera = Camera.open(cameraIndex);
			InitCamera();
			switch (cameraInfo.facing) {
				case Camera.CameraInfo.CAMERA_FACING_BACK: // 后置
					cameraPosition=0;
					cameraIndex=cameraPosition;
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT: // 前置
					cameraPosition=1;
					cameraIndex=cameraPosition;
					break;
			}
		}
	}

	/**
	 * 得到当前摄像头的方向角度
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int getPreviewDegree() {
		// Refills the shared cameraInfo for cameraPosition and returns its mounting angle (0, 90,
		// 180 or 270); used as the video hint and for the photo's EXIF rotation.
		Global.playLog(cameraPosition + "");
		Camera.getCameraInfo(cameraPosition, cameraInfo);
		return cameraInfo.orientation;
	}

	private View.OnClickListener clickListenerShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saves the group, hands it to ChooseDetailActivity and closes this screen; with an
			// empty list only a toast appears.
			if (entities.size()!=0) {
				addGroup();
				Intent intent=new Intent(CameraActivity.this, ChooseDetailActivity.class);
				intent.putExtra(Global.ENTITY, myPhotoWallEntity);
				startActivityForResult(intent, 1110);
				overridePendingTransitionIn();
				finish();
			}
			else {
				ToastMessage.getInstance().showToast(CameraActivity.this, "分享点东西吧");
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener videoChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When isSDSpaceLow returns true on starting, storage is treated as too low and nothing
			// is recorded; stopping always goes ahead.
			if (isChecked && Global.isSDSpaceLow()) {
				ToastMessage.getInstance().showToast(CameraActivity.this, "您的内存不足");
			}
			else {

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 前置
					cameraPosition = 1;
					if (isChecked) {
						// Over the limit the box is unchecked, which calls this listener again
						// with isChecked false and takes the stop path.
						if (entities.size() >= 8) {
							ToastMessage.getInstance().showToast(CameraActivity.this,"最多拍8组");
							cameraCBVideo.setChecked(false);
						} else {
							updateShareButton();
							// The switch, mode and thumbnail controls are hidden while recording
							// so the mode or camera cannot change mid-take.
							cameraCheck.setVisibility(View.INVISIBLE);
							cameraRG.setVisibility(View.INVISIBLE);
							lookImportImg.setVisibility(View.INVISIBLE);
							recorder();
						}
					} else {
						updateShareButton();
						cameraCheck.setVisibility(View.GONE);
						cameraRG.setVisibility(View.VISIBLE);
						// Stopping releases the recorder, restarts the preview, relocks the camera
						// taken by MediaRecorder and reattaches the preview surface.
						recorderRelease();
						myCamera.startPreview();
						myCamera.lock();
						timeChronometer.setText("00:00");
						try {
							myCamera.setPreviewDisplay(holder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else { // 后置
					cameraPosition = 0;
					if (isChecked) {
						if (entities.size() >= 8) {
							ToastMessage.getInstance().showToast(CameraActivity.this,"最多拍8组");
							cameraCBVideo.setChecked(false);
						} else {
							updateShareButton();
							cameraCheck.setVisibility(View.INVISIBLE);
							cameraRG.setVisibility(View.INVISIBLE);
							lookImportImg.setVisibility(View.INVISIBLE);
							recorder();
						}
					} else {
						updateShareButton();
						cameraCheck.setVisibility(View.GONE);
						cameraRG.setVisibility(View.VISIBLE);
						recorderRelease();
						myCamera.startPreview();
						myCamera.lock();
						timeChronometer.setText("00:00");
						try {
							myCamera.setPreviewDisplay(holder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener soundChange = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		  if(isChecked){
			  if (Global.isSDSpaceLow()) {
				  ToastMessage.getInstance().showToast(CameraActivity.this, "您的内存不足");
			  }
			  else{
				  if (entities.size()>=8) {
					  ToastMessage.getInstance().showToast(CameraActivity.this, "最多拍8组");
					  cameraCBSound.setChecked(false);
				  }
				  else{
					  // The chronometer is started again by InitTimer inside soundInit once
					  // recording begins.
					  timeChronometer.setText("00:00");
					  timeChronometer.start();
					  updateShareButton();
					  cameraRG.setVisibility(View.INVISIBLE);
					  lookImportImg.setVisibility(View.INVISIBLE);
					  soundInit();
				  }
			  }
		  }
			else {
				updateShareButton();
				cameraRG.setVisibility(View.VISIBLE);
				recorderRelease();
				timeChronometer.setText("00:00");
				// Setting a box that is already unchecked does not fire the listener again.
				cameraCBSound.setChecked(false);
			}
		}
	};

	private Chronometer.OnChronometerTickListener ChronListen = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			if (m_cameraRBSound.isChecked()) {
				// Matches either form of three minutes that the chronometer may show, so recording
				// ends at 180 seconds.
				if (timeChronometer.getText().equals("03:00")||timeChronometer.getText().equals("3:00")) {
					timeChronometer.stop();
					cameraCheck.setVisibility(View.GONE);
					cameraRG.setVisibility(View.VISIBLE);
					// Sound mode: stop recording, uncheck the box and show the share button.
					recorderRelease();
					cameraCBSound.setChecked(false);
					m_tvShare.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Video mode: stop recording and give the camera back to the preview, as the video
				// box's stop path does.
				if (timeChronometer.getText().equals("03:00")||timeChronometer.getText().equals("3:00")) {
					timeChronometer.stop();
					updateShareButton();
					cameraCheck.setVisibility(View.GONE);
					cameraRG.setVisibility(View.VISIBLE);
					recorderRelease();
					myCamera.startPreview();
					myCamera.lock();
					try {
						myCamera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cameraIVTalk:
				if (Global.isSDSpaceLow()) {
					ToastMessage.getInstance().showToast(this, "您的内存不足");
				}
				else {

					// Both branches take the picture; they differ only in setting cameraPosition
					// to the open camera's facing, which getPreviewDegree then uses for the
					// photo's EXIF rotation.
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cameraPosition = 1;
						// Each photo counts toward the limit of 8 items.
						if (entities.size()>=8) {
							ToastMessage.getInstance().showToast(this, "最多只能拍8张");
						}
						else {
							btnOnclick();
						}
					} else {
						cameraPosition = 0;
						if (entities.size()>=8) {
							ToastMessage.getInstance().showToast(this, "最多只能拍8张");
						}
						else {
							btnOnclick();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.cameraRBVideo: // 录像
				// Video mode: any recorder is released first, and the switch button is offered
				// only when more than one camera exists.
				cameraPosition = 0;
				captureMode=1;
				recorderRelease();
				surfaceView.setVisibility(View.VISIBLE);
				if (cameraCount>1) {
					cameraCheck.setVisibility(View.VISIBLE);
				}
				lookGallery.setVisibility(View.INVISIBLE);
				cameraCBVideo.setVisibility(View.VISIBLE);
				cameraClick.setVisibility(View.GONE);
				cameraCBSound.setVisibility(View.GONE);
				break;

			case R.id.cameraRBTalk: // 拍照
				// Photo mode also shows the import button, which only this mode offers.
				cameraPosition = 0;
				captureMode=2;
				surfaceView.setVisibility(View.VISIBLE);
				recorderRelease();
				if (cameraCount>1) {
					cameraCheck.setVisibility(View.VISIBLE);
				}
				lookGallery.setVisibility(View.VISIBLE);
				cameraCBVideo.setVisibility(View.INVISIBLE);
				cameraClick.setVisibility(View.VISIBLE);
				cameraCBSound.setVisibility(View.INVISIBLE);
				break;

			case R.id.cameraRBSound:  //录音
				captureMode=3;
				// Sound mode frees the camera and hides the preview; when another mode shows the
				// surface again, surfaceCreated reopens the camera through CameraStatus.
				cameraRelease();
				surfaceView.setVisibility(View.INVISIBLE);
				if (cameraCount>1) {
					cameraCheck.setVisibility(View.INVISIBLE);
				}
				lookGallery.setVisibility(View.INVISIBLE);
				cameraCBVideo.setVisibility(View.INVISIBLE);
				cameraClick.setVisibility(View.INVISIBLE);
				cameraCBSound.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Calls setDisplayOrientation through reflection, so a missing method or a failed call is
	 * silently ignored.
	 */
	protected void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", int.class);
			if (downPolymorphic != null) {
				downPolymorphic.invoke(camera, angle);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Opens the default camera only if none is open; if opening fails the screen closes.
	 */
	private void openCamera() {
		try {
			if (myCamera == null) {
				myCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastMessage.getInstance().showToast(this, "无法连接到相机");
			this.finish();
		}
		if (myCamera != null) {
			InitCamera();
		}
	}

	private void InitCamera() {

		// Parameters are applied, the surface is attached, then the preview starts, because a
		// preview needs its surface in place. A RuntimeException is only logged, while a failure
		// such as IOException from setPreviewDisplay closes the screen.
		try {
			InitParameter();
			myCamera.setPreviewDisplay(holder);
			myCamera.startPreview();
			myCamera.autoFocus(null);

		} catch (RuntimeException e) {
			BaseGlobal.playLog(e.toString());
		} catch (Exception e) {
			ToastMessage.getInstance().showToast(this, "无法连接到相机");
			this.finish();
		}
	}

	private void InitParameter() {
		try {
			// Above Froyo the preview is rotated 90 degrees through reflection; on older versions
			// orientation and rotation are set as parameters.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				setDisplayOrientation(myCamera, 90);
			} else {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90);
				}
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "landscape");
					parameters.set("rotation", 90);
				}
			}
			// Fresh parameters are read from the camera and become the set saved below.
			parameters = myCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);//图片格式
			List<Camera.Size> supportedPictureSizesList = parameters.getSupportedPictureSizes();
			int width = 0;
			int height = 0;

			// One device model uses a fixed 1024x768 picture size.
			if(Global.Product_Model.equals("2014813")){
				width=1024;height=768;
			}
			else {
				// Keeps the largest width and the largest height seen, each on its own; for sizes
				// 1280x720 and 640x480 this gives 1280x720.
				for (int i = 0; i < supportedPictureSizesList.size(); i++) {
					if (width <= supportedPictureSizesList.get(i).width) {
						width = supportedPictureSizesList.get(i).width;
					}
					if (height <= supportedPictureSizesList.get(i).height) {
						height = supportedPictureSizesList.get(i).height;
					}
				}
			}
			//拍照大小，取支持的最大尺寸
			parameters.setPictureSize(width, height);
			//保存
			myCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			BaseGlobal.playLog(e.toString());
		} catch (Exception e) {
			ToastMessage.getInstance().showToast(this, "无法连接到相机");
			this.finish();
		}
	}

	/**
	 * 拍照
	 */
	public void btnOnclick() {
		if (myCamera != null) {
			try {
				// Taking a picture while an earlier one is still in progress throws; the exception
				// is caught and only logged.
				myCamera.takePicture(shutterCallback, null,
						new MyPictureCallback());
			} catch (Exception e) {
				Global.playLog("照太快了!");
			}
		}
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			//拍照后停止预览窗口
			myCamera.stopPreview();
			// Preview stays stopped until handlerMessage restarts it after the file is written.
			saveToSDCard(data); // 保存图片到sd卡中
		}
	}

	public void saveToSDCard(byte[] data) {
		try {
			// Any failure to build the path or start the save shows the no-SD-card message.
			saveStream(data, getPath());
		} catch (Exception e) {
			ToastMessage.getInstance().showToast(this,getString(R.string.no_find_sd), Toast.LENGTH_SHORT);
		}
	}
		private void saveStream(final byte[] data, final String tempPath) {
			// The dialog is shown on the UI thread before the worker starts and is dismissed when
			// handlerMessage gets message 1.
			messageDialog=new MessageDialog(this,"正在保存...",false,false);
			messageDialog.show();
		// Writing, EXIF rotation, scanning and the database insert all run off the main thread.
		ThreadNativeManager.getInstance().addThread(new Runnable() {
			public void run() {
				try {
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(tempPath));
					os.write(data);
					os.flush();
					os.close();
					// 重新调整照片旋转后
					BitmapUtils.getInstance().setJPGOrientation(tempPath, BitmapUtils.getInstance().NumToExifInterface(getPreviewDegree()));
					scanAddFile(tempPath);// --扫描文件
					FileEntity fileEntity = new FileEntity();
					fileEntity.setType(imageType);
					fileEntity.setPath(tempPath);
					// The item is listed only after the file is on disk, so the thumbnail never
					// points at a missing file.
					entities.add(0,fileEntity);
					addPhotoWallDetail(fileEntity, 1);
					// Posts to handlerMessage, which restarts the preview and updates the
					// thumbnail on the UI thread.
					Message message= new Message();
					message.what = 1;
					message.setTarget(handlerMessage);
					message.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void cameraRelease() {
		// Stopping before releasing ends the preview cleanly, and nulling the field lets later
		// checks see that no camera is open.
		if (myCamera != null) {// 释放相机资源
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	private  class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The camera opens each time the surface appears and is released when it disappears.
			CameraStatus();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			cameraRelease();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the preview go to the gesture detector for mode swipes.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Swipes change modes only while the timer reads 00:00, that is, while nothing is
		// recording.
		if (timeChronometer.getText().toString().equals("00:00")) {
			// A leftward swipe of more than 120 px goes video to photo, photo to sound, sound to
			// video; for example, start x 400 and end x 250 gives 150, which counts as a leftward
			// swipe.
			if (e1.getX()-e2.getX()>120) {
				if (captureMode==1) {
					cameraPosition=1;
					m_cameraRBTalk.setChecked(true);
				}
				else if (captureMode==2) {
					m_cameraRBSound.setChecked(true);
				}
				else if (captureMode==3) {
					cameraPosition=1;
					m_cameraRBVideo.setChecked(true);
				}
			}
			else if (e1.getX()-e2.getX()<-120) {
				if (captureMode==3) {
					m_cameraRBTalk.setChecked(true);
				}
				else if (captureMode==2) {
					m_cameraRBVideo.setChecked(true);
				}
				else if (captureMode==1) {
					m_cameraRBSound.setChecked(true);
				}
			}
		}
		// The fling is always reported as handled, even when it is too short to switch modes.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 聚焦
	private void CameraAutoFocus() {
		// Focus is requested without a callback, so its result is ignored.
		if (myCamera != null) {
			myCamera.autoFocus(null);
		}
	}

	/**
	 * 添加图片
	 */
	private void setImageBitmap() {
		// Shows the newest item: a photo by path, a video as a micro thumbnail sized to the view,
		// audio as a fixed icon, or nothing when the list is empty.
		if (entities.size() == 0) {
			lookImportImg.setImageDrawable(null);
		} else {
			switch (entities.get(0).getType()) {
				case imageType:
					lookImportImg.setImageUrl(entities.get(0).getPath());
					break;
				case videoType:
					Bitmap bitmap=Global.getInstance().getVideoThumbnail(entities.get(0).getPath(),lookImportImg.getPoint().x, lookImportImg.getPoint().y, MediaStore.Video.Thumbnails.MICRO_KIND);
					lookImportImg.setImageBitmap(bitmap);
					break;
				case soundType:
					lookImportImg.setImageResource(R.drawable.sound_blue);
					break;
			}
		}
	}

	/**
	 * 添加组
	 */
	private void addGroup() {
		// Writes the group only when it has items: the newest path as cover, the item count, the
		// last content type and the logged-in user's uid.
		if (entities.size()>0) {
			myPhotoWallEntity.setFileOriginOnLocal(entities.get(0).getPath());
			myPhotoWallEntity.setPhotoCount(entities.size());
			myPhotoWallEntity.setContentType(contentType);
			myPhotoWallEntity.setUid(fetchApplication().getLoginInfoEntity().getUid());
			fetchApplication().fetchDBSQLite().insertData("MyPhotoWall", myPhotoWallEntity.fetchContentValues());
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the camera and the recorder if they are still held.
		cameraRelease();
		recorderRelease();
	}

	@Override
	public void finish() {
		// Every way of closing this screen that goes through finish saves the group first.
		addGroup();
		super.finish();
	}


}
