/*
 * Plays the video named by the "videoPath" extra with a MediaController and, on the finish button,
 * turns one frame into a small JPEG thumbnail. The path and thumbnail are returned as a
 * WeVideoEntity result only when "isForResult" is set; the back button just finishes. assignViews
 * both finds the views and starts playback, so it must run after setContentView.
 */
package com.eltelix.edu.parent.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.entity.WeVideoEntity;
import com.eltelix.edu.parent.main.util.ScreenUtil;

import java.io.ByteArrayOutputStream;

public class PreviewVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private VideoView mPreVideo;
	private RelativeLayout mTitleBarPre;
	private ImageButton mBtnPreBack;
	private RelativeLayout mBottomPre;
	private ProgressBar mProgressPre;
	private TextView mTvTotalTime;
	private ImageButton mBtnPreFinish;
	private String path;
	private RelativeLayout mPercentRl;
	private TextView mPercentTv;
	private ProgressBar mUploadProgressBar;

	private void assignViews() {

		mPreVideo = (VideoView) findViewById(R.id.pre_video);
		mTitleBarPre = (RelativeLayout) findViewById(R.id.title_bar_pre);
		mBtnPreBack = (ImageButton) findViewById(R.id.btn_pre_back);
		mBottomPre = (RelativeLayout) findViewById(R.id.bottom_pre);
		mProgressPre = (ProgressBar) findViewById(R.id.progress_pre);
		mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
		mBtnPreFinish = (ImageButton) findViewById(R.id.btn_pre_finish);
		mPercentRl = (RelativeLayout) findViewById(R.id.percent_rl);
		mPercentTv = (TextView) findViewById(R.id.percent_tv);
		mUploadProgressBar = (ProgressBar) findViewById(R.id.upload_progressBar);
		

		mBtnPreBack.setOnClickListener(this);
		path = getIntent().getStringExtra("videoPath");
		MediaController controller = new MediaController(this);
		// The bottom padding, 180dp converted to pixels, keeps the controls clear of the layout's
		// bottom area.
		controller.setPadding(0, 0, 0, ScreenUtil.dip2px(this, 180));
		controller.setMediaPlayer(mPreVideo);
		mPreVideo.setMediaController(controller);
		mPreVideo.setVideoPath(path);
		
		mPreVideo.canPause();
		mPreVideo.canSeekBackward();
		mPreVideo.canSeekForward();
		mPreVideo.start();
		mBtnPreFinish.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_video);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre_back:
			finish();
			break;
		case R.id.btn_pre_finish:
			// The retriever is released in finally even if setDataSource throws; that exception
			// then still leaves this method, and a failing release is ignored.
			MediaMetadataRetriever media = new MediaMetadataRetriever(); 
			Bitmap bitmap;
			try {
				media.setDataSource(path);
				bitmap = media.getFrameAtTime();
			} finally {
				try {
					media.release();
				} catch (Exception e) {
					// Nothing more to do if releasing the retriever fails.
				}
			}
			byte[] bytes = compressImage(bitmap);
			WeVideoEntity mWeVideoEntity = new WeVideoEntity();
			mWeVideoEntity.setPath(path);
			mWeVideoEntity.setThumb(bytes);
			// Without this flag no result is set, so a caller waiting for one gets
			// RESULT_CANCELED.
			boolean isForResult = getIntent().getBooleanExtra("isForResult", false);
			if (isForResult) {
				Intent data = new Intent();
				data.putExtra("WeVideoEntity", mWeVideoEntity);
				setResult(RESULT_OK, data);
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 质量压缩
	 * 
	 * @param image
	 */
	private byte[] compressImage(Bitmap image) {

		// Starts at quality 100 and lowers it by 10 while the output exceeds 20 KB. For example 60
		// KB at 100, 30 KB at 90 and 18 KB at 80 returns the quality-80 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;

		// Integer division makes 20,999 bytes count as 20 KB and stop the loop; once options hits
		// 0 the quality-0 output is returned even if still larger.
		while (baos.toByteArray().length / 1024 > 20 && options > 0) { // 循环判断如果压缩后图片是否大于20kb,大于继续压缩

			// Without the reset each pass would append to the previous output instead of replacing
			// it.
			baos.reset();// 重置baos即清空baos

			options -= 10;// 每次都减少10

			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

		}
		return baos.toByteArray();
	}

}
