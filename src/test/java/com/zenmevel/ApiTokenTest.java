/*
 * Checks that SMS-code requests still succeed when the api_token expires between them. The
 * replacement server's token lifetime is cut to 200 ms. A first request stores a token under
 * api_token in shared preferences, and after a 300 ms sleep a second request ends with a different
 * stored token. requestSmsCode posts through OkHttpManager and idles the main looper until its
 * callback has added one entry, so answers holds each outcome in call order.
 */
package com.zenmevel;

import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.RsaUtil;
import com.zenmevel.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static com.zenmevel.AppTestSupport.server;
import static com.zenmevel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The api_token handshake: a missing or expired token is fetched anew and the call retried once. */
@RunWith(RobolectricTestRunner.class)
public class ApiTokenTest extends AppTestSupport {
    /**
     * Outcomes in call order. The final assertion compares the list's whole string form, so a
     * failure or refusal shows up there with its message.
     */
    private final List<String> answers = new ArrayList<>();

    private void requestSmsCode(String phone) throws Exception {
        StringHashMap params = new StringHashMap();
        params.put("telephone", RsaUtil.encryptByPublicKey(phone));
        params.put("type", "login");
        OkHttpManager.postAsync(GetRequestUrl.makeSmsCodeUrl(null), params, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                answers.add("failure " + e);
            }

            @Override
            public void requestSuccess(boolean success, String result) {
                answers.add(success ? "ok" : "refused " + result);
            }
        });
        // Counted before waiting so that the wait ends when this call's callback has added exactly
        // one more entry, whatever earlier calls left in the list.
        int expected = answers.size() + 1;
        waitUntil(() -> answers.size() == expected);
    }

    @Test
    public void aMissingOrExpiredTokenIsRenewedAndTheCallGoesThrough() throws Exception {
        server().setTokenLifetime(200);
        try {
            requestSmsCode("13700137001");
            String first = (String) SPUtil.get(RuntimeEnvironment.getApplication(), "api_token", "");
            assertNotEquals("", first);
            assertNotNull(server().lastSmsCode("13700137001"));

            // 300 ms is more than the 200 ms lifetime set above, so the token from the first call
            // has expired on the server when the second call is made.
            Thread.sleep(300);
            requestSmsCode("13700137002");
            assertNotEquals(first, SPUtil.get(RuntimeEnvironment.getApplication(), "api_token", ""));
            assertNotNull(server().lastSmsCode("13700137002"));
            assertEquals("[ok, ok]", answers.toString());
        } finally {
            // Sets the lifetime back to two hours (2 * 60 * 60 * 1000 ms) even when an assertion
            // fails, because every test in the JVM shares the one server.
            server().setTokenLifetime(2 * 60 * 60 * 1000L);
        }
    }
}
