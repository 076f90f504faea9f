/*
 * Applies a scale and a rotation to a SurfaceView through a matrix passed to HisenseHideExploder.
 * The last saved scale is kept in static fields shared by every caller and used as the base for
 * later scaling.
 */
package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

/**
 * Description :海信投影仪手动旋转工具类
 */

public class HisenseScale {
    private static final String TAG = "HisenseScale";
    private static double mPreScaleX = 1;
    private static double mPreScaleY = 1;

    /**
     * Saves the given scale as the new base.
     */
    public static void setSurfaceViewRotateAndScale(View view,double rotateAngle,double scaleX,double scaleY) {
        setSurfaceViewRotateAndScale(view, rotateAngle, scaleX, scaleY, true);
    }
	/**
	 * Scaling is applied before rotation, and both use (960, 540), the centre of a 1920x1080
	 * frame, as the pivot. A view that is not a SurfaceView makes the cast throw.
	 */
	public static void setSurfaceViewRotateAndScale(View view,double rotateAngle,double scaleX,double scaleY, boolean saveScale) {
		if (saveScale) {
            mPreScaleX = scaleX;
            mPreScaleY = scaleY;
        }

        //同时设旋转和缩放之前先设一下type,否则切换类型时有时不成功
		SurfaceView surfaceView = (SurfaceView) view;
		surfaceView.getHolder().setType(255);

		//缩放SurfaceView
        Matrix sMatrix = new Matrix();
        sMatrix.reset();
        sMatrix.postScale((float)scaleX,(float) scaleY, 1920f / 2f, 1080f / 2f);
		Log.i(TAG, "setSurfaceViewRotateAndScale. rotate = "+rotateAngle+",scaleX="+scaleX+",scaleY="+scaleY);
		//旋转surfaceView
        sMatrix.postRotate((float)rotateAngle, 1920f / 2f, 1080f / 2f);
        HisenseHideExploder.transformMatrixToGlobal((SurfaceView) view, sMatrix);
	}

    public static double getPreScaleX(){
        return mPreScaleX;
    }

    public static double getPreScaleY(){
        return mPreScaleY;
    }
}
