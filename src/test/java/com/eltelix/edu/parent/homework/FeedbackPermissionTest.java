package com.eltelix.edu.parent.homework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.UserBean;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The permission flow: asked for when missing, and once granted the screen's step runs again. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPermissionTest {

    @Test
    public void grantedPermissionsRerunThePictureStep() throws Exception {
        UserBean user = new UserBean();
        user.setAccount("parent01");
        user.setId("10001");
        EleduApplication.getInstance().setUserBean(user);
        EleduApplication.getInstance().setSelectChildrenJsonObject(new JSONObject("{\"uid\":\"30001\",\"account\":\"stu01\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkFeedbackActivity.class)
                .putExtra("homeworkId", "hw-1").putExtra("feedbackType", "IMAGE");
        HomeworkFeedbackActivity activity = Robolectric.buildActivity(HomeworkFeedbackActivity.class, intent).setup().get();

        activity.findViewById(R.id.llFooterBar).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(400, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(400, request.requestedPermissions, granted);

        Intent next;
        do {
            next = shadow.getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && !next.getComponent().getClassName().equals(MultiImageSelectorActivity.class.getName()));
        assertEquals(MultiImageSelectorActivity.class.getName(), next.getComponent().getClassName());
    }
}
