/*
 * Sends password logins through UserApi.login to the server from TestSupport.server() and waits
 * for the callback. Each login checks the URL the callback was called for and the answer it got.
 * The right password gives code 0 with data, and a wrong one gives code 1, the error message and a
 * captcha URL for the phone.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.custom.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import log.PasswordEncoder;

/** UserApi against the stand-in, a success and an error answer. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    /**
     * Slot 0 holds the URL the callback got, and slot 1 holds the ApiResponse.
     */
    private final Object[] answer = new Object[2];

    private final ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            answer[0] = url;
            answer[1] = response;
        }
    };

    private ApiResponse login(String password) throws Exception {
        // Cleared so that the wait below cannot end on the previous login's answer.
        answer[1] = null;
        // as LoginFragment sends a password login
        UserApi.login("13800000000", PasswordEncoder.encode(password), null, "", callback);
        TestSupport.idleUntil(() -> answer[1] != null, 8000);
        assertEquals("http://api.example/user/login", answer[0]);
        return (ApiResponse) answer[1];
    }

    @Test
    public void loginAnswersSuccessAndError() throws Exception {
        TestSupport.server();
        ApiResponse ok = login("123456");
        assertTrue(ok.isSuccess());
        assertEquals(0, ok.code);
        // The success data must decode to a non-empty result.
        assertFalse(ResponseDecoder.decode(ok.data).isEmpty());

        ApiResponse wrong = login("654321");
        assertFalse(wrong.isSuccess());
        assertEquals(1, wrong.code);
        assertEquals("手机号或密码错误", wrong.message);
        assertEquals("http://api.example/user/rand-code/?ukey=13800000000", wrong.codeUrl);
    }
}
