/*
 * Draws a scrolling line chart of decibel readings over a white axis with labelled ticks. Geometry
 * comes from the view's real size in init, which runs on every window-focus change; until then
 * onDraw draws nothing. setVolume may be called from any thread: it edits the sample list under a
 * lock and posts a message so the handler calls invalidate. onDraw reads the list under the same
 * lock.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电图
 */

public class HeartView extends View{

	private float XPoint = 60;		//原点的X坐标
	private float YPoint = 260;		//原点的Y坐标
	private float XScale = 8.0f;		//X的刻度长度
	private float YScale = 40.0f;		//Y的刻度长度
	private float XLength = 800;	//X轴的长度
	private float YLength = 240;	//Y轴的长度
	/**
	 * Starts at 100 from the defaults above; init replaces it.
	 */
	private int MaxDataSize = (int)(XLength/XScale);	//最多数据点数
	private String[] YLabel;		//Y轴的标注
	private List<Float> data;	//数据点序列

	boolean isInit = false;

	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		data=new ArrayList<Float>();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		init();
	}

	private void init() {

		XPoint = 60;
		// Example: a view 260 px high gives YPoint 250, YLength 240 and YScale 48, so five labels
		// from "0db" to "80db", 20 apart.
		YPoint = getHeight() - 10;
		XLength = getWidth() - 100;
		YLength = getHeight() - 20;
		YScale = YLength / 5;
		// Splitting the width into 150 steps makes MaxDataSize about 150 whatever the width.
		XScale = XLength / 150.0f;

		MaxDataSize = (int)(XLength/XScale);

		YLabel = new String[(int) (YLength/YScale)];

		for (int i = 0; i < YLabel.length; i ++){
			YLabel[i] = i*20+"db";
		}

		LogUtil.i("初始化的数据-->"+"YPoint:"+YPoint+"--XLength:"+XLength+"--YLength:"+YLength
				+"--"+YScale+"--XScale:"+XScale+"--MaxDataSize："+MaxDataSize);

		isInit = true;

		invalidate();
	}

	/**
	 * 添加一个音量数据点并刷新
	 */
	public void setVolume(float db){
		synchronized (data) {
			// The newest point goes in at index 0 and the oldest is dropped from the end, so new
			// readings appear at the Y axis and older ones slide right.
			if(data.size()>=MaxDataSize){
				data.remove(data.size()-1);
			}
			System.out.println("声音--实际>"+db+"--"+YLength+"--最大容量"+MaxDataSize);
			// Scales the reading so 100 dB reaches the full axis height; for example, 50 dB with
			// YLength 240 plots 120 px above the X axis.
			data.add(0, (db*YLength/100));
		}
		// The redraw goes through the handler so invalidate runs on the thread that created the
		// view, not on the caller's thread.
		handler.sendEmptyMessage(0x1234);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isInit){
			//线条的样式
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);

			//画Y轴
			canvas.drawLine(XPoint, YPoint-YLength, XPoint, YPoint, p);
			canvas.drawLine(XPoint, YPoint-YLength,XPoint-3,YPoint-YLength+6 , p);
			canvas.drawLine(XPoint, YPoint-YLength,XPoint+3,YPoint-YLength+6 , p);
			//画Y轴的标注
			for(int i=0; i*YScale<YLength; i++){
				canvas.drawLine(XPoint, YPoint-i*YScale, XPoint+5, YPoint-i*YScale, p);
				canvas.drawText(YLabel[i], XPoint-50, YPoint-i*YScale, p);
			}
			//画X轴
			canvas.drawLine(XPoint, YPoint, XPoint+XLength, YPoint, p);

			//画数据点
			synchronized (data) {
				// A segment needs two points; each one joins point i-1 to point i, XScale apart.
				if(data.size()>1){
					for(int i = 1; i<data.size(); i++){
						canvas.drawLine(XPoint+(i-1)*XScale, YPoint-data.get(i-1), XPoint+i*XScale, YPoint-data.get(i), p);
					}
				}
			}
		}
	}

	/**
	 * 用来处理接收到消息的Handler
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0x1234){
				invalidate();
			}
		}
	};
}
