/*
 * Refreshes the local contact database from the XMPP roster and from web services, running all of
 * its work synchronously on whatever thread calls run(). run() waits a second, reads roster
 * entries and groups, rewrites the troopInfo table, then has updateFriendListInfo rebuild the
 * friends rows and the FriendListPrefs memory list. cloudService then fetches the user's profile,
 * updates the UserBean held by the application and, for an "edu" platform, rewrites the
 * followings, groups and groupMember tables. The network calls block, and after the profile step
 * an IM_COMMANDS.CONTRACT_FRIENDS_GET event is posted on EventBus, on success or on failure.
 */
package com.eltelix.edu.parent.im.task;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.eltelix.edu.parent.common.FriendListPrefs;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.data.SnsService;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 将联系人信息写入到数据库线程
 * 	getJSONObjectFromJsonString
 * 	1.cloudService
 * 		getAllCircleAndClass
 * 		getCirleMember
 * 	2.updateFriendListInfo
 */

public class RosterRunnable implements Runnable {
	String TAG = RosterRunnable.class.getSimpleName();
	/**
	 * Set by the constructor; none of the methods here read it.
	 */
	private int status = 0;
	/**
	 * Page number and page size sent only by getAllCircleAndClassByType; neither field is changed
	 * after construction.
	 */
	private int pageNo = 1;
	private int pageSize = 1000;
	/**
	 * Must be the EleduApplication instance, because run() casts it to reach the shared UserBean.
	 */
	private Application context;
	public RosterRunnable(Application context,int status){
		this.status = status;
		this.context= context;
	}
	@Override
	public void run() {
		try {
			Log.i(TAG, "RosterRunnablerun-----------------------");
			// Thread.sleep is static, so this pauses the thread running this task for one second
			// before the roster is read.
			Thread.currentThread().sleep(1000);
			// Both lists start empty and are handed to CzingContactsManager; everything below
			// reads them as the current roster entries and roster groups.
			List<RosterEntry> rosterList = new ArrayList<RosterEntry>();
			List<RosterGroup> groupsList = new ArrayList<RosterGroup>();
			// 加载roster和roster group信息
			CzingContactsManager.getInstance().getRostersAndGroups(rosterList,
					groupsList);
			Log.d(TAG, "--------------------------rosterList.size()=" + rosterList.size());
			Log.d(TAG, "--------------------------groupsList.size()=" + groupsList.size());
			//保存roster group 信息
			// 更新troople表的信息
			CzingDBDAO.deleteAll("troopInfo");
			// troopInfo was just emptied, so afterwards it holds exactly one row per roster group,
			// keyed by name, with its date and member columns left as empty strings.
			if (groupsList.size() > 0) {
				for (int i = 0; i < groupsList.size(); i++) {
					Log.d(TAG, "--------------------------groupsList.get(i).getName()="+groupsList.get(i).getName());
					ContentValues cv = new ContentValues();
					cv.put(DataBaseHelper.troopInfoCloums.name, groupsList
							.get(i).getName());
					cv.put(DataBaseHelper.troopInfoCloums.cdate, "");
					cv.put(DataBaseHelper.troopInfoCloums.memberNum, "");
					cv.put(DataBaseHelper.troopInfoCloums.onlineMember, "");
					CzingDBDAO.insert("troopInfo", cv);
				}
			}
			//更新联系人信息
			updateFriendListInfo(rosterList);
			//更新班级信息
			UserBean bean = ((EleduApplication)context).getUserBean();
			//加载组，用户信息
			cloudService(context.getApplicationContext(), bean.getAccount());
		} catch (Exception e) {
			// Any exception from the roster load through cloudService lands here, so the same
			// CONTRACT_FRIENDS_GET event goes out on failure as on success.
			Log.d(TAG, "------------------e=" + e.toString());
			e.printStackTrace();
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
		}
	}

