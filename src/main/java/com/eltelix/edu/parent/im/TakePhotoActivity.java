/*
 * Wraps the system camera: it builds the target file from two extras and hands its file URI to the
 * camera. On return it passes the absolute path back through setResult.
 */
package com.eltelix.edu.parent.im;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.eltelix.edu.parent.main.BaseFragmentActivity;

import java.io.File;

/**
 * 拍照：用系统相机把照片存到 photoPath + photoName，成功后以 RESULT_OK 返回，extra "resultPath" 为照片路径。
 * 该文件已存在（相机已拍好或从相册选取）时直接返回它。
 */
public class TakePhotoActivity extends BaseFragmentActivity {

	private static final int CAMERA = 1;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plain concatenation, so photoPath must end with a separator, e.g. "/x/pics/" + "a.jpg".
		photoFile = new File(getIntent().getStringExtra("photoPath") + getIntent().getStringExtra("photoName"));
		if (photoFile.exists()) {
			returnPhoto();
		} else if (savedInstanceState == null) {
			// Parent folders are created so the camera can write the file.
			photoFile.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			try {
				startActivityForResult(intent, CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未找到相机", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA && resultCode == RESULT_OK && photoFile.exists()) {
			returnPhoto();
		} else {
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
		}
	}

	private void returnPhoto() {
		setResult(RESULT_OK, new Intent().putExtra("resultPath", photoFile.getAbsolutePath()));
		finish();
	}
}
