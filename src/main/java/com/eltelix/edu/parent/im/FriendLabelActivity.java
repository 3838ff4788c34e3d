/*
 * Lists friend labels as "label(count)" rows and opens an editor for the tapped label. initView
 * passes the shared TreeMap contractMap to a ContractRunnable on the thread pool and starts a
 * Timer that animates a progress circle while it waits. When CONTRACT_UPDATE_UI arrives on the
 * EventBus, the rows are rebuilt from the map's keys in their sorted order and the loading panel
 * is hidden. The Timer thread never touches views itself: it posts message 1 to a main-thread
 * Handler, which advances the circle. The create button opens FriendLabelCreateActivity.
 */
package com.eltelix.edu.parent.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.ContractRunnable;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class FriendLabelActivity extends BaseFragmentActivity implements
		View.OnClickListener
{

	private static final String TAG = FriendLabelActivity.class.getSimpleName();
	private List<String> mNames;
	private Set<String> mNamesTemp;

	private ImageButton mBack;
	private TextView mNoData;
	private Button mCreate;

	private FriendGroupAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mLoading;

	/**
	 * A TreeMap, so rows come out sorted by the keys' natural order. The same instance is handed
	 * to ContractRunnable and read later, so the field must not be reassigned.
	 */
	private Map<String, List<MemberBean>> contractMap = new TreeMap<>();

	private EventBus eventBus;

	private CircleProgress mCircleProgress;
	private TimerTask timerTask;
	private Timer mTimer;

	/**
	 * Holds the circle's value as read on the latest tick.
	 */
	private int progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_friend_group);

		eventBus = EventBus.getDefault();
		eventBus.register(this);

		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		eventBus.unregister(this);
		// Cancelling the timer and removing any pending message 1 stop further ticks from reaching
		// mCircleProgress after the activity is destroyed.
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		handler.removeMessages(1);
	}

	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands)
	{
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands)
		{
		case CONTRACT_UPDATE_UI:

			if (contractMap != null)
			{
				StringBuilder sb = new StringBuilder();
				Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap
						.entrySet().iterator();
				// With an empty map, mNames is left as it was, so earlier rows remain. Otherwise
				// it is rebuilt, reusing one builder by resetting its length; for example, a key
				// "Teachers" with 3 members becomes "Teachers(3)".
				if (iter.hasNext())
				{
					mNames.clear();
					while (iter.hasNext())
					{
						sb.setLength(0);
						Map.Entry<String, List<MemberBean>> entry = iter.next();
						Object key = entry.getKey();
						List<MemberBean> val = entry.getValue();
						sb.append(key.toString()).append("(").append(val.size())
								.append(")");
						// A key whose text is "null" is still iterated but gets no row.
						if (!"null".equals(key))
						{
							mNames.add(sb.toString());
						}
					}
				}

				if (mNames.size() <= 0)
				{
					mNoData.setVisibility(View.VISIBLE);
				} else
				{
					mNoData.setVisibility(View.GONE);
				}

				mAdapter.notifyDataSetChanged();
			}
			// The loading panel is hidden whenever the update command arrives, whether or not any
			// rows were produced.
			if (mLoading != null)
			{
				mLoading.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * the view.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what)
			{
			case 1:
				progress = mCircleProgress.getProgress();
				// Starting from 0, each tick adds one, so reaching the cap of 99 takes 99 ticks at
				// 30 ms each, about three seconds. At that point both the task and the timer are
				// cancelled.
				if (progress == 99)
				{
					timerTask.cancel();
					mTimer.cancel();
					return;
				}
				progress++;
				mCircleProgress.setProgress(progress);
				break;
			}
		}
	};

	private void initView()
	{
		mNames = new ArrayList<String>();
		mNamesTemp = new HashSet<String>();

		mBack = (ImageButton) findViewById(R.id.back);
		mCreate = (Button) findViewById(R.id.more);

		mBack.setOnClickListener(this);
		mCreate.setOnClickListener(this);

		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_label_nodata));

		mListView = (ListView) findViewById(R.id.contract_friends_group_listview);
		mAdapter = new FriendGroupAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The tapped row's label is recovered by cutting at the last "(". For example,
				// "A(b)(2)" gives "A(b)", so labels that contain parentheses still match their map
				// key. The member list is cast to Serializable for putExtra and sent with the
				// label under "lableName".
				Intent intent = new Intent(FriendLabelActivity.this,
						FriendLabelEditActivity.class);
				// entries read "label(count)"; strip the count suffix
				String key = mNames.get(position).substring(0,
						mNames.get(position).lastIndexOf("("));
				intent.putExtra("memberBeans",
						(Serializable) contractMap.get(key));
				intent.putExtra("lableName", key);
				startActivity(intent);
			}
		});

		mLoading = ((LinearLayout) findViewById(R.id.openclass_ll_loading));
		mLoading.setVisibility(View.VISIBLE);

		mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);

		timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				handler.sendEmptyMessage(1);
			}
		};
		mTimer = new Timer();
		// The first tick fires at once and the rest follow every 30 ms on the Timer's own thread,
		// which is why the task only sends a message.
		mTimer.schedule(timerTask, 0, 30);
		ThreadPoolManager.getInstance().addSingleAsyncTask(
				new ContractRunnable(contractMap, 1));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.more:
			Intent intent = new Intent(FriendLabelActivity.this,
					FriendLabelCreateActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads the activity's mNames directly, so calling notifyDataSetChanged after mNames is
	 * rebuilt is all it needs to show new rows.
	 */
	class FriendGroupAdapter extends BaseAdapter
	{

		private Context mContext;

		public FriendGroupAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mNames.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mNames.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A row layout is inflated only when no recycled view is passed in. Recycled rows
			// reuse the TextView cached in their tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.friend_group_all_item, parent, false);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvName.setText(mNames.get(position));
			return convertView;
		}

		private final class ViewHolder
		{
			public TextView tvName;
		}

	}

}
