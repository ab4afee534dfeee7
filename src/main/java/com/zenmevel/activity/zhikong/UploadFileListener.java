package com.zenmevel.activity.zhikong;

import java.util.ArrayList;

/**
 * UploadFileUtil calls these on its worker thread. The order is onStart, then onFinish, then
 * onSuccess or onFailure. ids is null for single-file uploads.
 */
public interface UploadFileListener {

	/**
	 * 上传成功
	 * @param successCode 成功码
	 * @param successMessage 成功信息
	 * @param requestData 上传时提交的文本信息
	 */
	void onSuccess(int successCode,String successMessage, String requestData, ArrayList<String> ids);

	/**
	 * 上传失败
	 * @param errorCode 错误码
	 * @param errorMessage 错误信息
	 * @param requestData 上传时提交的文本信息
	 */
	 void onFailure(int errorCode,String errorMessage,  String requestData, ArrayList<String> ids);

	/**
	 * 上传过程中每隔一段读取一次图片长度
	 * @param length 当前已经读取的图片长度
	 * @param sumlength 图片总长度
	 *
	 */
	 void onProgress(int length,int sumlength);

	/**
	 * 开始上传
	 */
	 void onStart();

	/**
	 * 上传完成
	 */
	 void onFinish();

}
