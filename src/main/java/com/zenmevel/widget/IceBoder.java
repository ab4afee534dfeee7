/*
 * Overlays a fixed face guide and, once a bitmap is given, marks the faces that Android's
 * FaceDetector finds in it. Every onDraw first draws a green box and red and yellow level lines
 * near the centre. If setBitmap has supplied an image, it then builds a detector for that size,
 * runs detection and outlines each face. Detection and the warning toast repeat on each redraw.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenmevel.util.AppUtil;
import com.zenmevel.util.ToastUtil;

/**
 * 人脸取景框与人脸检测
 */

public class IceBoder extends View {

	public IceBoder(Context context) {
		super(context);
	}

	public IceBoder(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public IceBoder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	Bitmap myBitmap;
	private int imageWidth, imageHeight;
	/**
	 * Capacity passed to the detector and the size of the result array, so at most five faces come
	 * back.
	 */
	private int numberOfFace = 5;                            //最多识别的人脸数
	private FaceDetector myFaceDetect;                    //FaceDetector类对象
	private FaceDetector.Face[] myFace;                    //保存识别出的人脸
	float myEyesDistance;                        //双眼距离
	int numberOfFaceDetected;

	@Override
	protected void onDraw(Canvas canvas) {
		Paint myPaint = new Paint();
		myPaint.setColor(Color.GREEN);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(3);

		int width= getWidth();
		int height= getHeight();

		// This local hides the field of the same name; the guide uses a fixed 30 dp half width,
		// not a detected distance.
		float myEyesDistance = AppUtil.dip2px(getContext(), 30);
		int leftX= (int) (width /2 - myEyesDistance);
		// The guide box is 60 dp wide and 30 dp tall, centred horizontally and 20 dp above the
		// view's vertical centre.
		int topY= (int) (height /2 - myEyesDistance / 2 - AppUtil.dip2px(getContext(), 20));
		int rightX= (int) (width /2 + myEyesDistance);
		int bottomY= (int) (height /2 + myEyesDistance / 2 - AppUtil.dip2px(getContext(), 20));
		canvas.drawRect(leftX, topY, rightX, bottomY, myPaint);


		myPaint.setColor(Color.RED);
		// The red line is 250 dp wide at the height of the box centre; the yellow 20 dp line drawn
		// next marks its middle.
		canvas.drawLine(width/2-AppUtil.dip2px(getContext(), 250)/2, height/2-AppUtil.dip2px(getContext(), 20), width/2+AppUtil.dip2px(getContext(), 250)/2, height/2-AppUtil.dip2px(getContext(), 20), myPaint);

		myPaint.setColor(Color.YELLOW);
		canvas.drawLine(width/2-AppUtil.dip2px(getContext(), 20)/2, height/2-AppUtil.dip2px(getContext(), 20), width/2+AppUtil.dip2px(getContext(), 20)/2, height/2-AppUtil.dip2px(getContext(), 20), myPaint);

		if (myBitmap != null){
			imageWidth = myBitmap.getWidth();
			imageHeight = myBitmap.getHeight();
			// A fresh array and detector are made on each pass, sized to the current bitmap, so a
			// bitmap of a new size needs no extra setup.
			myFace = new FaceDetector.Face[numberOfFace];
			myFaceDetect=new FaceDetector(imageWidth,imageHeight,numberOfFace);
			numberOfFaceDetected=myFaceDetect.findFaces(myBitmap,myFace);

			Log.i("devtag", "numberOfFaceDetected is " + numberOfFaceDetected);

			//绘制人脸位置
			Paint myPaint1= new Paint();
			myPaint1.setColor(Color.GREEN);
			myPaint1.setStyle(Paint.Style.STROKE);
			myPaint1.setStrokeWidth(3);

			// Zero faces and more than one face both show the warning; only exactly one face
			// passes.
			if (numberOfFaceDetected != 1){
				ToastUtil.showShort(getContext(), "不符合规范");
			}

			for (int i=0; i < numberOfFaceDetected; i++) {
				FaceDetector.Face face= myFace[i];
				PointF myMidPoint = new PointF();
				face.getMidPoint(myMidPoint);
				myEyesDistance = face.eyesDistance();

				// Each face box is a square two eye-distances wide around the mid point, in bitmap
				// pixels drawn unscaled on the view's canvas.
				leftX= (int) (myMidPoint.x - myEyesDistance);
				topY= (int) (myMidPoint.y - myEyesDistance);
				rightX= (int) (myMidPoint.x + myEyesDistance);
				bottomY= (int) (myMidPoint.y + myEyesDistance);

				canvas.drawRect(leftX, topY, rightX, bottomY, myPaint1);
			}
		}
	}

	/**
	 * Only stores the bitmap and requests no redraw; detection waits for the next onDraw.
	 */
	public void setBitmap(Bitmap bitmap){
		this.myBitmap = bitmap;
	}
}