	/**
	 *更新联系人信息
	 * @param rosterList 联系人roster信息
	 * @throws JSONException
     */
	private void updateFriendListInfo(List<RosterEntry> rosterList) throws JSONException {
		//删除所有好友
		String where = DataBaseHelper.friendsCloums.ftype + "=?";
		// Only rows with ftype "1" are removed, which matches the ftype every insert below writes;
		// friends rows of other types survive the rebuild.
		CzingDBDAO.delete("friends", where, new String[]{"1"});
		//暂时先清空内存数据。
		FriendListPrefs.clear();

		// Keyed by the bare account (the JID before "@"); it links the roster data built in the
		// first pass to the server names read in the second, and a later entry with the same bare
		// account replaces an earlier one.
		final Map<String,FriendBean> map  = new HashMap<>();

		// First pass, run synchronously by subscribe(): turns each roster entry into a FriendBean
		// holding the full JID, the roster nickname, its group string and an avatar URL.
		Observable.from(rosterList)
				.flatMap(new Func1<RosterEntry, Observable<?>>() {
					@Override
					public Observable<?> call(RosterEntry rosterEntry) {
						FriendBean friendBean = new FriendBean();
						//获取account
						String jidString = rosterEntry.getUser();
						friendBean.account = jidString;
						//nickname
						friendBean.nickName = rosterEntry.getName();
						//group info
						String groupString = getGroupStr(rosterEntry);
						friendBean.groupStr = groupString;

						// For a JID of "u100@host" this yields "u100", which is both the map key
						// and the account placed in the avatar URL.
						String account = jidString.split("@")[0];
						String avatarString = EduURLConstant.AVATAR_IMG_URL + account
								+ "&show=1";
						friendBean.avatarUrl =  avatarString;
						map.put(account,friendBean);
						return null;
					}
				}).subscribe();

		// Second pass: scan joins the bare accounts cumulatively, so "a", "b", "c" emit "a",
		// "a,b", "a,b,c", and last() keeps only the complete "a,b,c" for one batched nickname
		// request. With an empty roster last() emits an error, which the empty onError swallows,
		// so no friends rows are written.
		Observable.from(rosterList)
				.flatMap(new Func1<RosterEntry, Observable<String>>() {
					@Override
					public Observable<String> call(RosterEntry rosterEntry) {
						return Observable.just(rosterEntry.getUser().split("@")[0]);
					}
				})
				.scan(new Func2<String, String, String>() {
					@Override
					public String call(String o, String o2) {
						return o+","+o2;
					}
				})
				.last()
				.flatMap(new Func1<String, Observable<FriendBean>>() {
					@Override
					public Observable<FriendBean> call(String s) {
						// The comma-joined account list is appended straight to NICKNAME_URL as
						// the query value.
						StringBuffer loginUrl = new StringBuffer(
								EduURLConstant.NICKNAME_URL);
						loginUrl.append(s);

						// The future is both the success and the error listener, and get() below
						// blocks this thread, with no timeout, until Volley delivers either one.
						RequestFuture<String> nickfuture = RequestFuture.newFuture();
						// Request a string response from the provided URL.
						StringRequest nickrequest = new StringRequest(loginUrl.toString(), nickfuture, nickfuture);
						// Bypasses Volley's cache so every refresh reads current names from the
						// server.
						nickrequest.setShouldCache(false);
						// Add the request to the RequestQueue.
						EduVolleyManager.getInstance().addToRequestQueue(nickrequest);

                        List<FriendBean> friendBeanList = new ArrayList<>();
                        // True only when the response parses and holds a "data" array, even an
                        // empty one; it decides whether the roster fallback below is used.
                        boolean loaded = false;
                        try {
                            String result =   nickfuture.get();
                            Log.d(TAG, "call: "+result+"---URl: "+loginUrl.toString());
                            JSONArray data = new JSONObject(result).optJSONArray("data");
                            loaded = data != null;
                            // Only accounts the server returns reach friendBeanList; with a
                            // non-empty array, roster entries missing from it are not written.
                            if(loaded && data.length() > 0){
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject resultJsonObject = (JSONObject)data.get(i);
                                    String nickname = resultJsonObject.optString("nickname");
                                    String key = resultJsonObject.optString("account");
                                    String realname = resultJsonObject.optString("realname");
                                    // The lookup relies on the server echoing each bare account
                                    // exactly as it was sent, since that is the map key.
                                    FriendBean friendBean = map.get(key);
                                    // The server's nickname replaces the roster nickname, and
                                    // realname fills the only field the first pass left unset.
                                    friendBean.realName = realname;
                                    friendBean.nickName = nickname;
                                    friendBeanList.add(friendBean);
                                }
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Covers an interrupted or failed request, unparsable JSON and a response
                        // without a "data" array: every roster bean is written with its roster
                        // nickname and a null realName.
                        if (!loaded) {
                            // Without a usable response, keep the roster entries with their roster nicknames.
                            friendBeanList.addAll(map.values());
                        }
						// Each bean becomes one emission so the next stage inserts one friends row
						// per friend.
						return Observable.from(friendBeanList);
					}
				})
				.flatMap(new Func1<FriendBean, Observable<FriendBean>>() {
					@Override
					public Observable<FriendBean> call(FriendBean friendBean) {
						// One row per friend; account keeps the full JID while the FriendListPrefs
						// call keeps only the bare account.
						ContentValues cv = new ContentValues();
						cv.put(DataBaseHelper.friendsCloums.account, friendBean.account);
						cv.put(DataBaseHelper.friendsCloums.nickName, friendBean.nickName);
						cv.put(DataBaseHelper.friendsCloums.troopName, friendBean.groupStr);
						cv.put(DataBaseHelper.friendsCloums.image, friendBean.avatarUrl);
						cv.put(DataBaseHelper.friendsCloums.userName, friendBean.realName);
						// Matches the ftype used by the delete at the start of this method, so the
						// next refresh removes exactly these rows.
						cv.put(DataBaseHelper.friendsCloums.ftype, "1");
						// 内存中只保存不带域名的account
						FriendListPrefs.addFriend(friendBean.account.split("@")[0]);
						CzingDBDAO.insert("friends", cv);
						return null;
					}
				})
				.subscribe(new Subscriber<FriendBean>() {
					// All callbacks are empty: the inserts happen inside the flatMap, and any
					// error in the chain ends it silently with no log or event.
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable throwable) {
					}

					@Override
					public void onNext(FriendBean friendBean) {
					}
				});
	}

