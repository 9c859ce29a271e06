/*
 * Builds a form body that carries a user id and either the app version or a push key, always
 * tagged device_gb=A; the body is kept in params, while resultString and result keep their initial
 * values here.
 */
package app.auth;

import android.util.Log;

import jalvidor.model.LoginResult;

public final class PushRequest {
    public final StringBuffer params;

    public String resultString = "";

    public LoginResult result = null;

    /**
     * type이 1이면 앱 버전 정보를, 그 외에는 푸시 키를 전송하는 파라미터를 만듭니다.
     */
    public PushRequest(int type, String stdid, String value) throws java.io.UnsupportedEncodingException {
        // Type 1 selects the app-version body and every other value selects the push-key body; for
        // type 1, stdid "s1" and value "2.0" the body is real_id=s1&app_version=2.0&device_gb=A.
        // Values are appended without URL encoding.
        switch (type) {
            case 1:
                // 앱 버전 정보
                params = new StringBuffer();
                params.append("real_id").append("=").append(stdid)
                        .append("&").append("app_version").append("=").append(value)
                        .append("&").append("device_gb").append("=").append("A");

                Log.i("APP", "sb : " + params.toString());
                return;
            default:
                // 푸시 키
                params = new StringBuffer();
                params.append("real_id").append("=").append(stdid)
                        .append("&").append("push_key").append("=").append(value)
                        .append("&").append("device_gb").append("=").append("A");

                Log.i("APP", "push_key: " + value);
                Log.i("PUSH", "push: " + params.toString());
                return;
        }
    }
}
