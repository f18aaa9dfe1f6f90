/*
 * Checks the first moments of a launch: a full-screen splash with the progress view and start
 * button hidden, SDK initialisation, and when the micro client starts relative to the phone-state
 * permission. With the permission held it starts at once. Without it, the activity requests it
 * with code 64 and starts the micro client after the answer, granted or denied, but only once.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsFullScreenSplashAndInitsSdk() {
        // The splash and SDK checks must hold even without the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launch();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getActionBar());
        assertNotNull(activity.findViewById(R.id.welcome_screen_image).getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_info_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.start_game).getVisibility());
        // SDK initialisation is observed only through its log callback line.
        assertTrue(ShadowLog.getLogsForTag("PoolSdkLog").stream().anyMatch(item -> item.msg.startsWith("callback: code:11")));
    }

    @Test
    public void heldPermissionStartsMicroClientAtOnce() {
        MainActivity activity = launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        // State 1 comes from startMicroClient, so its presence shows the micro client began.
        assertEquals(Integer.valueOf(1), states().get(0));
    }

    @Test
    public void grantedAnswerStartsMicroClient() throws Exception {
        MainActivity activity = launchWithoutPermission();
        // Granted in the shadow as well, so the activity's own permission check agrees with the
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Integer.valueOf(1), states().get(0));
    }

    @Test
    public void deniedAnswerStartsMicroClientOnce() throws Exception {
        MainActivity activity = launchWithoutPermission();

        answer(activity, PackageManager.PERMISSION_DENIED);
        // A second answer after the first must not start the micro client again.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, Collections.frequency(states(), 1));
    }

    @Test
    public void launchAgainWithoutPermissionAsksAgainAndStartsMicroClient() throws Exception {
        answer(launchWithoutPermission(), PackageManager.PERMISSION_DENIED);
        MainActivity activity = restart();
        // A denial on an earlier launch does not stop the next launch from asking again.
        assertEquals(64, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(states().contains(1));
    }

    /** A request left unanswered by an earlier test holds back the next one, so each test starts as the first launch. */
    private MainActivity launchWithoutPermission() throws Exception {
        // isRequireCheck is static, so it is set back to true by reflection.
        Field requireCheck = MainActivity.class.getDeclaredField("isRequireCheck");
        requireCheck.setAccessible(true);
        requireCheck.set(null, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launch();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(64, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // No state yet, because the micro client waits for the answer.
        assertTrue(states().isEmpty());
        return activity;
    }

    private static void answer(MainActivity activity, int result) {
        // Calls the activity's callback directly, as the system would once the user answers.
        activity.onRequestPermissionsResult(64, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {result});
        idle();
    }
}
