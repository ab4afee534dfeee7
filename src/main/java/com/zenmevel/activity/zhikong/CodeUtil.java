/*
 * Enum of upload result codes, each pairing a numeric index with a display text.
 */
package com.zenmevel.activity.zhikong;

/**
 * 上传结果码
 */
public class CodeUtil {

	public enum ErrorCode {
		SUCCESS(0, "成功"), FAIL(1, "上传失败");

		int index;
		String name;

		ErrorCode(int index, String name) {
			this.index = index;
			this.name = name;
		}
	}
}
