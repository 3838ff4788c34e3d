/*
 * Wraps the SNS web API for the parent app. Each method builds a GET URL from
 * EduURLConstant.SNS_HOST, an endpoint path, the OAuth token and secret, the account and
 * "format=json", logs it with the secret masked, fetches it through RestWebserviceUtil.getMethod
 * and parses the JSON reply. A reply counts as successful only when its integer "code" is 1, and
 * the payload sits under "data"; paged endpoints nest a further "data" array beside "count" and
 * "totalPages". List methods map entries to MemberBean or GroupsBean and otherwise return an empty
 * list, or the entries parsed before a JSONException. The two exit methods return a boolean. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.eltelix.edu.parent.im.data;

import android.net.Uri;
import android.util.Log;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsService {

	/**
	 * Log tag for most request and reply lines; getClassList, getCirleMember, getClassMember and
	 * both exit methods log their URLs under their own literal tags instead.
	 */
	private static final String TAG = "SnsService";

	// Hides the oauth_token_secret value before a request URL is logged
	private static String maskSecret(String url) {
		// The captured group keeps the "oauth_token_secret=" prefix, and the value runs up to the
		// next "&" or the end of the string. So "x?oauth_token_secret=abc&format=json" logs as
		// "x?oauth_token_secret=***&format=json". Only the logged copy changes; each caller still
		// sends its unmasked URL.
		return url.replaceAll("(oauth_token_secret=)[^&]*", "$1***");
	}

	/**
	 * Returns the "data" array for the account, or null when there is no reply, "code" is not 1,
	 * or parsing fails. Unlike the other calls, it authenticates with EduURLConstant.oauthName and
	 * oauthPassword instead of a token and secret passed in by the caller.
	 */
	public static JSONArray getChildrenSchoolClass(String account) {
		JSONArray object = null;
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/Parent/getChildrenSchoolClass?");
		sbUrl.append("&oauth_token=" + EduURLConstant.oauthName);
		sbUrl.append("&oauth_token_secret=" + EduURLConstant.oauthPassword);
		// The account is appended without URL encoding, as in every method here. Only keyword
		// parameters go through Uri.encode, so an account must already be valid inside a query
		// string.
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		JSONObject obj;
		try {
			// A null reply is treated as no result. Only JSONException is caught, so any other
			// exception raised while fetching or parsing propagates to the caller.
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "-------------object:" + resultString);
				// Reply text that is not a JSON object throws JSONException here, and the method
				// returns null.
				obj = new JSONObject(resultString);
				// Both "code" and "msg" must be present in the reply. A missing key throws
				// JSONException, so the result stays null even when "data" exists.
				int code = obj.getInt("code");
				String msg = obj.getString("msg");
				if (code == 1) {
					object = obj.getJSONArray("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Searches users by keyword and returns the whole "data" object, so the caller reads the
	 * entries and any paging fields itself. It returns null on no reply, a code other than 1, or a
	 * JSON error.
	 */
	public static JSONObject searchFriends(String keyword, int page, int limit,
			String oauth_token, String oauth_token_secret) {
		JSONObject object = null;
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/search/user?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		// Uri.encode escapes spaces, "&", "=" and non-ASCII characters. A keyword such as "a&b"
		// therefore arrives as one value instead of splitting into two parameters.
		sbUrl.append("&keyword=" + Uri.encode(keyword));
		sbUrl.append("&page=" + page);
		sbUrl.append("&limit=" + limit);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		JSONObject obj;
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				obj = new JSONObject(resultString);
				int code = obj.getInt("code");
				String msg = obj.getString("msg");
				if (code == 1) {
					object = obj.getJSONObject("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Same endpoint as searchFriends, but it sends the keyword as "k" and a user type as "t", and
	 * parses each entry of data.data into a MemberBean.
	 */
	public static List<MemberBean> searchByType(String keyword, int page,  int limit,
			String type, String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/search/user?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&k=" + Uri.encode(keyword));
		sbUrl.append("&page=" + page);
		sbUrl.append("&limit=" + limit);
		// The type is appended raw, unlike the keyword just above it.
		sbUrl.append("&t=" + type);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// Each element must be a JSON object. Any other kind throws
						// ClassCastException, which the JSONException handler below does not
						// catch.
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						// Every field read here must exist in the entry. A missing one throws
						// JSONException and ends the loop, but beans added for earlier entries are
						// still returned in the list.
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr);
						// Here the account stays bare while the xid gets the XMPP domain. For
						// example, account "p01" gives xid "p01@" followed by
						// EduURLConstant.XMPP_DOMAIN.
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						list.add(bean);
						Log.v(TAG, accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Fetches the account's friend group list from the nested data.data array. Each entry's "id"
	 * becomes the bean's userId.
	 */
	public static List<MemberBean> getFriendsGroupList(String account,
			String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/user/getMyFriendGroupList?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String accountStr = itemObject.getString("account");
						// The entry's "id" is stored as userId, while "uid" stays in uid. These
						// are two separate identifiers on the bean.
						String user_guid = itemObject.getString("id");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						bean.setUid(uid);
						// Account and xid both get the "@<XMPP_DOMAIN>" suffix here, so callers
						// that need the bare account must strip it.
						bean.setAccount(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						list.add(bean);
						Log.v(TAG, accountStr);

					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses getMyFriendList exactly as getFriendsGroupList parses its endpoint, so beans from
	 * both calls carry the same suffixed account and xid. A parsing change to one usually belongs
	 * in both.
	 */
	public static List<MemberBean> getFriendsList(String account,
			String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/user/getMyFriendList?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("id");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						bean.setUid(uid);
						bean.setAccount(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						list.add(bean);
						Log.v(TAG, accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取访客列表
	 * 
	 * @param account
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @return
	 */
	public static List<MemberBean> getVisitor(String account, String oauth_token,
			String oauth_token_secret) {
		// Builds the account's visitor list. A request failure or a code other than 1 yields an
		// empty list.
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/user/getZoneVisitorList?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		// Paging is fixed to the first page with at most 50 entries, so visitors beyond the
		// fiftieth are never returned.
		sbUrl.append("&page=" + 1);
		sbUrl.append("&limit=" + 50);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						// Both uid and userId come from "visitor_uid", so the two bean fields
						// always hold the same value for visitors. Sex is not read for this list.
						String uid = itemObject.getString("visitor_uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("visitor_uid");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setRealName(realName);
						list.add(bean);
						Log.v(TAG, accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取关注列表
	 * 
	 * @param account
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @return
	 */
	public static List<MemberBean> getFollowing(String account, String oauth_token,
			String oauth_token_secret) {
		// Builds the list of accounts being followed. Unlike the friend lists, it takes userId
		// from "user_guid" and also fills email and location, and it does not log each account.
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/user/myFollowing?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&page=" + 1);
		// Like getVisitor, it asks for page 1 with a limit of 50 and no way to request further
		// pages.
		sbUrl.append("&limit=" + 50);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						// The identifier key is "user_guid" here, whereas the friend lists read
						// "id" and visitors read "visitor_uid".
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param account
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @return
	 */
	public static List<MemberBean> getFollower(String account, String oauth_token,
			String oauth_token_secret) {
		// Same parsing and fixed paging as getFollowing, against the myFollower endpoint. A field
		// added to one parser normally belongs in the other.
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/user/myFollower?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&page=" + 1);
		sbUrl.append("&limit=" + 50);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	//班级圈
	/**
	 * 获取所有圈组的接口
	 * 
	 * @return
	 */
	public static List<GroupsBean> getAllCircleAndClass(String account,
			String oauth_token, String oauth_token_secret) {
		// Returns every group of the account from getMyQun. Its "data" is a flat array rather than
		// the nested paged object used by the other list calls.
		List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/getMyQun?");
		// This query has no "&" before "oauth_token", so it reads "?oauth_token=…", unlike most
		// methods here, which produce "?&".
		sbUrl.append("oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONArray array = object.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						GroupsBean bean = new GroupsBean();

						String cId = itemObject.getString("id");
						String cirecleName = itemObject.getString("title");
						String circleLogo = itemObject.getString("logo");
						// getInt accepts a number or a numeric string, and the result is stored as
						// text, so 2 becomes "2". A non-numeric type throws JSONException and ends
						// the loop.
						String circleType = itemObject.getInt("type") + "";
						// Every group from this call gets tag "1", whatever its type.
						bean.setTag("1");
						bean.setId(cId);
						bean.setName(cirecleName);
						bean.setLogo(circleLogo);
						bean.setType(circleType);
						list.add(bean);
						Log.v(TAG, "lassId:" + cId);
						Log.v(TAG, "className:" + cirecleName);
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Pages through groups of the given type. pageStart and pageLimt are sent unchanged as the
	 * server's "page" and "limit".
	 */
	public static List<GroupsBean> getCircleList(String type,int pageStart,int pageLimt,
			String account,String oauth_token, String oauth_token_secret) {
		List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);

		sbUrl.append("/api/group/groups?");
		sbUrl.append("type="+type);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimt);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					// The count is read as text and parsed with Integer.valueOf. A non-numeric
					// value throws NumberFormatException, which is not a JSONException and so
					// propagates. When count is 0, the data array is never read.
					String count = data.getString("count");
					String totalPages = data.getString("totalPages");
					if(Integer.valueOf(count)>0){
						JSONArray array = data.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = (JSONObject) array.get(i);
							GroupsBean bean = new GroupsBean();

							String cId = itemObject.getString("id");
							String cirecleName = itemObject.getString("name");
							String status = itemObject.getString("status");
							String memberCount = itemObject.getString("member_count");
							String circleLogo = itemObject.getString("logo");
							// Every circle is stored with type "1" and tag "1", regardless of the
							// type argument sent in the request.
							String circleType = "1";
							String intro = itemObject.getString("intro");
							String createrName = itemObject.getString("creater_uname");
							String ctime = itemObject.getString("ctime");
							bean.setTag("1");
							bean.setId(cId);
							bean.setName(cirecleName);
							bean.setLogo(circleLogo);
							bean.setIntro(intro);
							bean.setCreateName(createrName);
							bean.setCtime(ctime);
							bean.setMemberCount(memberCount);
							bean.setType(circleType);
							bean.setStatue(status);
							list.add(bean);
							Log.v(TAG, "lassId:" + cId);
							Log.v(TAG, "className:" + cirecleName);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Class counterpart of getCircleList, using the myClass endpoint and the same count check
	 * before reading the array.
	 */
	public static List<GroupsBean> getClassList(String type,int pageStart,int pageLimt,
			String account,String oauth_token, String oauth_token_secret) {
		List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/class/myClass?");
		sbUrl.append("type="+type);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimt);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		// Logs under the literal tag "classurl" rather than TAG.
		Log.d("classurl", maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					String totalPages = data.getString("totalPages");
					if(Integer.valueOf(count)>0){
					JSONArray array = data.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						GroupsBean bean = new GroupsBean();
						// The id comes from "class_id", not "id". Type and tag are set to "0" for
						// classes, against "1" for circles from getCircleList. The bean also gets
						// the school name and location.
						String classId = itemObject.getString("class_id");
						String className = itemObject.getString("name");
						String status = itemObject.getString("status");
						String memberCount = itemObject.getString("member_count");
						String classLogo = itemObject.getString("logo");
						String classType ="0";
						String intro = itemObject.getString("intro");
						String schoolName = itemObject.getString("school_name");
						String ctime = itemObject.getString("ctime");
						String location = itemObject.getString("location");
						bean.setTag("0");
						bean.setId(classId);
						bean.setName(className);
						bean.setLogo(classLogo);
						bean.setIntro(intro);
						bean.setSchoolName(schoolName);
						bean.setLocation(location);
						bean.setCtime(ctime);
						bean.setMemberCount(memberCount);
						bean.setType(classType);
						bean.setStatue(status);
						list.add(bean);
						Log.v(TAG, "classId:" + classId);
						Log.v(TAG, "className:" + className);
					}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取我的圈组列表的接口
	 * @param pageStart
	 * @param pageLimt
	 * @param type
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @return
	 */
	public static List<GroupsBean> getMyGroupListByType(int type,String keywork,int pageStart,
			int pageLimt,String account,String oauth_token, String oauth_token_secret) {
		// Lists groups the account belongs to, filtered by the numeric type and, optionally, a
		// keyword. Only id, name, logo and a tag derived from the type are filled in.
		List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/myGroup?");
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimt);
		sbUrl.append("&type=" + type);
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);

		sbUrl.append("&format=json");
		// The "k" parameter is added only for a non-null, non-empty keyword, after "format=json".
		// An empty keyword therefore sends no "k" at all instead of an empty value.
		if(keywork!=null&&!keywork.equals("")){
			sbUrl.append("&k=" + Uri.encode(keywork));
		}
		Log.d(TAG, "url" + maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					String totalPages = data.getString("totalPages");
					// Same count rule as getCircleList: a non-numeric count throws
					// NumberFormatException, and a count of 0 leaves the list empty.
					if(Integer.valueOf(count)>0){
						JSONArray array = data.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = (JSONObject) array.get(i);
							GroupsBean bean = new GroupsBean();

							String cId = itemObject.getString("id");
							String cirecleName = itemObject.getString("name");
							String circleLogo = itemObject.getString("logo");
							// The tag follows the request type: 0 gives "1", 1 gives "2", 2 gives
							// "3". Any other type, such as 5 or -1, falls back to "1", so type 0
							// and unknown types cannot be told apart by tag.
							if(type==0){
								bean.setTag("1");
							}else if(type==1){
								bean.setTag("2");
							}else if(type==2){
								bean.setTag("3");
							}else{
								bean.setTag("1");
							}

							bean.setId(cId);
							bean.setName(cirecleName);
							bean.setLogo(circleLogo);
							list.add(bean);
							Log.v(TAG, "lassId:" + cId);
							Log.v(TAG, "className:" + cirecleName);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取班级群及圈子成员列表
	 *
	 * @return
	 */
	public static List<MemberBean> getCirleMember(String gid,int pageStart,
			int pageLimt,String account,String oauth_token, String oauth_token_secret) {
		// Lists members of the group identified by gid, one page at a time, as MemberBeans.
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/member?");
		sbUrl.append("gid=" + gid);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimt);
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d("circcleMemberurl", maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v("====circle member====", resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {

					// Unlike the class and circle lists, this method does no count check. The
					// nested data array must be present even when there are no members, or the
					// JSONException yields an empty list.
					JSONObject data = object.getJSONObject("data");
						JSONArray array = data.getJSONArray("data");
						Log.v("====length====", array.length() + "");
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = (JSONObject) array.get(i);
							MemberBean bean = new MemberBean();
							String uid = itemObject.getString("uid");
							String uName = itemObject.getString("uname");
							String accountStr = itemObject.getString("account");
							String user_guid = itemObject.getString("user_guid");
							String avatar = itemObject.getString("avatar_small");
							String location = itemObject.getString("location");
							String realName = itemObject.getString("realname");
							String email = itemObject.getString("email");
							bean.setUid(uid);
							bean.setuName(uName);
							// The account is stored bare and no xid is set, unlike the friend,
							// visitor and follow lists, which append the XMPP domain.
							bean.setAccount(accountStr);
							bean.setUserId(user_guid);
							bean.setAvatar(avatar);
							bean.setEmail(email);
							bean.setLocation(location);
							bean.setRealName(realName);

							list.add(bean);
							Log.v("====uName====", uName);
							Log.v("====account====", accountStr);
							Log.v("====avatar====", avatar);
							Log.v("====userId====", user_guid);
							// Each member's fields are logged one per line, after the bean has
							// already been added.
							Log.v("====email====", email);
						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists members of the class identified by cid, using the same count check as getClassList
	 * before reading the array.
	 */
	public static List<MemberBean> getClassMember(String cid,int pageStart,int pageLimt,
			String account,String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/class/member?");
		// "status=1" is always sent, and the caller cannot change it.
		sbUrl.append("status=1");
		sbUrl.append("&classid=" + cid);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimt);
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&format=json");
		Log.d("classMemberurl", maskSecret(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v("====class member====", resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				String msg = object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					String totalPages = data.getString("totalPages");
					if(Integer.valueOf(count)>0){

					JSONArray array = data.getJSONArray("data");
					Log.v("====length====", array.length() + "");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = (JSONObject) array.get(i);
						MemberBean bean = new MemberBean();
						// Here uid holds "class_member_id" and uName holds "name". These bean
						// fields thus carry different keys than the same fields filled by
						// getCirleMember, which reads "uid" and "uname".
						String uid = itemObject.getString("class_member_id");
						String uName = itemObject.getString("name");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);

						list.add(bean);
						Log.v("====uName====", uName);
						Log.v("====account====", accountStr);
						Log.v("====avatar====", avatar);
						Log.v("====userId====", user_guid);
						Log.v("====email====", email);
					}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Unlike the other methods, this one is an instance method, so it needs a SnsService object.
	 * It asks the server to remove the account from group gid and returns true only when the reply
	 * code is 1.
	 */
	public boolean exitCircelGroup(String gid,String account,
			String oauth_token, String oauth_token_secret) {
		boolean isSucess = false;
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/group/quitGroup?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&gid=" + gid);
		sbUrl.append("&format=json");
		Log.d("exitcircleurl", maskSecret(sbUrl.toString()));
		JSONObject object;
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			// A null reply yields false without any parsing.
			if (resultString == null) {
				isSucess = false;
			}else{
				object = new JSONObject(resultString);
				// A reply without "code", or one that is not JSON, throws before any assignment,
				// so isSucess keeps its initial false.
				int codeInt = object.getInt("code");
				if (codeInt == 1) {
					isSucess = true;
				} else {
					isSucess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSucess;
	}

	/**
	 * Same flow as exitCircelGroup, against quitClass, with the class id sent as "classid". It
	 * returns true only for reply code 1, and false for a null reply, another code, or a JSON
	 * error.
	 */
	public boolean exitClassGroup(String cid,String account,
			String oauth_token, String oauth_token_secret) {
		boolean isSucess = false;
		StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
		sbUrl.append("/api/class/quitClass?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&account=" + account);
		sbUrl.append("&classid=" + cid);
		sbUrl.append("&format=json");
		Log.d("exitClassurl", maskSecret(sbUrl.toString()));
		JSONObject object;
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString == null) {
				isSucess = false;
			}else{
				object = new JSONObject(resultString);
				int codeInt = object.getInt("code");
				if (codeInt == 1) {
					isSucess = true;
				} else {
					isSucess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSucess;
	}
}
