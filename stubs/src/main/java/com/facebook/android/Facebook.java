/*
 * Stand-in for com.facebook.android.Facebook of the old Facebook Android SDK (not served by Maven
 * Central). authorize has no login screen: it asks the sign-in endpoint for a token at once.
 * Requests go to the Graph server, or to the server in the system property "facebook.server"
 * (see Util). Members: those that the app calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    static final String TOKEN_URL = "https://graph.facebook.com/oauth/access_token";

    static final String LOGOUT_URL = "https://api.facebook.com/restserver.php";

    private String mAppId;

    private String mAccessToken;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /** Signs in with the given permissions; the listener gets access_token and expires_in. */
    public void authorize(Activity activity, String[] permissions, int activityCode,
            DialogListener listener) {
        Bundle params = new Bundle();
        params.putString("client_id", mAppId);
        params.putString("scope", TextUtils.join(",", permissions));
        String url = Util.toServerUrl(TOKEN_URL);
        try {
            JSONObject json = Util.parseJson(Util.openUrl(url, params));
            setAccessToken(json.getString("access_token"));
            Bundle values = new Bundle();
            values.putString("access_token", mAccessToken);
            values.putString("expires_in", json.optString("expires_in"));
            listener.onComplete(values);
        } catch (FacebookError e) {
            listener.onFacebookError(e);
        } catch (JSONException e) {
            listener.onFacebookError(new FacebookError(e.getMessage(), null));
        } catch (IOException e) {
            listener.onError(new DialogError(e.getMessage() + " (" + url + ")"));
        }
    }

    /** Nothing to finish: authorize opens no other screen. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Ends the session at the server and forgets the token; returns the server's answer. */
    public String logout(Context context) throws MalformedURLException, IOException {
        Bundle params = new Bundle();
        params.putString("method", "auth.expireSession");
        params.putString("format", "json");
        if (mAccessToken != null) {
            params.putString("access_token", mAccessToken);
        }
        String response = Util.openUrl(Util.toServerUrl(LOGOUT_URL), params);
        setAccessToken(null);
        return response;
    }

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
