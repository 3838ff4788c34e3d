/*
 * Shows a list of picture URLs as swipeable pages of a book, starting at the "position" page, with
 * a title of the form name(page/total). Buttons step back or forward, toggle auto-play, close, and
 * hide or show the control bars. Auto-play runs through playHandler: each AUTO_MSG moves one page
 * ahead, wrapping from the last page to the first, and posts the next message after
 * PHOTO_CHANGE_TIME. isPlaying records whether that loop should run; touching the pager, paging by
 * hand and onStop clear the pending message, and onResume posts it again when isPlaying is still
 * true.
 */
package com.eltelix.edu.parent.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class EbookActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView nameTv;
	private LinearLayout controlLy;
	private LinearLayout titleLy;
	private Button escBtn;
	private Button autoBtn;
	private GalleryViewPager images_ga;
	private int num = 0;
	/**
	 * Replaced in onCreate by the "picUrls" list from the intent, which init then gives to the
	 * adapter.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> url = new ArrayList<String>();
	/**
	 * Static, so the adapter is shared; each init replaces it.
	 */
	public static UrlPagerAdapter imageAdapter;
	private final int AUTO_MSG = 1;
	/**
	 * Zero-based page to open first, read from the "position" extra with a default of 0.
	 */
	private int index = 0;// 从某一页开始点击
	private boolean isPlaying = false;
	private String bookName;
	/**
	 * Auto-play interval in milliseconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 4000;
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Must run after setContentView and after urls, bookName and index are read from the intent,
	 * since the adapter, first page and title all use them.
	 */
	private void init() {
		nameTv = (TextView) findViewById(R.id.ebook_name);
		controlLy = (LinearLayout) findViewById(R.id.book_contro_ly);
		titleLy = (LinearLayout) findViewById(R.id.ebook_title_ly);
		escBtn = (Button) findViewById(R.id.ebook_esc_btn);
		Button preBtn = (Button) findViewById(R.id.ebook_play_prepage);
		Button nextBtn = (Button) findViewById(R.id.ebook_play_nextpage);
		autoBtn = (Button) findViewById(R.id.ebook_play_auto);
		Button closeBtn = (Button) findViewById(R.id.ebook_play_close);
		images_ga = (GalleryViewPager) findViewById(R.id.ebook_gallery);
		Button fullBtn = (Button) findViewById(R.id.ebook_full_screen);
		imageAdapter = new UrlPagerAdapter(this, urls);
		imageAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
					@Override
					public void onItemChange(int currentPosition) {
						// currentPosition is zero-based, so page index 2 of a 10-page book shows
						// "(3/10)".
						nameTv.setText(bookName + "(" + (currentPosition + 1) + "/"
								+ urls.size() + ")");

					}
				});
		images_ga.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch down or up on the pager stops auto-play and resets the play icon.
				// Returning false lets the pager still handle the swipe.
				switch (event.getActionMasked()) {

				case MotionEvent.ACTION_DOWN:
					if (isPlaying) {
						playHandler.removeMessages(AUTO_MSG);
						autoBtn.setBackgroundResource(R.drawable.ebook_play);
						isPlaying = false;
					}
					break;

				case MotionEvent.ACTION_UP:
					if (isPlaying) {
						autoBtn.setBackgroundResource(R.drawable.ebook_play);
						playHandler.removeMessages(AUTO_MSG);
						isPlaying = false;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		images_ga.setAdapter(imageAdapter);
		images_ga.setCurrentItem(index);
		// Sets the title for the starting page directly, without relying on the change callback
		// for it.
		nameTv.setText(bookName + "(" + (index + 1) + "/" + urls.size() + ")");

		images_ga.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		autoBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		fullBtn.setOnClickListener(this);
		escBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ebook_play_prepage:
			// On the first page the toast warns, but the backward scroll is still attempted below.
			if (imageAdapter.getCurrentPosition() == 0) {
				Toast.makeText(EbookActivity.this, "已经是第一页啦！",
						Toast.LENGTH_SHORT).show();
			}

			// Manual paging stops auto-play, so the next automatic step cannot follow straight
			// after the user's move.
			if (isPlaying) {
				playHandler.removeMessages(AUTO_MSG);
				autoBtn.setBackgroundResource(R.drawable.ebook_play);
				isPlaying = false;
			}
			images_ga.arrowScroll(View.FOCUS_BACKWARD);
			break;
		case R.id.ebook_play_nextpage:
			if ((imageAdapter.getCount() - 1) == imageAdapter
					.getCurrentPosition()) {
				Toast.makeText(EbookActivity.this, "已经是最后一页啦！",
						Toast.LENGTH_SHORT).show();
			}

			if (isPlaying) {
				playHandler.removeMessages(AUTO_MSG);
				autoBtn.setBackgroundResource(R.drawable.ebook_play);
				isPlaying = false;
			}
			images_ga.arrowScroll(View.FOCUS_FORWARD);
			break;
		case R.id.ebook_play_auto:
			if (isPlaying) {
				playHandler.removeMessages(AUTO_MSG);
				autoBtn.setBackgroundResource(R.drawable.ebook_play);
				isPlaying = false;
			} else {
				autoBtn.setBackgroundResource(R.drawable.ebook_pause);
				// The first automatic page change comes one full interval after pressing play.
				playHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				isPlaying = true;
			}
			break;
		case R.id.ebook_play_close:
			finish();
			break;
		case R.id.ebook_gallery:
			// Removes only the pending tick; isPlaying and the pause icon stay as they are, so
			// onResume can start the loop again.
			playHandler.removeMessages(AUTO_MSG);
			break;
		case R.id.ebook_full_screen:
			controlLy.setVisibility(View.GONE);
			titleLy.setVisibility(View.GONE);
			escBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.ebook_esc_btn:
			controlLy.setVisibility(View.VISIBLE);
			titleLy.setVisibility(View.VISIBLE);
			escBtn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps at most one tick pending; otherwise resuming while a tick is queued
		// would advance pages twice per interval.
		playHandler.removeMessages(AUTO_MSG);
		if (isPlaying) {
			playHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isPlaying is left unchanged here, so auto-play continues when the activity comes back.
		playHandler.removeMessages(AUTO_MSG);
	}

	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AUTO_MSG:

				int totalcount = imageAdapter.getCount();
				int currentItem = images_ga.getCurrentItem();
				// Wraps to the start: with 5 pages, current item 4 becomes 0, and current item 2
				// becomes 3.
				int newCurrentItem = (currentItem + 1 == totalcount) ? 0
						: currentItem + 1;

				images_ga.setCurrentItem(newCurrentItem, true);
				// Each tick posts the next one, which keeps the loop running until a
				// removeMessages call breaks it.
				playHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebook);
		Intent intent = getIntent();
		// urls becomes null if the intent has no "picUrls" extra; the title and starting page come
		// from "title" and "position".
		urls = intent.getStringArrayListExtra("picUrls");
		bookName = intent.getStringExtra("title");
		index = intent.getIntExtra("position", 0);
		init();
	}
}
