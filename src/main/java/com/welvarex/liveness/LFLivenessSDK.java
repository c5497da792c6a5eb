/*
 * Wraps a native liveness-detection engine, reached through an LFLivenessJNI singleton, behind a
 * synchronized Java API. Construction copies three model files from the app's assets into app
 * storage. initWithLicense then passes the license text and those same model paths to the native
 * side to create a handle. A session runs beginSession, then processFrame for each camera frame,
 * then endSession, and results are read with the get*Result methods. The jni field is the shared
 * state: it is null before init and after release, and then calls return failure values, do
 * nothing, or throw. The enums map SDK concepts to the integer codes sent to or returned from
 * native code.
 */
package com.welvarex.liveness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;

public class LFLivenessSDK {
	/**
	 * Tag for the Log.e calls made during model copying, storage probing and video retrieval.
	 */
	private final static String logTag = LFLivenessSDK.class.getSimpleName();
	/**
	 * Set once by the constructor; if it is null, getModelPath returns null and no model is
	 * copied.
	 */
	private Context context;

    /*
     * 返回人脸跟踪状态
     */
	public enum LFTrackStatus {
		/** 人脸处于区域中 **/
		PASSED(0),
		/** 人脸处于超出区域 **/
		FACE_OUTOF_BOUND(-10),
		/** 人脸太远 **/
		FACE_TOO_FAR(-11),
		/** 人脸太近 **/
		FACE_TOO_CLOSE(-12);

		private int mValue;