	/**
	 * Joins the entry's group names with commas, e.g. groups "A" and "B" build "A,B," and the
	 * trailing comma is cut to give "A,B"; with no groups it returns the four-letter string
	 * "null", not a null reference.
	 */
	@NonNull
	private String getGroupStr(RosterEntry rosterEntry) {
		Iterator<RosterGroup> groupIterator = rosterEntry.getGroups().iterator();
		StringBuilder builder = new StringBuilder();
		while (groupIterator.hasNext()) {
			RosterGroup rosterGroup = groupIterator.next();
			builder.append(rosterGroup.getName());
			builder.append(",");
		}

		String groupString;
		if (builder.length() <= 0) {
			groupString = "null";
		} else {
			// 去掉末尾的逗号
			groupString = builder.substring(0, builder.length() - 1);
		}
		return groupString;
	}

	/**
	 * start 任务线程，保存或更新云服务帐号关注信息，班级、圈子信息等信息到数据库
	 */
	void cloudService( Context mContext,String user) {

			// Each of the three exit paths, a parsed profile, a null response or a JSONException,
			// ends by posting CONTRACT_FRIENDS_GET exactly once.
			JSONObject resultJsonObject = null;
			try {
				StringBuffer loginUrl = new StringBuffer(
						EduURLConstant.PERSON_URL);
				loginUrl.append(user);

				Log.d(TAG, "user/profile/edu:" + loginUrl.toString());

				String loginResult = RestWebserviceUtil.getMethod(loginUrl
						.toString());
				if (loginResult != null) {
					JSONObject jsonObject = new JSONObject(loginResult);
					// getJSONObject and getString throw JSONException when a key is missing, so
					// one absent profile field skips all table updates and goes to the catch
					// below.
					resultJsonObject = jsonObject.getJSONObject("getUserByResult");
					Log.d(TAG, "resultJsonObject:" + resultJsonObject.toString());

					// Mutates the UserBean shared through the application object, so other code
					// reading it sees these fields once this method reaches them.
					UserBean userBean = ((EleduApplication)mContext.getApplicationContext()).getUserBean();
					userBean.setId(resultJsonObject.getString("ID"));
					userBean.setAccount(resultJsonObject.getString("Account"));

					userBean.setEmail(resultJsonObject.getString("Email"));
					userBean.setUserName(resultJsonObject.getString("DisplayName"));
					userBean.setMobile(resultJsonObject.getString("Mobile"));

					userBean.setPlatform(resultJsonObject.getString("Platform"));
					userBean.setOauthName(EduURLConstant.oauthName);
					userBean.setOauthPassword(EduURLConstant.oauthPassword);

					// Unlike friend avatars, which carry only "&show=1", the user's own photo URL
					// also asks for size=middle.
					String avatarUrl = EduURLConstant.AVATAR_IMG_URL + user
							+ "&size=middle&show=1";

					userBean.setPhoto(avatarUrl);

					Log.d(TAG, "userBean" + userBean.toString());
					Log.d(TAG, "userId" + userBean.getId());
					Log.d(TAG, "platform" + userBean.getPlatform());

					// Only accounts whose platform string contains "edu" refresh followings,
					// groups and group members; others just update the profile and post the event.
					if (userBean.getPlatform().contains("edu")) {

						String account = userBean.getAccount();
						userBean.getUserName();
						// 获取关注列表
						// 更新following  表的信息
						CzingDBDAO.deleteAll("followings");
						// The followings table was cleared just above, so visitors, followers and
						// followings are written into it in turn, tagged with types "2", "1" and
						// "0".
						List<MemberBean> visitorList = SnsService.getVisitor(
								account, EduURLConstant.oauthName,
								EduURLConstant.oauthPassword);
						writeFollowingsToDB(visitorList, "2");
						List<MemberBean> followerList = SnsService
								.getFollower(account, EduURLConstant.oauthName,
										EduURLConstant.oauthPassword);
						writeFollowingsToDB(followerList, "1");

						List<MemberBean> followingList = SnsService
								.getFollowing(account,
										EduURLConstant.oauthName,
										EduURLConstant.oauthPassword);
						writeFollowingsToDB(followingList, "0");

						Log.i(TAG, "---------------------------visitorList.szie()="+ visitorList.size());
						Log.i(TAG, "---------------------------followerList.szie()="+ followerList.size());
						Log.i(TAG, "---------------------------followingList.szie()="+ followingList.size());

						// 更新groups 和groupMember 表的信息
						List<GroupsBean> qunList = new ArrayList<GroupsBean>();

						// On failure or a non-1 code this returns an empty list, leaving qunList
						// empty.
						List<GroupsBean> quanList = getAllCircleAndClass(account,
								EduURLConstant.oauthName, EduURLConstant.oauthPassword);

						if (quanList != null && quanList.size() > 0) {
							qunList.addAll(quanList);
						}
						// Called even when qunList is empty, which still clears the groups table
						// and posts the recent-message update.
						writeGroupsToDB(qunList);
						Log.i(TAG, "---------------------------qunList.szie()="+ qunList.size());
						// 更新写入每个群或者圈子对应的成员信息到groupMember
						for (GroupsBean gBean : qunList) {
							String ID = gBean.getId();
							// One blocking request per group, asking for page 0 with at most 100
							// members; each group's rows are then replaced through
							// writeGroupMemberToDB.
							List<MemberBean> mebmberBeans = getCirleMember(ID, 0, 100,account, EduURLConstant.oauthName, EduURLConstant.oauthPassword);
							Log.i(TAG, "---------------------------mebmberBeans.szie()="+ mebmberBeans.size());
							writeGroupMemberToDB(mebmberBeans, ID,gBean.getName());

						}
					}
					EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
				} else {
					EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
				}

			} catch (JSONException e) {
				Log.e("login", e.getMessage());
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
			}

	}

