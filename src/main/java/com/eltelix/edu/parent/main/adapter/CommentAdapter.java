/*
 * Shows a list of comment JSON objects in a ListView, choosing one of four row layouts from each
 * item's contentType and filling in name, avatar, time, reply count and text. getView asks
 * getItemViewType for the type, builds the matching holder subclass for a new row, keeps it as the
 * row tag, and then calls every setter on the holder. The base holder leaves the media setters
 * empty, so only the picture, audio and video subclasses act on media fields. Audio rows share one
 * MediaPlayer and one AnimationDrawable held by the adapter, and a reply tap stops them before it
 * passes the row position to the registered OnReplyClickListener.
 */
package com.eltelix.edu.parent.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.homework.PreviewPicturesActivity;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.main.VideoDisplayActivity_v2;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.main.util.TimeUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示评论消息adapter
 */
public class CommentAdapter<T> extends BaseAdapter {

	/**
	 * The four view types run from 0 to 3, which matches the count of 4 returned by
	 * getViewTypeCount; ListView needs every type to fall inside that range.
	 */
	private static final int TEXT = 0;
	private static final int TEXT_PICTURE = 1;
	private static final int TEXT_AUDIO = 2;
	private static final int TEXT_VIDEO = 3;
	/**
	 * One set of options serves every image the holders load, avatars included: the image is
	 * stretched to the view, cached in memory, and default_video is shown for an empty URL or a
	 * failed load.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).showImageForEmptyUri(R.drawable.default_video).showImageOnFail(R.drawable.default_video).build();
	private List<T> mList;
	private Context mContext;
	/**
	 * Created on the first audio tap and reused for every later clip; the getter lets the owning
	 * screen reach it.
	 */
	private MediaPlayer mMediaPlayer ;
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public AnimationDrawable getAd() {
		return ad;
	}

	/**
	 * Holds the animation of the audio row tapped most recently; each tap replaces it, so stopping
	 * it only affects that row.
	 */
	private AnimationDrawable ad;
	public CommentAdapter(Context context) {
		super();
		this.mContext = context;
	}

	public CommentAdapter(Context context, List<T> list) {
		super();
		this.mList = list;
		this.mContext = context;
	}

	/**
	 * Only swaps the reference; the row count changes on screen after the adapter is notified.
	 */
	public void setList(List<T> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the methods that index mList only run once a list has
		// been set.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TextViewHolder viewHodler = null;

		// Reuse depends on ListView handing back only rows of the same view type, which keeps the
		// tag cast matched to the subclass created here.
		if (convertView == null) {
			switch (type) {
			case TEXT:
				viewHodler = new TextViewHolder();
				break;
			case TEXT_PICTURE:
				viewHodler = new PictureViewHolder();
				break;
			case TEXT_AUDIO:
				viewHodler = new AudioViewHolder();
				break;
			case TEXT_VIDEO:
				viewHodler = new VideoViewHolder();
				break;
			default:
				viewHodler = new TextViewHolder();
				break;
			}
			convertView = viewHodler.inflate(parent, mContext);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (TextViewHolder) convertView.getTag();
		}
		// Runs on every bind, whether the row is new or recycled, so the holder reads its child
		// views again; for video rows this also attaches the click listener again.
		viewHodler.findViewById(convertView);


		// Every item must be a JSONObject whatever T is; any other element throws
		// ClassCastException here and in getItemViewType.
		JSONObject obj = (JSONObject) mList.get(position);
		// For example, a commentUid of "42" gives AVATAR_IMG_UID_URL + "42&show=1", and a missing
		// uid gives the prefix followed directly by "&show=1".
		String faceUrl = EduURLConstant.AVATAR_IMG_UID_URL + JsonUtil.getStringValue(obj, "commentUid", "") + "&show=1";
		if (!"".equals(faceUrl)) {
		}
		// A missing addTime yields -1, and the time text is then cleared.
		Long ctime = JsonUtil.getLongValue(obj, "addTime", "-1");
		if (ctime != -1) {
			String time = TimeUtils.getDateTime(TimeUtils.getTime(ctime));
			viewHodler.setTime(time);
		} else {
			viewHodler.setTime("");
		}
		viewHodler.setName(JsonUtil.getStringValue(obj, "commentName", ""));
		viewHodler.setAvatar(faceUrl);
		viewHodler.setReplyCount(JsonUtil.getIntValue(obj, "replyCount", "0") + "");

		viewHodler.setContent(JsonUtil.getStringValue(obj, "textContent", ""));
		// Every holder receives all the media setters, and the same mediaURL feeds the picture,
		// audio and video setters; only the setter that the holder's subclass overrides has any
		// effect.
		viewHodler.setPictureThumb(JsonUtil.getStringValue(obj, "thumbURL", ""));
		viewHodler.setPicture(JsonUtil.getStringValue(obj, "mediaURL", ""));
		viewHodler.setAudio(JsonUtil.getStringValue(obj, "mediaURL", ""));
		viewHodler.setVideo(JsonUtil.getStringValue(obj, "mediaURL", ""));
		viewHodler.setVideoId(JsonUtil.getStringValue(obj, "id", ""));
		viewHodler.setVideoBackground(JsonUtil.getStringValue(obj, "thumbURL", ""));

		// The listener is created again on each bind, so a recycled row reports its current
		// position and not the one it had before.
		viewHodler.rl_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mListener) {
					// Audio is stopped before the reply callback runs. ad is already set at this
					// point because the player only exists after an audio tap has assigned ad.
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						ad.stop();
					}
					mListener.onReplyClick(position);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, contentType "AUDIO" gives 2 (TEXT_AUDIO); a missing or unknown value falls
		// back to TEXT.
		JSONObject obj = (JSONObject) mList.get(position);
		String type = JsonUtil.getStringValue(obj, "contentType", "");
		if ("TEXT".equals(type)) {
			return TEXT;
		} else if ("IMAGE".equals(type)) {
			return TEXT_PICTURE;
		} else if ("AUDIO".equals(type)) {
			return TEXT_AUDIO;
		} else if ("VIDEO".equals(type)) {
			return TEXT_VIDEO;
		}

