package com.zenvator.im;

import android.database.Cursor;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImTest {

    private static JSONObject message(String id, String from, String to, String text) throws Exception {
        return new JSONObject().put("id", id).put("callid", id).put("name", "王患者").put("sender", from)
                .put("receiver", to).put("contentType", "text/plain").put("content", text).put("cType", "0")
                .put("sendTime", "2026-12-15 06:00:00").put("info", "0,p2001,");
    }

    private static int rows(String selection, String... args) {
        Cursor cursor = AppRun.app().getContentResolver().query(IMDBProvider.messagesUri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void afterLoginTheAccountRegistersAndOfflineMessagesArrive() throws Exception {
        AppRun run = new AppRun();
        run.server.state.getJSONArray("offline").put(message("m1", "im2001", "im1001", "医生您好"));
        YibaoHomeActivity home = run.home();
        IMService service = AppRun.startService(IMService.class);
        AppRun.waitFor("the offline list confirmed", () -> run.server.count("im/offline/offlineListAffirm") == 1);
        AppRun.waitFor("the offline message stored", () -> rows("globalMsgId=?", "m1") == 1);
        assertEquals(0, run.server.state.getJSONArray("offline").length());
    }
}
