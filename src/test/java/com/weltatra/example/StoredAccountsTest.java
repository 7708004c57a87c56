package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ApiClient;
import com.weltatra.android.sdk.util.CodecUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the jobs rest on: a reply body read into a user, and the stored accounts read back. */
@RunWith(NewProcessRunner.class)
public class StoredAccountsTest {
    private static final String REPLY = "{\"result\":1,\"userid\":\"100001\",\"login_name\":\"张三\",\"token\":\"t+/=\",\"loginkey\":\"k1\"}";

    @Test
    public void replyBodyPlainOrEncodedGivesTheUserAndAnythingElseNone() {
        for (String body : new String[] {REPLY, CodecUtil.encode(REPLY)}) {
            UserInfo user = new UserInfo(ApiClient.parseJson("0", 0, body));
            assertEquals("100001", user.getUserId());
            assertEquals("张三", user.getLoginName());
            assertEquals("t+/=", user.getToken());
        }
        assertNull(ApiClient.parseJson("0", 0, "<html>502 Bad Gateway</html>"));
    }

    @Test
    public void aSignedInUserIsStoredAndReadBackAsTheLastLogin() {
        new Phone().startGame(); // the SDK's files live in the app's own directory
        AccountManager accounts = AccountManager.getInstance();
        accounts.switchUser(new UserInfo(ApiClient.parseJson("0", 0, REPLY)));
        assertEquals("张三", accounts.getLastLoginUser().getLoginName());
        assertEquals("k1", accounts.getUserList().get(0).getLoginKey());
        accounts.clearLastLoginUser();
        assertNull(accounts.getLastLoginUser());
    }
}