	/**
	 * 获取关注信息，并保存到数据库
	 *
	 * @param :callList联系人 type 联系人的简单分类
	 */
	private void writeFollowingsToDB(List<MemberBean> callList, String type) {

		// Runs after cloudService has emptied the followings table; each member is inserted only
		// when CzingDBDAO.findMemberBeanByAccount returns true for that account and type, and a
		// false result skips the member without any log.
		for (int i = 0; i < callList.size(); i++) {
			MemberBean bean = callList.get(i);
			if (CzingDBDAO.findMemberBeanByAccount(bean.getAccount(), type)) {

				ContentValues cv = new ContentValues();

				cv.put(DataBaseHelper.followingsCloums.uid, bean.getUid());
				cv.put(DataBaseHelper.followingsCloums.account,
						bean.getAccount());

				cv.put(DataBaseHelper.followingsCloums.userName,
						bean.getRealName());
				cv.put(DataBaseHelper.followingsCloums.nickName,
						bean.getuName());
				cv.put(DataBaseHelper.followingsCloums.troopName,
						bean.getTroopName());
				cv.put(DataBaseHelper.followingsCloums.image,
						bean.getAvatar());
				cv.put(DataBaseHelper.followingsCloums.email, bean.getEmail());
				cv.put(DataBaseHelper.followingsCloums.type, type);

				CzingDBDAO.insert("followings", cv);

			}

		}

	}

