/*
 * A test case holding a Handler, bound to the constructing thread's Looper, that prints each
 * message's what value as upload progress.
 */
package com.eltelix.edu.parent.main.util;

import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;

/**
 * 上传文件测试
 */
public class UploadFileTest extends AndroidTestCase {

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("上传进度：" + msg.what);
		}
	};
}
