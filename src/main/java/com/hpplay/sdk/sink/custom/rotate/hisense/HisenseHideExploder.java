package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The Class HideExploder.
 */
public class HisenseHideExploder {
	
	/** The Constant TAG. */
	static final String TAG = "HideExploder";
	
	/** The Constant refLock. */
	private static final Object refLock = new Object();
	
	/** The get task thumbnails. */
	private static Method getTaskThumbnails  = null;
	
	/** The task thumbnails bitmap. */
	private static Field taskThumbnailsBitmap = null;
	
	/** The transform matrix to global method. */
	//依赖于设备属性缓存
	private static Method transformMatrixToGlobalMethod = null;
	
	/** The set hiflg medthod. */
	private static Method setHiflgMedthod = null;

	/**
	 * Log all fields,methods and constructors.
	 *
	 * @param classFullName the class full name
	 */
	public static void listAllObject(String classFullName) {
		// Logs the class's declared members. Only no-argument constructors are invoked, which
		// creates instances as a side effect. Each constructor has its own catch, so one failure
		// does not end the listing.
		try {
			Log.i(TAG, "listAllObject classFullName: " + classFullName);
			Class<?> clss = Class.forName(classFullName);
			// 获取类的所有成员变量
			final Field[] fields = clss.getDeclaredFields();
			// 获取类的所有成员方法
			final Method[] methods = clss.getDeclaredMethods();
			// 获取类的所有构造方法
			final Constructor<?>[] constuctors = clss.getDeclaredConstructors();

			// 打印出所有的成员变量
			Log.i(TAG, "FIELD========");
			for (Field f : fields) {
				Log.i(TAG, "TYPE: " + f.getType() + " NAME: " + f.getName());
			}

			// 打印出所有的成员方法
			Log.i(TAG, "METHOD========");
			for (Method m : methods) {
				Log.i(TAG, "METHOD NAME: " + m.getName());
			}

			// 打印出所有的构造方法
			Log.i(TAG, "CONSTUCTOR========");
			Object instance;
			for (Constructor c : constuctors) {
				Log.i(TAG, "NAME:" + c.getName());
				Class[] parameterTypes = c.getParameterTypes();
				instance = null;
				try {
					if (parameterTypes.length == 0) {
						instance = c.newInstance();
					} else if (parameterTypes.length > 0) {
						// 有参数类型的构造函数
					}
					Log.i(TAG, "object: " + instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Transform matrix to global.
	 *
	 * @param view the view
	 * @param matrix the matrix
	 */
	//设置显示屏的Transform矩阵
	public static void transformMatrixToGlobal(SurfaceView view, Matrix matrix){
		try {
			Log.e(TAG, "transformMatrixToGlobalMethod view：" + view);
			// The lookup uses the first view's runtime class and caches it in a static for all
			// later views. getDeclaredMethod sees only methods declared on that exact class. When
			// the method is absent, the exception is logged and nothing is applied.
			if(transformMatrixToGlobalMethod == null){
				transformMatrixToGlobalMethod = view.getClass().getDeclaredMethod("transformMatrixToGlobal", Matrix.class);
			}
			Log.e(TAG, "transformMatrixToGlobalMethod" + transformMatrixToGlobalMethod);
			if(transformMatrixToGlobalMethod != null){
				transformMatrixToGlobalMethod.invoke(view, matrix);
			}
		} catch (Exception e) {
			Log.e(TAG, "transformMatrixToGlobal "+ e);
		}
	}

	/**
	 * Gets the task thumbnails bitmap.
	 *
	 * @param am the am
	 * @param taskId the task id
	 * @return the task thumbnails bitmap
	 */
	//获得任务截图
	public static Bitmap getTaskThumbnailsBitmap(ActivityManager am, int taskId) {
		Bitmap bitmap=null;
		// Only this method takes refLock; it serialises the lazy caching and the reflective call.
		synchronized(refLock) { //加锁
			try{
				if (getTaskThumbnails == null){
					getTaskThumbnails = am.getClass().getDeclaredMethod("getTaskThumbnail", int.class);
				}
				if(getTaskThumbnails == null){
					return bitmap;
				}
				Object tTaskThumbnails = getTaskThumbnails.invoke(am, taskId);
				if (tTaskThumbnails == null){
					return bitmap;
				}
				/**
				 * 注意这里不要直接转化成ActivityManager.TaskThumbnails，因为这个类是隐藏类，无法转换，否则程序会Crash
				 */
				if (taskThumbnailsBitmap == null){
					// getField finds public fields only, and the result is cached from the first
					// thumbnail's class.
					taskThumbnailsBitmap = tTaskThumbnails.getClass().getField("mainThumbnail");
				}
				if(taskThumbnailsBitmap == null){
					return bitmap;
				}
				// Null is returned when any lookup fails or no thumbnail exists.
				bitmap = (Bitmap)taskThumbnailsBitmap.get(tTaskThumbnails);
			}catch (Exception e){
				Log.w(TAG, "getTaskThumbnailsBitmap error:" + e);
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	//设置mFlags
	/**
	 * Sets the hi flag.
	 *
	 * @param holder the holder
	 * @param flag the flag
	 * @param mask the mask
	 */
	public static void setHiFlag(SurfaceHolder holder, int flag, int mask) {
		Log.i(TAG, "setHiFlag." + "flag = "+flag + ", mask = "+mask);
		try {
			if(setHiflgMedthod == null){
				// Cached from the first holder's runtime class. A lookup failure is logged and the
				// flag is left unchanged.
				setHiflgMedthod = holder.getClass().getDeclaredMethod("setHiFlag", int.class, int.class);
			}
			Log.e(TAG, "setHiFlag" + setHiflgMedthod);
			if(setHiflgMedthod != null){
				setHiflgMedthod.invoke(holder, flag, mask);
			}
		} catch (Exception e) {
			Log.e(TAG, "transformMatrixToGlobal "+ e);
		}
	}

}