	/**
	 * 写群、圈子、推荐群数据到本地数据库，并发送更新群昵称广播。请求webservice后调用 ，start groups
	 */
	private void writeGroupsToDB(List<GroupsBean> groupsList) {

		// Clears the whole groups table first, so after the loop it holds exactly the groups
		// passed in; an empty list leaves it empty.
		CzingDBDAO.deleteAll("groups");

		for (int i = 0; i < groupsList.size(); i++) {

			GroupsBean bean = groupsList.get(i);

			ContentValues cv = new ContentValues();

			cv.put(DataBaseHelper.groupsCloums.id, bean.getId());
			cv.put(DataBaseHelper.groupsCloums.cdate, bean.getCtime());
			cv.put(DataBaseHelper.groupsCloums.count, bean.getMemberCount());
			cv.put(DataBaseHelper.groupsCloums.createName,
					bean.getCreateName());

			cv.put(DataBaseHelper.groupsCloums.intro, bean.getIntro());
			cv.put(DataBaseHelper.groupsCloums.location, bean.getLocation());

			cv.put(DataBaseHelper.groupsCloums.logo, bean.getLogo());
			cv.put(DataBaseHelper.groupsCloums.name, bean.getName());

			cv.put(DataBaseHelper.groupsCloums.schoolName,
					bean.getSchoolName());
			cv.put(DataBaseHelper.groupsCloums.statue, bean.getStatue());

			cv.put(DataBaseHelper.groupsCloums.style, bean.getStyle());
			cv.put(DataBaseHelper.groupsCloums.type, bean.getType());
			cv.put(DataBaseHelper.groupsCloums.tag, bean.getTag());

			CzingDBDAO.insert("groups", cv);

			Log.d(TAG, "-----------------------------bean.getName()=" + bean.getName() + bean.getId());

			ContentValues cv1 = new ContentValues();
			cv1.put(DataBaseHelper.recentCloums.name, bean.getName());

			// Matches the recent row for this group's conference room, e.g. id "42" gives
			// "qz_42@conference." followed by XMPP_DOMAIN, and renames it to the current group
			// name; no matching row means nothing is updated.
			String fromId = "qz_" + bean.getId() + "@conference." + EduURLConstant.XMPP_DOMAIN;

			CzingDBDAO.update("recent", cv1, "fromId=?",
					new String[] { fromId });

		}

		// Posted once after all groups are written, including when the list is empty.
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
	}

