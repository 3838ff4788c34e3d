/*
 * Fetches the service packages bought for the currently selected child and caches them in
 * ServicePrefs under that child's uid. A 200 reply stores the data array as text; any other code,
 * or missing data, stores an empty string. The request goes through EduVolleyManager and network
 * errors are only logged.
 */
package com.eltelix.edu.parent.task;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.parent.common.ServicePrefs;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.EduVolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceTask implements Runnable {


    @Override
    public void run() {
        final EleduApplication application = EleduApplication.getInstance();
        // Without an application or a selected child there is no student id, so nothing is
        // requested.
        if(application == null ||  application.getSelectChildrenJsonObject()==null) return;
        // optString gives an empty string if uid is absent, and that empty id is still sent and
        // used as the prefs key.
        final String studentId = application.getSelectChildrenJsonObject().optString("uid");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(EduURLConstant.SERVICE_BUY).append("?")
                .append("userId=").append(application.getUserBean().getId())
                .append("&").append("studentId=").append(studentId);
        Log.e("GetServiceTask",""+ stringBuffer.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, stringBuffer.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = null;
                // The user is checked here only for the log line.
                if(application.getUserBean()!=null) {
                    Log.e("---bbb",""+response.toString()+","+application.getUserBean().getId()+","+studentId);
                }
                // Only code 200 keeps data; any other code clears the stored bag for this student.
                if (response.optInt("code") == 200){
                    try {
                        jsonArray = response.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally writes in every case: the array's text when data was read,
                        // an empty string when it was missing or not an array.
                        if(jsonArray!=null&& !TextUtils.isEmpty(jsonArray.toString())){
                            ServicePrefs.setServiceBag(studentId,jsonArray.toString());
                        }else{
                            ServicePrefs.setServiceBag(studentId,"");
                        }
                    }
                }else{
                    ServicePrefs.setServiceBag(studentId,"");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("aaa",arg0.toString());
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
