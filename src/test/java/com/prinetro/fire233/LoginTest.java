/*
 * Exercises login from the page through the GameSDKAndroid bridge, answering the login dialog with
 * an account name. The test then checks the floating view, the splash and the loginCallback
 * message sent to the page. An empty name or the negative button yields ERROR with
 * RESULT_CODE_FAIL and leaves the splash in place, while a cancel call yields CANCEL. Clicking the
 * floating view signs out and asks again.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.HuoshuLoginHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

    @Test
    public void pageSignInShowsFloatingViewRemovesSplashAndPostsSuccess() throws Exception {
        MainActivity activity = openGame();
        // Called directly on the registered bridge object, as the page would call it through
        // JavaScript.
        bridge(activity).login();
        answerLoginDialog("alice", DialogInterface.BUTTON_POSITIVE);

        // A successful sign-in adds exactly one floating view and removes the splash.
        assertEquals(1, floatingViews(activity));
        assertNull(activity.findViewById(R.id.welcome_screen_image));
        assertSuccess(activity, "alice");
    }

    @Test
    public void failedOrCancelledSignInPostsErrorOrCancel() throws Exception {
        MainActivity activity = openGame();
        bridge(activity).login();
        // An empty account counts as a failure, not a cancel.
        answerLoginDialog("", DialogInterface.BUTTON_POSITIVE);
        assertFailure(activity, "ERROR", GamePluginResult.RESULT_CODE_FAIL);

        bridge(activity).login();
        answerLoginDialog("bob", DialogInterface.BUTTON_NEGATIVE);
        assertFailure(activity, "ERROR", GamePluginResult.RESULT_CODE_FAIL);
        assertEquals(0, floatingViews(activity));
        assertNotNull(activity.findViewById(R.id.welcome_screen_image));

        // The negative button above reports ERROR, so cancel is reached by calling the handler
        // directly.
        new HuoshuLoginHandler(activity, new GamePluginCallbackContext()).onHuoshuLoginCancel("cancel");
        assertFailure(activity, "CANCEL", GamePluginResult.RESULT_CODE_CANCEL);
    }

    @Test
    public void pageRemovesSplash() throws Exception {
        MainActivity activity = openGame();
        bridge(activity).removeSplashView();
        idle();
        // A second removal must have no further effect.
        bridge(activity).removeSplashView();
        idle();

        assertNull(activity.findViewById(R.id.welcome_screen_image));
        assertNotNull(appView(activity));
    }

    @Test
    public void signOutFromFloatingViewSignsInAgain() throws Exception {
        MainActivity activity = openGame();
        bridge(activity).login();
        answerLoginDialog("alice", DialogInterface.BUTTON_POSITIVE);

        ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("PoolSdkFloatingView").performClick();
        idle();
        // Clicking the floating view signs out and opens the dialog again; signing in as another
        // account must still leave only one floating view.
        answerLoginDialog("bob", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, floatingViews(activity));
        assertSuccess(activity, "bob");
    }

    private static GameSDKAndroid bridge(MainActivity activity) {
        // Fetches the object registered under the name the page uses.
        return (GameSDKAndroid) shadowOf(appView(activity)).getJavascriptInterface("GameSDKAndroid");
    }

    private static void answerLoginDialog(String account, int button) {
        // Lets the posted dialog show before it is fetched.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        // The dialog's custom view is the account field, filled before the button is clicked.
        dialog.getButton(button).performClick();
        idle();
    }

    private static int floatingViews(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Floating views are counted by the tag they carry.
            count += "PoolSdkFloatingView".equals(child.getTag()) ? 1 : 0;
        }
        return count;
    }

    private static void assertSuccess(MainActivity activity, String openId) throws Exception {
        JSONObject message = lastMessage(activity);
        assertEquals("loginCallback", message.getString("id"));
        // The page gets {id, data: {status, data: {fields}}}, the shape
        // GamePluginResult.toJSONObject builds.
        assertEquals("SUCCESS", message.getJSONObject("data").getString("status"));
        JSONObject data = message.getJSONObject("data").getJSONObject("data");
        assertEquals(GamePluginResult.RESULT_CODE_SUCCESS, data.getInt("code"));
        assertEquals(openId, data.getString("openId"));
        assertEquals("10000", data.getString("gamechannelid"));
        // These values vary between runs, so only non-emptiness is checked.
        for (String field : new String[] {"serverSign", "timestamp", "userType"}) {
            assertFalse(field, data.getString(field).isEmpty());
        }
    }

    private static void assertFailure(MainActivity activity, String status, int code) throws Exception {
        JSONObject message = lastMessage(activity);
        assertEquals("loginCallback", message.getString("id"));
        assertEquals(status, message.getJSONObject("data").getString("status"));
        assertEquals(code, message.getJSONObject("data").getJSONObject("data").getInt("code"));
    }
}