	/**
	 * 写群、或者圈子成员信息到数据库 start groupMember
	 */
	private void writeGroupMemberToDB(List<MemberBean> memberBeans, String id,
			String groupName) {

		System.out.println("-----groupId=" + id);
		// 先全删 然后 在查询新增
		CzingDBDAO.delete("groupMember", DataBaseHelper.groupMemberCloums.groupId + "=?", new String[] { id });
		// The delete just above removes only this group's rows, so members of other groups stay
		// while this group's members are fully replaced by the new list.
		for (int i = 0; i < memberBeans.size(); i++) {

			MemberBean bean = memberBeans.get(i);

			ContentValues values = new ContentValues();

			values.put(DataBaseHelper.groupMemberCloums.account,bean.getAccount());

			values.put(DataBaseHelper.groupMemberCloums.userName,
					bean.getRealName());

			values.put(DataBaseHelper.groupMemberCloums.nickName,
					bean.getuName());

			values.put(DataBaseHelper.groupMemberCloums.gNickName,
					bean.getgNickName());

			values.put(DataBaseHelper.groupMemberCloums.groupId, id);
			values.put(DataBaseHelper.groupMemberCloums.avatarSmall,
					bean.getAvatar());

			values.put(DataBaseHelper.groupMemberCloums.groupName, groupName);
			values.put(DataBaseHelper.groupMemberCloums.cdate,
					bean.getMsgTime());
			values.put(DataBaseHelper.groupMemberCloums.role, bean.getRole());

			CzingDBDAO.insert("groupMember", values);

		}

	}
	/**
	 * 获取用户所加入的群和圈子，包括未审核的
	 */
	public List<GroupsBean> getAllCircleAndClassByType(String account, String oauth_token, String oauth_token_secret,
			int type) {
		// Same request and parsing as getAllCircleAndClass but on the myGroup endpoint, with page,
		// limit and type taken from pageNo, pageSize and the argument; each bean's type is the
		// argument as a string and no school name is read.
		List<GroupsBean> mGroups = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/myGroup?");
		sbUrl.append("oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		sbUrl.append("&page=" + this.pageNo);
		sbUrl.append("&limit=" + this.pageSize);
		sbUrl.append("&type=" + type);
		sbUrl.append("&k=");

		// 不记录含oauth_token_secret的完整地址
		Log.d(TAG, "url" + EduURLConstant.SNS_HOST + "/api/group/myGroup?account=" + account + "&type=" + type);

		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);

				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");

				// Only code 1 is treated as success; any other code returns the empty list without
				// posting an event.
				if (code == 1) {
					JSONObject jsonObject = object.getJSONObject("data");

					if (jsonObject != null) {
						JSONArray array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = (JSONObject) array.get(i);
							GroupsBean bean = new GroupsBean();
							String cId = itemObject.getString("id");
							String cirecleName = itemObject.getString("name");
							String circleLogo = itemObject.getString("logo");
							bean.setTag("1");
							bean.setId(cId);
							bean.setName(cirecleName);
							bean.setLogo(circleLogo);
							bean.setType(type + "");
							mGroups.add(bean);
							Log.v(TAG, "lassId:" + cId);
							Log.v(TAG, "className:" + cirecleName);

						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
		}
		return mGroups;
	}

	/**
	 * 获取用户所加入的群和圈子，包括未审核的 type:传入join时候只获取用户加入的群，传入__管理员或者群主也是加入的群
	 * ,肯定也属于加入群，应该现在获取join时候应该获取到两次，并且管理员和群主都属于加入的
	 */
	public List<GroupsBean> getAllCircleAndClass(String account, String oauth_token,
													   String oauth_token_secret) {
		// Fetches the groups the account has joined and maps each item to a GroupsBean tagged "1",
		// taking its type from the item itself; on a null response, a non-1 code or a JSON error
		// it returns what was collected so far.
		List<GroupsBean> mGroups = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("api/Group/groups?");
		sbUrl.append("type=join");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);

		sbUrl.append("&format=json");

		// 不记录含oauth_token_secret的完整地址
		Log.d(TAG, "------------------------url=" + EduURLConstant.SNS_HOST + "api/Group/groups?type=join&account=" + account);
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);

				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");

				if (code == 1) {
					JSONObject jsonObject = object.getJSONObject("data");

					if (jsonObject != null) {
						JSONArray array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = (JSONObject) array.get(i);
							GroupsBean bean = new GroupsBean();
							String cId = itemObject.getString("id");
							String cirecleName = itemObject.getString("name");
							String circleLogo = itemObject.getString("logo");
							bean.setTag("1");
							bean.setId(cId);
							bean.setName(cirecleName);
							bean.setLogo(circleLogo);
							// The school object is optional and read through JsonUtil; when
							// present, its "school_name" must exist or getString throws and ends
							// the parse.
							JSONObject school =  JsonUtil.getJSONObjectFromJsonString(itemObject,"school");
							if(school != null){
								String schoolName = school.getString("school_name");
								Log.d(TAG, "----------------------------schoolName="+schoolName);
								bean.setSchoolName(schoolName);
							}

							// getString throws when an item has no "type", and the JSONException
							// stops the loop with only the earlier items in the list.
							bean.setType(itemObject.getString("type"));
							mGroups.add(bean);
							Log.v(TAG, "lassId:" + cId);
							Log.v(TAG, "className:" + cirecleName);

						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
		}
		return mGroups;

	}

	/**
	 * 根据群id(或圈子)获取成员返回
	 *
	 * @param :pageStart起始页页码 ,pageLimt返回最多人数的设置
	 */
	public static List<MemberBean> getCirleMember(String gid, int pageStart,
			int pageLimt, String account, String oauth_token,
			String oauth_token_secret) {

		// 返回的参数 去重复用
		List<MemberBean> mCircleMembers = new ArrayList<MemberBean>();

		// 参数去除重复用
		HashMap<String, MemberBean> memberMap = new HashMap<String, MemberBean>();

		// Static, so it touches no instance state; results are collected in memberMap keyed by
		// uid, and the returned list follows HashMap order rather than the server's order.
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/myGroupMember?");
		sbUrl.append("gid=" + gid);
		sbUrl.append("&page=" + pageStart);
		sbUrl.append("&limit=" + pageLimt);

		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);