		return TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public void setListener(OnReplyClickListener mListener) {
		this.mListener = mListener;
	}
	
	public interface OnReplyClickListener {
		public void onReplyClick(int position);
	}
	
	private OnReplyClickListener mListener;

	/**
	 * Holder for TEXT rows and parent of the three media holders; its empty media setters let
	 * getView call every setter without checking the row type.
	 */
	private class TextViewHolder {
		public TextView name, time, replyCount, content;
		public ImageView avatar;
		public RelativeLayout rl_reply;

		public View inflate(ViewGroup parent, Context mContext) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_text, parent, false);
			return view;
		}

		public void findViewById(View view) {
			name = (TextView) view.findViewById(R.id.name);
			time =  (TextView) view.findViewById(R.id.time);
			replyCount =  (TextView) view.findViewById(R.id.replyCount);
			content =  (TextView) view.findViewById(R.id.content);
			avatar =  (ImageView) view.findViewById(R.id.avatar);
			rl_reply = (RelativeLayout) view.findViewById(R.id.rl_reply);
		}

		public void setName(String name) {
			this.name.setText(name);
		}

		public void setAvatar(String avatarUrl) {
			BitmapUtils.displayImage2Circle(avatar, avatarUrl, null, options);
		}

		public void setTime(String time) {
			this.time.setText(time);
		}

		public void setReplyCount(String replyCount) {
			this.replyCount.setText(replyCount);
		}

		/**
		 * Empty or null content hides the view; the text is still set so that a recycled row drops
		 * its old text.
		 */
		public void setContent(String content) {
			if (!TextUtils.isEmpty(content)) {
				this.content.setText(content);
				this.content.setVisibility(View.VISIBLE);
			} else {
				this.content.setVisibility(View.GONE);
				this.content.setText(content);
			}
		}

		public void setPicture(String url) {
		}

		public void setPictureThumb(String url) {
		}

		public void setAudio(String url) {
		}

		public void setVideo(String url) {
		}
		
		public void setVideoId(String id) {
		}

		public void setVideoBackground(String url) {
		}

	}

	private class PictureViewHolder extends TextViewHolder {
		private ImageView picture;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_picture, parent, false);
			// This holder looks up its views as soon as it inflates, and getView then calls
			// findViewById again on the same view.
			findViewById(view);
			return view;
		}

		@Override
		public void findViewById(View view) {
			super.findViewById(view);
			picture = (ImageView) view.findViewById(R.id.iv_picture);
		}

		@Override
		public void setPicture(final String url) {
			// A tap opens PreviewPicturesActivity with a one-item list under "pics" holding
			// mediaURL, while the row itself shows the thumbURL image.
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PreviewPicturesActivity.class);
					List<ImageItem> imageItems = new ArrayList<>();
					ImageItem imageItem = new ImageItem();
					imageItem.setPath(url);
					imageItems.add(imageItem);
					intent.putExtra("pics", (Serializable) imageItems);
					mContext.startActivity(intent);
				}
			});
		}

		@Override
		public void setPictureThumb(String url) {
			ImageLoader.getInstance().displayImage(url, picture, options);
		}
	}

	private class AudioViewHolder extends TextViewHolder {
		private LinearLayout ll_audio;
		private ImageView ivAudio;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_audio, parent, false);
			return view;
		}

		@Override
		public void findViewById(View view) {
			super.findViewById(view);
			ll_audio = (LinearLayout) view.findViewById(R.id.ll_audio);
			ivAudio = (ImageView) view.findViewById(R.id.ivAudio);
		}

		@Override
		public void setAudio(final String url) {
			ll_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When another clip is playing, its animation stops first; the player itself
					// is stopped and reset later on the worker thread.
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						ad.stop();
					}
					// A new drawable is loaded on each tap so the animation belongs to the tapped
					// row only.
					ad = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.l_voice);
					ivAudio.setImageDrawable(ad);
					ad.start();
					startPlayAudio(ad, url, ivAudio);
				}
			});

		}

		/**
		 * Prepares and starts playback off the UI thread because prepare() blocks while it loads
		 * the source at url. The lock on the adapter makes quick taps set up the shared player one
		 * after another instead of at the same time.
		 */
		private void startPlayAudio(final AnimationDrawable ad, final String url, final ImageView ivAudio) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (CommentAdapter.this) {
					 try {
						 if(mMediaPlayer == null) {
							 mMediaPlayer = new MediaPlayer();
						 }
						 mMediaPlayer.stop();
						 // reset returns the player to its idle state, which setDataSource
						 // requires, whatever the player was doing before.
						 mMediaPlayer.reset();
						 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						 mMediaPlayer.setDataSource(url);
						 mMediaPlayer.prepare();
						 // When the clip ends, its animation stops and the idle icon comes back;
						 // the change is posted through runOnUiThread, so mContext must be an
						 // Activity.
						 mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							 @Override
							 public void onCompletion(MediaPlayer mp) {
								 ((Activity)mContext).runOnUiThread(new Runnable() {
									 @Override
									 public void run() {
										 ad.stop();
										 ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
									 }
								 });
							 }
						 });
						 mMediaPlayer.start();
					 } catch (IOException e) {
					 	e.printStackTrace();
					 	((Activity)mContext).runOnUiThread(new Runnable() {
					 		@Override
					 		public void run() {
					 			ad.stop();
					 			ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
					 		}
					 	});
					 }
					}
				}
			}).start();
		}
	}

	/**
	 * The id and URL are kept in fields because the click listener attached in findViewById reads
	 * them when the row is tapped, so it always gets the values from the latest bind.
	 */
	private class VideoViewHolder extends TextViewHolder {
		private FrameLayout fl_video;
		private ImageView ivVideo;
		private String mVideoId;
		private String videoUrl;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_video, parent, false);
			return view;
		}

		@Override
		public void findViewById(View view) {
			super.findViewById(view);
			fl_video = (FrameLayout) view.findViewById(R.id.fl_video);
			ivVideo = (ImageView) view.findViewById(R.id.ivVideo);
			fl_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent videoPlay = new Intent(mContext,VideoDisplayActivity_v2.class);
					 // These extras tell VideoDisplayActivity_v2 to play a comment's video stream;
					 // "url" and "id" come from setVideo and setVideoId.
					 videoPlay.putExtra(VideoDisplayActivity_v2.MEDIA, VideoDisplayActivity_v2.STREAM_VIDEO);//5代表评论视频播放
	                 videoPlay.putExtra("flag", 2);//2：代表播放评论的视频，
	                 videoPlay.putExtra("broadcastType", 3);
	                 videoPlay.putExtra("url", videoUrl);
					 videoPlay.putExtra("id", mVideoId);
	                 mContext.startActivity(videoPlay);
				}
			});
		}

		@Override
		public void setVideo(final String url) {
			// The URL is stored for the click listener rather than used to load anything here.
			this.videoUrl = url;
			if(!StringUtils.isEmptyAddNull(url)) {
				ivVideo.setVisibility(View.VISIBLE);
			} else {
				ivVideo.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void setVideoId(String id) {
			this.mVideoId = id;
		}

		@Override
		public void setVideoBackground(String url) {
			// The thumbURL image is drawn into ivVideo; with an empty URL or a failed load, the
			// options show default_video instead.
			ImageLoader.getInstance().displayImage(url, ivVideo, options);
		}
	}
}
