// A plain stand-in for the push service's SDK, which the app's code calls; nothing real happens:
// listen() connects to nothing, and register() hands out a random device token, made once per
// install and kept in the app's preferences. A push, if one is ever sent, is a broadcast with
// action PUSH_ACTION whose extras are the payload.
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Pushy {
    public static final String PUSH_ACTION = "pushy.me";
    private static final String PREFERENCES = "pushy";
    private static final String TOKEN_KEY = "device_token";

    public static void listen(Context context) {
    }

    public static synchronized String register(Context context) {
        SharedPreferences _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String _token = _preferences.getString(TOKEN_KEY, null);
        if (_token == null) {
            byte[] _bytes = new byte[11];
            new SecureRandom().nextBytes(_bytes);
            StringBuilder _hex = new StringBuilder();
            for (byte _b : _bytes) {
                _hex.append(String.format("%02x", _b));
            }
            _token = _hex.toString();
            _preferences.edit().putString(TOKEN_KEY, _token).commit();
        }
        return _token;
    }
}