		sbUrl.append("&format=json");

		// 不记录含oauth_token_secret的完整地址
		Log.d("circcleMemberurl", EduURLConstant.SNS_HOST + "/api/group/myGroupMember?gid=" + gid + "&account=" + account);

		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());

			if (resultString != null) {
				Log.v("====circle member====", resultString);

				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");

				if (code == 1) {

					/*
					 * 目前5种身份，老师，班长，家长，学生，其他 注意：后台没有这个 。 其他 身份
					 */

					JSONObject dataObj = object.getJSONObject("data");

					if (dataObj != null) {
						// optInt returns 0 when "type" is absent, which falls into the non-7
						// branch.
						int type = dataObj.optInt("type");
						// type为7时成员在data对象中，只有parent和child
						if (type != 7) {

							// Arrays are added in the order parent "0", teacher "1", data "3",
							// child "2"; since a later put replaces an earlier one, a uid listed
							// as both parent and teacher ends with role "1".
							JSONArray parent = dataObj.optJSONArray("parent");
							addMemberByRoleType(parent, memberMap, "0");

							JSONArray teacher = dataObj.optJSONArray("teacher");
							addMemberByRoleType(teacher, memberMap, "1");

							JSONArray data = dataObj.optJSONArray("data");
							addMemberByRoleType(data, memberMap, "3");

							JSONArray child = dataObj.optJSONArray("child");
							addMemberByRoleType(child, memberMap, "2");

						} else {
							// For type 7 the members sit one level deeper, in a nested "data"
							// object holding only parent and child arrays; getJSONObject throws
							// when it is missing.
							JSONObject dataObject = dataObj.getJSONObject("data");
							if (dataObject != null) {
								JSONArray parentArrary = dataObject.optJSONArray("parent");
								addMemberByRoleType(parentArrary, memberMap, "0");
								JSONArray childArrary = dataObject.optJSONArray("child");
								addMemberByRoleType(childArrary, memberMap, "2");
							}
						}

						// Copies the deduplicated members out of the map; on any failure path the
						// list stays empty.
						mCircleMembers.addAll(memberMap.values());
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
		}

		return mCircleMembers;

	}

	/**
	 * 将同一不同角色的参数进行处理
	 *
	 * @param array
	 * @param memberMap
	 *            role_str:"0","家长";role_str:"1","老师";role_str:"2","孩子";
	 */
	static void addMemberByRoleType(JSONArray array,
			HashMap<String, MemberBean> memberMap, String role) {
		// A null array, which optJSONArray yields for an absent key, adds nothing.
		if (array != null) {

			for (int i = 0; i < array.length(); i++) {

				// Entries that are not JSON objects come back null and are skipped.
				JSONObject member = array.optJSONObject(i);

				if (member != null) {
					// 有多次重复的数据进入。
					MemberBean bean = new MemberBean();

					// optString returns an empty string for missing keys, so members without a uid
					// all share the key "" and collapse into one map entry.
					String uid = member.optString("uid");
					String uName = member.optString("uname");
					String accountStr = member.optString("account");
					String avatar = member.optString("avatar_small");
					String realName = member.optString("name");
					String gNickName = member.optString("qm_uname");
					String sex = member.optString("sex");
					String user_guid = member.optString("user_guid");
					String location = member.optString("location");
					String email = member.optString("email");

					bean.setUid(uid);
					bean.setuName(uName);
					bean.setgNickName(gNickName);
					bean.setAccount(accountStr);

					bean.setUserId(user_guid);
					bean.setAvatar(avatar);
					bean.setEmail(email);
					bean.setLocation(location);
					bean.setRealName(realName);
					// Builds the member's XMPP address from the bare account, e.g. "u100" becomes
					// "u100@" followed by XMPP_DOMAIN.
					bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
					bean.setSex(sex);
					bean.setRole(role);
					// Keyed by uid, so a member repeated in several arrays keeps only the last
					// bean and its role.
					memberMap.put(uid, bean);

				}

			}

		}
	}

	/**
	 * Per-friend holder shared by the two passes of updateFriendListInfo: the first fills account,
	 * nickName, avatarUrl and groupStr, and the server response sets realName and may replace
	 * nickName.
	 */
	private class FriendBean{
        String account;
        String nickName;
        String realName;
        String avatarUrl;
        String groupStr;
    }
}