		LFTrackStatus(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/*
	 * 返回活体检测状态
	 */
	public enum LFDetectStatus {
		/** 活体检测过程完成 **/
		PASSED(0),
		/** 活体检测过程中 **/
		DETECTING(-1),
		/** 内部错误 **/
		INTERNAL_ERROR(-2),
		/** 人脸丢失 **/
		TRACKING_MISSED(-8);

		private int mValue;

		LFDetectStatus(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/*
	 * 返回活体检测结果
	 */
	public enum LFDetectInfo {
		/**
		 * The only constant is built with null, so getValue always returns null.
		 */
		DETECTINFO(null);

		private LFLivenessResult mValue;

		LFDetectInfo(LFLivenessResult value) {
			mValue = value;
		}

		public LFLivenessResult getValue() {
			return mValue;
		}
	}

	/*
	 * 活体检测参数设置
	 */
	public enum LFWrapperStaticInfo {
		/**
		 * Each constant wraps a fixed integer index that getValue returns unchanged.
		 */
		DEVICE(0), OS(1), SDK_VERSION(2), SYS_VERSION(3), ROOT(4), IDFA(5), CONTROL_SEQ(
				6), CUSTOMER(7);

		private int mValue;

		LFWrapperStaticInfo(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	public enum LFWrapperSequentialInfo {
		ACCLERATION(0), ROTATION_RATE(1), GRAVITY(2), MAGNETIC_FIELD(3);

		private int mValue;

		LFWrapperSequentialInfo(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/*
	 * 活体输出选项
	 */
	public enum LFLivenessOutputType {
		//输出单张图片
		WRAPPER_OUTPUT_TYPE_SINGLE_IMAGE("singleImg", 0),
		//输出动作产生的图片
		WRAPPER_OUTPUT_TYPE_MULTI_IMAGE("multiImg", 1),
		//输出动作产生的低质量视频
		WRAPPER_OUTPUT_TYPE_LOW_QUALITY_VIDEO("video", 2),
		//输出动作产生的高质量视频
		WRAPPER_OUTPUT_TYPE_HIGH_QUALITY_VIDEO("fullVideo", 3);

		private int mValue = -1;
		private final String mString;

		LFLivenessOutputType(String outType, int value) {
			this.mValue = value;
			this.mString = outType;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Matches the short name case-insensitively, so "VIDEO" gives LOW_QUALITY_VIDEO; an
		 * unknown name such as "gif" or null falls back to MULTI_IMAGE.
		 */
		public static LFLivenessOutputType getOutputTypeByValue(String value) {
			for (LFLivenessOutputType type : LFLivenessOutputType.values()) {
				if (type.mString.equalsIgnoreCase(value)) {
					return type;
				}
			}
			return WRAPPER_OUTPUT_TYPE_MULTI_IMAGE;
		}
	}

	public enum LFLivenessComplexity {
		//难度:简易
		WRAPPER_COMPLEXITY_EASY("easy", 0),
		//难度:正常
		WRAPPER_COMPLEXITY_NORMAL("normal", 256),
		//难度:困难
		WRAPPER_COMPLEXITY_HARD("hard", 512),
		//难度:专家
		WRAPPER_COMPLEXITY_HELL("hell", 768);

		private int mValue = -1;
		private String mString = null;

		LFLivenessComplexity(String complex, int value) {
			this.mValue = value;
			this.mString = complex;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Values step by 256, so "HARD" maps to 512; an unmatched or null name gives NORMAL (256).
		 */
		public static LFLivenessComplexity getComplexityByValue(String value) {
			for (LFLivenessComplexity complexity : LFLivenessComplexity
					.values()) {
				if (complexity.mString.equalsIgnoreCase(value)) {
					return complexity;
				}
			}

			return WRAPPER_COMPLEXITY_NORMAL;
		}

	}

	public enum LFLivenessMotion {
		/**
		 * processFrame sends the chosen constant's integer to native code; NONE is -1.
		 */
		NONE(-1), BLINK(0), MOUTH(1), YAW(2), NOD(3);

		private int mValue;

		LFLivenessMotion(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Native results arrive as instances of this inner class; processFrame copies resultCode and
	 * alive into an LFStatus.
	 */
	public class LFLivenessResult {
		public int resultCode;
		public boolean alive;
	}

	public class LFRect {

	}

	/**
	 * Element type of the array returned by getImageResults, holding the image bytes, their length
	 * and the motion code.
	 */
	public class LFLivenessImageResult implements Serializable {
		public byte[] image = null;
		public int length = 0;
		public int motion = 0;
	}

	/**
	 * Stays null until initWithLicense runs and becomes null again after release; every session
	 * method checks it first.
	 */
	private LFLivenessJNI jni = null;
	/**
	 * Set to the first native result of the latest processFrame call, or null when that frame
	 * produced none.
	 */
	public LFLivenessResult latestResult = null;

	public LFLivenessSDK(Context ctx) {
		context = ctx;
		// Copying deletes and rewrites each file, so the class lock stops two constructions of
		// this class from writing the same model at once.
		synchronized (getClass()) {
			copyModelToStorage("track_2.1.1.model");
			copyModelToStorage("liveness_2.0_half.model");
			copyModelToStorage("detect_5.1.1.model");
		}
	}

	/**
	 * Adds a newline after every line read. On an IOException it returns whatever text was read
	 * before the failure, possibly empty.
	 */
	private String readAssetText(String assetname) {
		AssetManager as = context.getResources().getAssets();
		StringBuilder sb = new StringBuilder();
		InputStreamReader in = null;
		BufferedReader reader = null;
		try {
			in = new InputStreamReader(as.open(assetname));
			reader = new BufferedReader(in);
			String line = "";
			while (null != (line = reader.readLine())) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 初始化LFLivenessSDK
	 * 
	 * @param license_name
	 *            assets中的SDK授权文件名
	 * @return 初始化结果，出现异常时为-1
	 */
	public int initWithLicense(String license_name) {
		// getModelPath is called again with the same names, so these paths match where the
		// constructor wrote the copies as long as the storage probe gives the same result.
		String trackPath = getModelPath("track_2.1.1.model");
		String liveness_cloudPath = getModelPath("liveness_2.0_half.model");
		String detectPath = getModelPath("detect_5.1.1.model");
		String license = readAssetText(license_name);
		try {
			// Returns the native handle-creation code unchanged; any exception is reported as -1
			// instead.
			jni = LFLivenessJNI.getInstance();
			return jni.createWrapperHandle(license, detectPath, trackPath,
					liveness_cloudPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 初始化LFLivenessSDK (使用默认授权文件)
	 * 
	 * @return 初始化结果，出现异常时为-1
	 */
	public int initDefaultLicense() {
		// Uses a fixed license asset name.
		return initWithLicense("SenseID_Liveness.lic");
	}

	private void copyModelToStorage(String assetsPath) {
		String path = getModelPath(assetsPath);
		// A null path, which happens when there is no context, skips the copy.
		if (null != path) {
			File dstPath = new File(path);
			// Deleting first means each construction writes a fresh copy instead of reusing an old
			// file.
			if (dstPath.exists()) {
				dstPath.delete();
			}

			AssetManager am = context.getApplicationContext().getAssets();
			try (InputStream ins = am.open(assetsPath);
				 OutputStream os = new FileOutputStream(dstPath)) {
				byte[] buf = new byte[4096];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read.
				while ((len = ins.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			} catch (IOException e) {
				// Deletes the partial file so a truncated model is not left at the path the native
				// side will load.
				dstPath.delete();
				Log.e(logTag, e.getLocalizedMessage(), e);
			}
		}
	}

	@SuppressLint("NewApi")
	protected String getModelPath(String modelname) {
		String modelPath = null;
		if (null != context) {
			boolean found = false;
			File extDir = null;
			// Prefers the app's external files directory, but only after a temp file has been
			// created and deleted there to prove it is writable.
			extDir = context.getApplicationContext().getExternalFilesDir(null);
			if (null != extDir) {
				modelPath = extDir.getAbsolutePath() + File.separator
						+ modelname;
				found = true;
				// probe whether the external directory is writable
				File tempFile = null;
				try {
					tempFile = File.createTempFile("temp_", null,
							extDir);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(logTag, "error msg: " + e.getMessage());
					found = false;
				} finally {
					if (null != tempFile) {
						tempFile.delete();
					}
				}
			}

			// Falls back to internal storage when external storage is absent or the probe fails.
			if (!found) {
				modelPath = context.getApplicationContext().getFilesDir()
						.getAbsolutePath()
						+ File.separator + modelname;
			}
		}
		return modelPath;
	}

	/**
	 * 清除缓存以及回收内存
	 */
	public synchronized void release() {
		// Destroys the native instance and clears the cached result. jni is nulled in all cases,
		// so a second call does nothing.
		if (jni != null) {
			jni.destroyInstance();
			latestResult = null;
		}
		jni = null;
	}

	/**
	 * 传入活体动作并启动活体检测
	 * 
	 * @param motionSequenceInfo
	 *            活体动作序列信息
	 * @return 启动成功：true,启动失败：false
	 */
	public synchronized boolean beginSession(int motionSequenceInfo) {
		// True only when an instance exists and native begin returns 0.
		return jni != null && jni.cv_finance_wrapper_begin(motionSequenceInfo) == 0;
	}

	/**
	 * 检测是否可以进入活体检测阶段 需要在beginSession调用后进行调用
	 * 
	 * @param yuvarray
	 *            输入活体检测的视频帧格式为yuv
	 * @param width
	 *            视频帧宽(同时作为stride传入)
	 * @param height
	 *            视频帧高
	 * @param orientation
	 *            待识别图像的旋转角度(0, 90, 180, 270)
	 * @param motion
	 *            动作选择
	 * @return 返回活体检测状态及活体检测结果 LFStatus
	 *         result.getStatusCode():获取人脸跟踪状态、活体检测状态
	 *         result.getSucceeded():活体检测结果
	 */
	public synchronized LFStatus processFrame(byte[] yuvarray, int width,
			int height, int orientation, LFLivenessMotion motion) {
		LFStatus result = new LFStatus();
		result.setStatusCode(LFDetectStatus.DETECTING.getValue());
		result.setSucceeded(false);

		LFLivenessResult[] results = null;
		// Seconds as a double; 1500 ms becomes 1.5.
		double timestamp = System.currentTimeMillis() / 1000.0;
		if (jni != null) {
			// pixel format is fixed to 3
			results = jni.cv_finance_wrapper_input(yuvarray, 3,
					width, height, width, orientation / 90, motion.getValue(), 0, 0,
					0, timestamp);
		}
		// No instance, an empty array or a null first entry all give TRACKING_MISSED with
		// succeeded false, and the cached result is cleared.
		if (results == null || results.length <= 0 || results[0] == null) {
			result.setStatusCode(LFDetectStatus.TRACKING_MISSED.getValue());
			result.setSucceeded(false);
			latestResult = null;
			return result;
		}

		// Only the first native result is used; its code and alive flag are copied whatever the
		// code is.
		latestResult = results[0];
		switch (results[0].resultCode) {
		case 0:
			result.setStatusCode(results[0].resultCode);
			result.setSucceeded(results[0].alive);
			break;
		default:
			result.setStatusCode(results[0].resultCode);
			result.setSucceeded(results[0].alive);
			break;
		}

		return result;
	}

	/**
	 * 结束活体检测 在所有参数传入完毕后调用该方法
	 */
	public synchronized void endSession() {
		// Without an instance this does nothing.
		if (jni != null) {
			jni.cv_finance_wrapper_end();
		}
	}

	/**
	 * 获取活体检测结果
	 * 
	 * @return 活体检测流程信息字节数组
	 */
	public synchronized byte[] getLivenessResult() throws Exception {
		// Any failure, including a missing instance, is rethrown as a plain Exception carrying
		// only the message.
		try {
			if (jni != null) {
				return jni.cv_finance_wrapper_get_result();
			} else {
				throw new Exception(
						"instance is null, can't get liveness result");
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取活体检测图片结果
	 * 
	 * @return 返回活体检测图片信息
	 */
	public synchronized LFLivenessImageResult[] getImageResults()
			throws Exception {
		try {
			if (jni != null) {
				// Both image-selection arguments are fixed at 0.
				return jni.cv_finance_wrapper_get_images(0, 0);
			} else {
				throw new Exception("instance is null, can't get image result");
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取活体检测视频结果
	 * 
	 * @return 返回活体检测视频
	 */
	public synchronized byte[] getVideoResult() throws Exception {
		try {
			if (jni != null) {
				return jni.cv_finance_wrapper_get_video();
			} else {
				throw new Exception("instance is null, can't get video result");
			}
		} catch (Exception e) {
			// Logs the failure before rethrowing, which the other result getters do not.
			Log.e(logTag, "getVideoResult: " + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 输入标识符
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            关键字的值
	 */
	public synchronized void setStaticInfo(int key, String value)
			throws Exception {
		// Does nothing when there is no instance; a nonzero native return becomes an exception
		// carrying that code.
		if (jni != null) {
			int ret = jni.cv_finance_wrapper_set_static_info(key, value);
			if (0 != ret) {
				throw new Exception(
						"Calling cv_finance_wrapper_set_static_info() method failed! ResultCode = "
								+ ret);
			}
		}
	}

	/**
	 * 添加event
	 * 
	 * @param idx
	 *            event类 的整型ID
	 * @param obj
	 *            要加入该event中的对象
	 */
	public synchronized void addSequentialInfo(int idx, String obj)
			throws Exception {
		if (jni != null) {
			// Same pattern as setStaticInfo: no instance means no call, and a nonzero return code
			// is thrown.
			int ret = jni.cv_finance_wrapper_add_sequential_info(idx, obj);
			if (0 != ret) {
				throw new Exception(
						"Calling cv_finance_wrapper_add_sequential_info() method failed! ResultCode = "
								+ ret);
			}
		}
	}

	/**
	 * Mutable holder that processFrame fills with a status code and a liveness flag.
	 */
	public static class LFStatus {
		private int statusCode;
		private boolean succeeded;

		public boolean getSucceeded() {
			return succeeded;
		}

		public void setSucceeded(boolean succeeded) {
			this.succeeded = succeeded;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
	}

	/**
	 * @return 获取SDK版本 版本信息
	 */
	public static String getVersion() {
		// Returns a constant string without touching native code, so it works before init.
		return "4.4";
	}

}
