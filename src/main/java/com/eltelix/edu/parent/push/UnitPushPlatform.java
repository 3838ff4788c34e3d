/*
 * Registers and unregisters this device's JPush registration id with the app's own backend through
 * EduApi. Each call builds a JSON body with the user's account, the registration id as channelId,
 * the os type and a target app id. The subscribers have empty callbacks, so the outcome of either
 * request is ignored.
 */
package com.eltelix.edu.parent.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.UserBean;

import rx.Subscriber;

public class UnitPushPlatform {
    /**
     *
     * @param mContext 上下文
     */
    public static void unregister(Context mContext){
        EleduApplication application = EleduApplication.getInstance();
        String channelId = JPushInterface.getRegistrationID(mContext);
        String account = application.getUserBean().getAccount();
        SharedPreferences preferences = mContext.getSharedPreferences("eledu_bind", Context.MODE_PRIVATE);
        String appId = preferences.getString("bind_appId", "");
        // A null registration id means no request is sent.
        if(channelId!=null){
            JsonObject object = new JsonObject();
            object.addProperty("userId",account);
            object.addProperty("channelId",channelId);
            object.addProperty("osType","android");
            // The unregister body carries no pushPlatform field, unlike register.
            object.addProperty("toAppId","my_p");
            EduApi.instance().unregisterDevice(object)
                    .subscribe(new Subscriber<JsonObject>() {
                                   @Override
                                   public void onCompleted() {

                                   }

                                   @Override
                                   public void onError(Throwable e) {

                                   }

                                   @Override
                                   public void onNext(JsonObject jsonObject) {

                                   }
                               }
                    );
        }

    }

    /**
     *
     * @param appId 应用id
     * @param channelId 渠道id
     */
    public static void register(String appId,String channelId){
        EleduApplication application = EleduApplication.getInstance();
        // The user bean is read without a check, so a user must be set before this is called.
        UserBean userBean = application.getUserBean();
        JsonObject object = new JsonObject();
        object.addProperty("userId",userBean.getAccount());
        object.addProperty("channelId",channelId);
        object.addProperty("osType","android");
        // The platform is fixed to jpush; the appId argument becomes toAppId.
        object.addProperty("pushPlatform","jpush");
        object.addProperty("toAppId",appId);
        EduApi.instance().registerDevice(object)
                .subscribe(new Subscriber<JsonObject>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onNext(JsonObject jsonObject) {

                               }
                           }
                );


    }
}
