package com.eltelix.edu.parent.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dino.verticalbanner.VerticalBannerView;
import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.model.NoticeNumUpdateBean;
import com.eltelix.edu.parent.main.AttendanceActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.NetBroadcastReceiver;
import com.eltelix.edu.parent.main.SmallClassActivity;
import com.eltelix.edu.parent.main.ui.LocalImageHolderView;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.NotificationBean;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.push.PushTagMgr;
import com.eltelix.edu.parent.task.QueryNoticeNumRunnable;
import com.eltelix.edu.parent.ui.NewNoticeAdapter;
import com.eltelix.edu.parent.ui.NewNoticeBanner;
import com.eltelix.edu.parent.util.NetUtil;
import com.eltelix.edu.parent.util.SerializeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentSpaceFragment extends Fragment implements View.OnClickListener,ViewTreeObserver.OnPreDrawListener,NetBroadcastReceiver.netEventHandler {
	private View view;
	private View space;
	private LinearLayout space_attendance;
	private LinearLayout space_weizhi;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	private VerticalBannerView noticeRl;
	private LinearLayout ll_item1;
	private LinearLayout ll_item2;
	private LinearLayout ll_item3;
	private LinearLayout ll_item4;
	private LinearLayout ll_item5;
	private LinearLayout ll_item6;
	private LinearLayout ll_item7;
	private LinearLayout ll_item8;
	private LinearLayout ll_item9;
	private LinearLayout ll_item10;
	private LinearLayout ll_item12;
	private LinearLayout ll_item13;
	private LinearLayout ll_item14;
	private LinearLayout ll_item15;

    private ImageView ll_item1_image;
	private TextView ll_item1_text;

    private ImageView ll_item2_image;
    private TextView ll_item2_text;

    private ImageView ll_item3_image;
    private TextView ll_item3_text;

    private ImageView ll_item4_image;
    private TextView ll_item4_text;

	private ImageView ll_item5_image;
	private TextView ll_item5_text;

	private ImageView ll_item6_image;
	private TextView ll_item6_text;

	private ImageView ll_item7_image;
	private TextView ll_item7_text;

	private ImageView ll_item8_image;
	private TextView ll_item8_text;

	private ImageView ll_item9_image;
	private TextView ll_item9_text;

	private ImageView ll_item10_image;
	private TextView ll_item10_text;


	private ImageView ll_item12_image;
	private TextView ll_item12_text;


	private RelativeLayout rl_banner;
	private ConvenientBanner mBanner;
    private boolean isMeasured;
	private SharedPreferences sp;

	private NewNoticeBanner newNoticeBanner;

    private boolean spaceisMeasured=false;
    private boolean headisMeasured=false;

	private EleduApplication application;
	private List<View> noticeViews;
	private NewNoticeAdapter  newNoticeAdapter;

	private EventBus eventBus;


	private UserLoginTask mAuthTask = null;
	private UserBean userBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 注册
		 */
		eventBus=EventBus.getDefault();
		eventBus.register(this);
        NetBroadcastReceiver.mListeners.add(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		space.getViewTreeObserver().removeOnPreDrawListener(this);
	}
	
	
	public void onEventMainThread(NoticeNumUpdateBean numUpdateBean){
	  	   int  ShcoolNoticeNum = numUpdateBean.getShcoolNoticeNum();
	  	   int  classNoticeNum = numUpdateBean.getClassNoticeNum();
	  	   int  homeWorkNoticeNum = numUpdateBean.getHomeWorkNoticeNum();
			int achievementNoticeNum = numUpdateBean.getAchievementNoticeNum();
		int  attendenceNoticeNum = numUpdateBean.getAttendenceNoticeNum();
		  int    newsNoticeNum = numUpdateBean.getNewsNoticeNum();
	  	   Log.i("ParentSpaceFragment", "ShcoolNoticeNum="+ShcoolNoticeNum+",classNoticeNum="+classNoticeNum+",homeWorkNoticeNum="+homeWorkNoticeNum+",attendenceNoticeNum="+attendenceNoticeNum);
	  	   View ll_item5 = view.findViewWithTag(5);
	  	   TextView schoolCounttip = (TextView) ll_item5.findViewById(R.id.main_tab_message_num_tv);
	  	   if(ShcoolNoticeNum>0){
	  		   schoolCounttip.setText(ShcoolNoticeNum+"");  
	  		   schoolCounttip.setVisibility(View.VISIBLE); 
	  	   }else{
	  		   schoolCounttip.setVisibility(View.INVISIBLE);  
	  	   }
	  	   
	  	   View ll_item6 = view.findViewWithTag(6);
	  	   TextView classCounttip = (TextView) ll_item6.findViewById(R.id.main_tab_message_num_tv);
	  	   if(classNoticeNum>0){
	  		   classCounttip.setText(classNoticeNum+"");  
	  		   classCounttip.setVisibility(View.VISIBLE); 
	  	   }else{
	  		 classCounttip.setVisibility(View.INVISIBLE);  
	  	   }
	  	   View ll_item4 = view.findViewWithTag(4);
	  	   TextView homeworkCounttip = (TextView) ll_item4.findViewById(R.id.main_tab_message_num_tv);
	  	   if(homeWorkNoticeNum>0){
	  		   homeworkCounttip.setText(homeWorkNoticeNum+"");  
	  		   homeworkCounttip.setVisibility(View.VISIBLE); 
	  	   }else{
	  		   homeworkCounttip.setVisibility(View.INVISIBLE);  
	  	   }

				View ll_item7 = view.findViewWithTag(7);
				TextView achievementCounttip = (TextView) ll_item7.findViewById(R.id.main_tab_message_num_tv);
				if(achievementNoticeNum>0){
					achievementCounttip.setText(achievementNoticeNum+"");
					achievementCounttip.setVisibility(View.VISIBLE);
				}else{
					achievementCounttip.setVisibility(View.INVISIBLE);
				}
			View ll_item10 = view.findViewWithTag(10);
			TextView attendenceCounttip = (TextView) ll_item10.findViewById(R.id.main_tab_message_num_tv);
			if(attendenceNoticeNum>0){
				attendenceCounttip.setText(attendenceNoticeNum+"");
				attendenceCounttip.setVisibility(View.VISIBLE);
			}else{
				attendenceCounttip.setVisibility(View.INVISIBLE);
			}
				View ll_item14 = view.findViewWithTag(14);
				TextView newsCounttip= (TextView) ll_item14.findViewById(R.id.main_tab_message_num_tv);
				if(newsNoticeNum>0){
					newsCounttip.setText(newsNoticeNum+"");
					newsCounttip.setVisibility(View.VISIBLE);
				}else{
					newsCounttip.setVisibility(View.INVISIBLE);
				}
	  	   
	     }


	public void onEventMainThread(ImCommonConstants.IM_COMMANDS event){
		Log.e("onEventAsync````````","onEventAsync");
		switch (event) {
			//修改了notice显示的数量
            case UPDATENOTICE:
	  	    	ThreadPoolManager.getInstance().addAsyncTask(new QueryNoticeNumRunnable());
                setDataNoticeBanner();
            default:
                break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_parentspace, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		ThreadPoolManager.getInstance().addAsyncTask(new QueryNoticeNumRunnable());
	}

	private void init() {
		initView();
	}

	private void initView() {
		space = getActivity().findViewById(R.id.space_fragment);
		ViewTreeObserver spaceobserver = space.getViewTreeObserver();
		spaceobserver.addOnPreDrawListener(this);
		space_attendance = (LinearLayout) view.findViewById(R.id.space_attendance);
		space_weizhi = (LinearLayout) view.findViewById(R.id.space_weizhi);
		item1 = (LinearLayout) view.findViewById(R.id.space_ll_item1);
		item2 = (LinearLayout) view.findViewById(R.id.space_ll_item2);
		item3 = (LinearLayout) view.findViewById(R.id.space_ll_item3);
		ll_item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
		ll_item2 = (LinearLayout) view.findViewById(R.id.ll_item2);
		ll_item3 = (LinearLayout) view.findViewById(R.id.ll_item3);
		ll_item4 = (LinearLayout) view.findViewById(R.id.ll_item4);
		ll_item4.setTag(4);
		ll_item5 = (LinearLayout) view.findViewById(R.id.ll_item5);
		ll_item5.setTag(5);
		ll_item6 = (LinearLayout) view.findViewById(R.id.ll_item6);
		ll_item6.setTag(6);
		ll_item7 = (LinearLayout) view.findViewById(R.id.ll_item7);
		ll_item7.setTag(7);
		ll_item8 = (LinearLayout) view.findViewById(R.id.ll_item8);
		ll_item9 = (LinearLayout) view.findViewById(R.id.ll_item9);
		ll_item10 = (LinearLayout) view.findViewById(R.id.ll_item10);
		ll_item10.setTag(10);
		ll_item12 = (LinearLayout) view.findViewById(R.id.ll_item12);
		ll_item13 = (LinearLayout) view.findViewById(R.id.ll_item13);
		ll_item14 = (LinearLayout) view.findViewById(R.id.ll_item14);
		ll_item14.setTag(14);
		ll_item15 = (LinearLayout) view.findViewById(R.id.ll_item15);

		ll_item1_image = (ImageView) view.findViewById(R.id.ll_item1_image);
		ll_item1_text = (TextView) view.findViewById(R.id.ll_item1_text);

		ll_item2_image = (ImageView) view.findViewById(R.id.ll_item2_image);
		ll_item2_text = (TextView) view.findViewById(R.id.ll_item2_text);

		ll_item3_image = (ImageView) view.findViewById(R.id.ll_item3_image);
		ll_item3_text = (TextView) view.findViewById(R.id.ll_item3_text);

		ll_item4_image = (ImageView) view.findViewById(R.id.ll_item4_image);
		ll_item4_text = (TextView) view.findViewById(R.id.ll_item4_text);

		ll_item5_image = (ImageView) view.findViewById(R.id.ll_item5_image);
		ll_item5_text = (TextView) view.findViewById(R.id.ll_item5_text);

		ll_item6_image = (ImageView) view.findViewById(R.id.ll_item6_image);
		ll_item6_text = (TextView) view.findViewById(R.id.ll_item6_text);

		ll_item7_image = (ImageView) view.findViewById(R.id.ll_item7_image);
		ll_item7_text = (TextView) view.findViewById(R.id.ll_item7_text);

		ll_item8_image = (ImageView) view.findViewById(R.id.ll_item8_image);
		ll_item8_text = (TextView) view.findViewById(R.id.ll_item8_text);

		ll_item9_image = (ImageView) view.findViewById(R.id.ll_item9_image);
		ll_item9_text = (TextView) view.findViewById(R.id.ll_item9_text);

		ll_item10_image = (ImageView) view.findViewById(R.id.ll_item10_image);
		ll_item10_text = (TextView) view.findViewById(R.id.ll_item10_text);


		ll_item12_image = (ImageView) view.findViewById(R.id.ll_item12_image);
		ll_item12_text = (TextView) view.findViewById(R.id.ll_item12_text);


		ll_item1.setOnClickListener(this);
		ll_item2.setOnClickListener(this);
		ll_item3.setOnClickListener(this);
		ll_item4.setOnClickListener(this);
		ll_item5.setOnClickListener(this);
		ll_item6.setOnClickListener(this);
		ll_item7.setOnClickListener(this);
		ll_item8.setOnClickListener(this);
		ll_item9.setOnClickListener(this);
		ll_item10.setOnClickListener(this);
		ll_item12.setOnClickListener(this);
		ll_item13.setOnClickListener(this);
		ll_item14.setOnClickListener(this);
		ll_item15.setOnClickListener(this);

		mBanner=((ConvenientBanner)view.findViewById(R.id.banner_pager));
		//获取本地图片
		List<Integer> localImages = new ArrayList<Integer>();
		localImages.add(R.drawable.main_binner_1);
		localImages.add(R.drawable.main_binner_2);
        mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>()
		{
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages).setPageIndicator(
                new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        mBanner.startTurning(5000L);
        mBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
			}
		});

        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
		noticeRl = (VerticalBannerView) view.findViewById(R.id.rl_notice);
            
        ViewTreeObserver observer = rl_banner.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
                    @Override  
                    public boolean onPreDraw() {  
                  if(!isMeasured){
                      // 通知栏的高度与轮播图保持一致
                      RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) noticeRl.getLayoutParams();
                      linearParams.height = rl_banner.getMeasuredHeight();
                      noticeRl.setLayoutParams(linearParams);
                      isMeasured = true;  
                  }  
                        return true;  
                    }  
                });  
           initNoticeBanner();
	}

	private void initNoticeBanner(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查询本地通知消息
                List<NotificationBean> queriedList = CzingDBDAO.queryNewNotification();
                final List<NotificationBean> notificationBeanList = queriedList != null ? queriedList : new ArrayList<NotificationBean>();
                if(notificationBeanList.isEmpty()){
                    NotificationBean notificationBean = new NotificationBean();
                    notificationBeanList.add(notificationBean);
                }
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newNoticeAdapter = new NewNoticeAdapter(notificationBeanList,activity);
						noticeRl.setAdapter(newNoticeAdapter);
						onResume();
					}
				});
            }
        }).start();
    }


	private void setDataNoticeBanner(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//查询本地通知消息
				List<NotificationBean> queriedList = CzingDBDAO.queryNewNotification();
				final List<NotificationBean> notificationBeanList = queriedList != null ? queriedList : new ArrayList<NotificationBean>();
				if(notificationBeanList.isEmpty()){
					NotificationBean notificationBean = new NotificationBean();
					notificationBeanList.add(notificationBean);
				}
				final FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (newNoticeAdapter != null) {
							newNoticeAdapter.setData(notificationBeanList);
						}
					}
				});
			}
		}).start();
	}

    @Override
	public void onPause() {
		// 停止自动翻页
		super.onPause();
		stopBanner();
	}

	@Override
	public void onStop() {
		// 停止自动翻页
		super.onStop();
		stopBanner();
	}

	@Override
	public void onDestroy() {
		// 停止自动翻页
		super.onDestroy();
		stopBanner();
		// 反注册
		eventBus.unregister(this);  
        NetBroadcastReceiver.mListeners.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开始自动翻页
		startBanner();
	}

	private void startBanner(){
		if(newNoticeAdapter != null){
			noticeRl.start();
		}
	}

	private void stopBanner(){
		noticeRl.stop();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_network_tip:
			if (NetworkHelper.isNetworkAvailable(getActivity())&&NetworkHelper.checkNetState(getActivity())) {
				attemptLogin();
			} else {
				Toast.makeText(getActivity(), "无法进行登录,请检查您的网络设置!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_item4:
			Intent mIntent4 = new Intent(getActivity(), MainWebActivity.class);
	    	mIntent4.putExtra("selecter", 3);
			startActivity(mIntent4);
			break;
		case R.id.ll_item9:
		      Intent mIntent9 = new Intent(getActivity(), MainWebActivity.class);
		      mIntent9.putExtra("selecter", 5);
			  startActivity(mIntent9);
		      break;
		case R.id.ll_item5:
			   Intent mIntent5 = new Intent(getActivity(), MainWebActivity.class);
		       mIntent5.putExtra("selecter", 6);
			    startActivity(mIntent5);
			    break;
	    case R.id.ll_item6:
	    	   Intent mIntent6 = new Intent(getActivity(), MainWebActivity.class);
	    	   mIntent6.putExtra("selecter", 7);
	    	    startActivity(mIntent6);
			    break;
        case R.id.ll_item13:
	    	   Intent mIntent13 = new Intent(getActivity(), MainWebActivity.class);
	    	   mIntent13.putExtra("selecter", 4);
			   startActivity(mIntent13);
	         	break;
	    case R.id.ll_item8:
	    	   Intent mIntent8 = new Intent(getActivity(), MainWebActivity.class);
	    	   mIntent8.putExtra("selecter", 29);
	    	    startActivity(mIntent8);
			    break;
	    case R.id.ll_item1:
	    	   Intent mIntentlv = new Intent(getActivity(), MainWebActivity.class);
	    	   mIntentlv.putExtra("selecter", 30);
			   startActivity(mIntentlv);
			    break;
			case R.id.ll_item7:
				Intent mIntentgps = new Intent(getActivity(), MainWebActivity.class);
				mIntentgps.putExtra("selecter", 2);
				startActivity(mIntentgps);
				break;
			case R.id.ll_item10:
				Intent mIntentdakqd = new Intent(getActivity(), AttendanceActivity.class);
				mIntentdakqd.putExtra("selecter", 8);
				startActivity(mIntentdakqd);
				break;
			case R.id.ll_item12:
				Intent mIntentfk = new Intent(getActivity(), MainWebActivity.class);
				mIntentfk.putExtra("selecter", 15);
				startActivity(mIntentfk);
				break;
			case R.id.ll_item14:
					Intent mIntentnews = new Intent(getActivity(), MainWebActivity.class);
					mIntentnews.putExtra("selecter", 31);
					startActivity(mIntentnews);
					break;
			case R.id.ll_item3:
				Intent mIntentsmall = new Intent(getActivity(), SmallClassActivity.class);
				mIntentsmall.putExtra("key", 3);
				startActivity(mIntentsmall);
				break;
			case R.id.ll_item15:
				EventBus.getDefault().post(EduURLConstant.COMMANDS.GOTO_CHAT);
				break;
			case R.id.ll_item2:
				Intent mIntentsmall2 = new Intent(getActivity(), SmallClassActivity.class);
				mIntentsmall2.putExtra("key", 2);
				startActivity(mIntentsmall2);
				break;
	    default:
			Toast.makeText(getActivity(),"功能即将开放，敬请期待!",Toast.LENGTH_SHORT).show();
			break;
	    }
	}
	
	   private void showLocation() {
		   try {
			String gpsid = EleduApplication.getInstance().getSelectChildrenJsonObject().getString("gps_id");
			 if (StringUtils.isEmpty(gpsid))
			 {
				 Toast.makeText(getActivity(), "未获取到学生证卡信息！", Toast.LENGTH_SHORT).show();
			 }
			 else
			 {
				 if("null".equals(gpsid)){
					 Toast.makeText(getActivity(),"你尚未购买高级卡服务!",Toast.LENGTH_SHORT).show();
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }


	@Override
	public boolean onPreDraw() {
		return true;
	}

	@Override
	 public void onNetChange() {
			if(NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_NONE) {
				Log.i("onNetChange", "==NETWORN_NONE");
				//登录网络不可用				
			}else if(NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_MOBILE ){
				Log.i("onNetChange", "==NETWORN_MOBILE");
				//登录网络可用
			    attemptLogin();
			}else if(NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_WIFI){
				Log.i("onNetChange", "==NETWORN_WIFI");
				//登录网络可用
				attemptLogin();
			}
		}

	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}
		//获取全局Application
		application = EleduApplication.getInstance();
		sp = getActivity().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
		// 读取保存的用户名和密码
		String userNanme = sp.getString("USER_NAME", "");
		String password = sp.getString("PASSWORD", "");
		mAuthTask = new UserLoginTask(userNanme, password);
		mAuthTask.execute((Void) null);
	}

	class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		private final String mUser;
		private final String mPassword;
		public String status;

		UserLoginTask(String email, String password) {
			this.mUser = email;
			this.mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean loginResult = false;
			String account = null;
			try {
				// 服务器地址
				String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/mianyang/login/mobile";
				JsonObject loginObj = new JsonObject();
				loginObj.addProperty("userId", mUser);
				loginObj.addProperty("userPw", mPassword);
				loginObj.addProperty("userType", "2");
				String result = RestWebserviceUtil.getPostMethod(url, new JSONObject(loginObj.toString()));
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if ("1".equals(status)) {
					JSONObject userInfo = jsonObject.getJSONObject("userInfo");
					account = userInfo.getString("Account");
					application.setUserJsonObject(userInfo);
					getActivity().getSharedPreferences("loginCache",Context.MODE_PRIVATE).edit().putString("userInfo", userInfo.toString()).commit();
					userBean = new UserBean(userInfo);
					userBean.setPassword(mPassword);
					getActivity().getSharedPreferences("loginCache",Context.MODE_PRIVATE).edit().putString("userbean", SerializeUtil.serialize(userBean)).commit();
					application.setUserBean(userBean);
					loginResult = true;
				} else if ("fail".equals(status)) {
					loginResult = false;
				}else{
					loginResult = false;
				}
				if (loginResult) {
					String csResult = RestWebserviceUtil.getMethod(EduURLConstant.childrenSchoolClassUrl + account);
					if (csResult != null) {
						JSONObject jsonObject1 = new JSONObject(csResult);
						if (jsonObject1 != null) {
							if (jsonObject1.getInt("code") == 1 && jsonObject1.getJSONArray("data").length() > 0) {
								JSONArray array = jsonObject1.getJSONArray("data");
								getActivity().getSharedPreferences("loginCache",
										Context.MODE_PRIVATE).edit().putString("myChildrenJsonObject",
												array.toString()).commit();
								// 设置当前孩子给
								getActivity().getSharedPreferences("loginCache",Context.MODE_PRIVATE).edit().putString("selectChildrenJsonObject",
												array.get(0).toString()).commit();
								// 全局设置用户的所有孩子
								application.setMyChildrenJsonObject(array);
								// 设置当前选中的孩子
								application.setSelectChildrenJsonObject((JSONObject) array.get(0));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				loginResult = false;
			}
			return loginResult;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (getActivity() == null) {
				return;
			}
			if (success) {
				Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
				PushTagMgr.addJPushNewTag(getContext());
			} else if ("fail".equals(status)) {
				Toast.makeText(getActivity(), "登录失败！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "登录失败！", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}
}
