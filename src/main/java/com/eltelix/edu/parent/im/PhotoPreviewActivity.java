/*
 * Shows the images of one directory as a swipeable gallery with an "n/total" position counter. The
 * directory comes from the PHOTO_PATH extra, or from the Camera folder on external storage when
 * that extra is absent. An optional PHOTO_NAME extra chooses the image shown first. checkPhotoPath
 * fills filePathList and sets index before onCreate builds the adapter and hands both to the
 * ViewFlow. The ViewFlow's switch listener then keeps the counter current while the user swipes.
 */
package com.eltelix.edu.parent.im;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.adapter.ImageAdapter;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.ui.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends BaseFragmentActivity {
	private View vbtnBack;
	
	private String photoPath;
	private String photoName;
	
	  /** 图片文件路径集合*/
    private List<String> filePathList = new ArrayList<String>();
    private ViewFlow viewFlow;
	private TextView vcurPos;
	
	private ImageAdapter imageAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		
		Intent lIntent = getIntent();
		photoPath = lIntent.getStringExtra("PHOTO_PATH");
		if (photoPath == null) {
			// This is the default folder used when no path extra is given.
			photoPath = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
		}
		if (lIntent.hasExtra("PHOTO_NAME") == true) {
			photoName = lIntent.getStringExtra("PHOTO_NAME");
		}
		vbtnBack = findViewById(R.id.photo_preview_back_tv);
		vcurPos = (TextView) findViewById(R.id.cur_photo_pos_tv);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		//检查路径有效性
		checkPhotoPath();
		imageAdapter = new ImageAdapter(this,filePathList);
		viewFlow.setAdapter(imageAdapter, index);
		vbtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			
			@Override
			public void onSwitched(View view, int position) {
				// The position is zero-based, hence the +1 for display.
				vcurPos.setText((position+1)+"/"+filePathList.size());
				
			}
		});
	}
	/**
	 * This is the position of the first image to show. checkPhotoPath sets it, and onCreate then
	 * passes it to the ViewFlow.
	 */
	int index = 0;
	private boolean checkPhotoPath() {
		boolean lbBack = false;
		if (photoPath != null && ("").equals(photoPath) == false) {
			File photoFile = new File(photoPath);
			if (photoFile.isDirectory()) {
				lbBack = true;
				File[] files = photoFile.listFiles();
				// listFiles returns null when the directory cannot be listed, and the empty array
				// then makes the loop do nothing. Only direct children are scanned, not
				// subfolders.
				for(File file:files != null ? files : new File[0]){
	                  Log.v("photoFile ", "size:"+files.length);	
	                  if (file.isFile()){
	                	   String fileName = file.getName();
	                	   String lowerCseFileName = fileName.toLowerCase();
	                	   Log.v("file ", "name:"+fileName);
	                	   // The suffix is checked on the lower-cased name without requiring a
	                	   // dot, so "PIC.JPG" is accepted, and so is any name that simply ends in
	                	   // those letters.
	                	   if (lowerCseFileName.endsWith("jpg") == true || lowerCseFileName.endsWith("png") == true 
		                			|| lowerCseFileName.endsWith("jpeg") == true  || lowerCseFileName.endsWith("bmp") == true 
		                			|| lowerCseFileName.endsWith("gif") == true ) {
	                		   filePathList.add(file.getAbsolutePath());
	                	   }
	                  }   
		        }
                // Picks the first collected path that contains photoName after its first
                // character. For example, with a.jpg and b.png collected in that order and
                // photoName "b.png", index stops at 1 and the counter reads "2/2".
                if (photoName != null && ("").equals(photoName) == false ) {
                	// 定位到指定图片，未找到时回到第一张
                	for (;index<filePathList.size();index++) {
                		Log.v("filePathList", "photoName:"+photoName+",index:"+index+filePathList.get(index));
                        if (filePathList.get(index).indexOf(photoName) > 0) {
                        	Log.v("filePathList break", "photoName:"+photoName+",index:"+index);
                        	break;
                        }
                	}
                	// When nothing matches, the loop leaves index equal to the list size, and this
                	// resets it to the first image.
                	if (index >= filePathList.size()) {
                		index = 0;
                	}
                }
                vcurPos.setText((index+1)+"/"+filePathList.size());
			} else {
				Toast.makeText(PhotoPreviewActivity.this, "预览图片路径错误!!"+photoPath, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(PhotoPreviewActivity.this, "图片路径不存在!!", Toast.LENGTH_SHORT).show();
		}
		return lbBack;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewFlow.onConfigurationChanged(newConfig);
	}
}
