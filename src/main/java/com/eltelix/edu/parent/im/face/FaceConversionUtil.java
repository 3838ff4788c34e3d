/*
 * Lazy singleton holding the emoji table. The constructor pairs each code with its image, fills
 * the lookup map and splits the list into pages, each ending with a delete key.
 * getExpressionString turns codes found in text into image spans. addFace turns one inserted code
 * into an image for the input box.
 */
package com.eltelix.edu.parent.im.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.eltelix.edu.parent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字代码"[..]"和图片的对应，分页，文字转换成带图片的SpannableString
 */
public class FaceConversionUtil {
	/** 每页表情数，每页最后再加一个删除键 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Parallel to IMAGES: entry i of one pairs with entry i of the other, so both need the same
	 * length and order.
	 */
	private static final String[] CODES = { "[微笑]", "[大笑]", "[害羞]", "[流泪]", "[发怒]", "[惊讶]", "[爱心]",
			"[强]", "[再见]" };
	private static final int[] IMAGES = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
			R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8,
			R.drawable.emoji_9 };
	/**
	 * Matches one bracketed run with no brackets inside, e.g. in "[[微笑]" it finds "[微笑]".
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片 */
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	/** 表情分页 */
	public List<List<EmotionBean>> emojiLists = new ArrayList<List<EmotionBean>>();

	private FaceConversionUtil() {
		List<EmotionBean> emojis = new ArrayList<EmotionBean>();
		for (int i = 0; i < CODES.length; i++) {
			emojiMap.put(CODES[i], IMAGES[i]);
			emojis.add(new EmotionBean(IMAGES[i], CODES[i]));
		}
		// E.g. 9 emojis with PAGE_SIZE 20 give one page of 10 items. 45 emojis would give pages of
		// 20, 20 and 5, each plus the delete key.
		for (int i = 0; i < emojis.size(); i += PAGE_SIZE) {
			List<EmotionBean> page = new ArrayList<EmotionBean>(
					emojis.subList(i, Math.min(i + PAGE_SIZE, emojis.size())));
			page.add(new EmotionBean(R.drawable.face_del_icon, ""));
			emojiLists.add(page);
		}
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字里的表情代码换成图片（边长size像素），最多换maxCount个
	 */
	public SpannableString getExpressionString(Context context, String str, int size, int maxCount) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		int count = 0;
		// Only codes present in the map count toward maxCount. Unknown bracket text stays plain,
		// and a maxCount of 0 leaves the text unchanged.
		while (count < maxCount && matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(getImageSpan(context, resId, size), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				count++;
			}
		}
		return spannableString;
	}

	/**
	 * 输入框里的一个表情：代码文字显示成图片
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		// 24 dp in pixels, e.g. 48 at density 2.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		spannable.setSpan(getImageSpan(context, imgId, size), 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private ImageSpan getImageSpan(Context context, int resId, int size) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
