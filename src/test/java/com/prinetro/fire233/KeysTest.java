/*
 * Checks how MainActivity handles hardware keys. Back is consumed without a dialog while loading,
 * opens the app's own exit question once the game is open, and uses the SDK's exit dialog when the
 * SDK helper's flag says it has one. Menu, search and volume keys are forwarded to the page as
 * messages.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class KeysTest extends AppTestBase {

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        MainActivity loading = launch();
        // The loading screen consumes back without asking anything.
        assertTrue(press(loading, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = openGame();
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The negative button keeps the app running.
        assertFalse(activity.isFinishing());

        // A static flag, reset in finally so it does not carry into other tests.
        PoolSdkHelper.setHasExitDialog(true);
        try {
            press(activity, KeyEvent.KEYCODE_BACK);
            AlertDialog sdkDialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定退出游戏?", shadowOf(sdkDialog).getMessage().toString());
            sdkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(activity.isFinishing());
        } finally {
            PoolSdkHelper.setHasExitDialog(false);
        }
    }

    @Test
    public void menuSearchAndVolumeKeysReachThePage() throws Exception {
        MainActivity activity = openGame();
        // Menu and search carry null data; the volume keys carry their direction.
        String[][] expected = {
                {"menuButton", null}, {"searchButton", null}, {"volumeButton", "up"}, {"volumeButton", "down"}};
        int[] keys = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN};
        for (int i = 0; i < keys.length; i++) {
            press(activity, keys[i]);
            JSONObject message = lastMessage(activity);
            assertEquals(expected[i][0], message.getString("id"));
            assertEquals(expected[i][1], message.isNull("data") ? null : message.getString("data"));
        }
    }

    private static boolean press(MainActivity activity, int keyCode) {
        // Idling afterwards lets posted dialogs and messages appear before the assertions run.
        boolean handled = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
        return handled;
    }
}
