/*
 * Runs once when the process starts, before any activity. It opens the writable database, loads
 * the stored user into userInfo, creates the typefaces and records the screen size and version
 * name, all in static fields that every screen reads. route rewrites server addresses when the
 * "whowins.server" property is set, and OpenHttpConnection applies it to every GET. showLoader and
 * dismissLoader keep at most one progress dialog on screen.
 */
package com.cytavio.whowins.helper;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.ServerLiveScoreDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * The application: opens the database and loads the stored user before any screen starts, and holds
 * the state and helpers that the screens share.
 */
public class GlobalApplication extends Application {
    public static final String databaseName = "whowins.db";
    /**
     * The one server setting: when the system property "whowins.server" is set (for example
     * http://127.0.0.1:8089), the addresses below are sent there instead.
     */
    private static final String[] SERVER_ADDRESSES = {"http://api.service.example:8089", "http://203.0.113.10:8089", "http://clients3.google.com"};

    public static SQLiteDatabase whoWinsDB;
    public static Context appContext;
    /**
     * Starts as an empty model so readers never get null, even when the database holds no user.
     */
    public static UserInfoModel userInfo = new UserInfoModel();
    public static boolean hasInternet = true;
    public static boolean testMode = false;
    public static boolean IsDeviceRooted = false;
    public static Typeface tfRegular, tfBold, tfBoldItalic, tfDigital;
    public static int displayWidth, displayHeight;
    public static long notificationTimer = 0;
    public static String AppVersion = "";
    public static String ChatServer;
    public static ServerLiveScoreDetails serverLiveScoreDetails;

    /**
     * The single progress dialog; it is static so one screen can dismiss what another showed.
     */
    private static ProgressDialog loader;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The chat address goes through route so the server override applies to it as well.
        ChatServer = route("http://api.service.example:8089/signalr");
        whoWinsDB = new WhoWinsDatabaseHelper(this).getWritableDatabase();
        // get() returns the first stored row, or null when the table is empty; in that case the
        // default model stays.
        UserInfoModel _storedUser = CupboardFactory.cupboard().withDatabase(whoWinsDB).query(UserInfoModel.class).get();
        if (_storedUser != null) {
            userInfo = _storedUser;
        }
        tfRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        tfBold = Typeface.create("sans-serif", Typeface.BOLD);
        tfBoldItalic = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
        tfDigital = Typeface.create("monospace", Typeface.BOLD);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        try {
            // If the package lookup fails, the error is only logged and AppVersion stays empty.
            AppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyError", "exception", e);
        }
    }

    /**
     * Only the first listed prefix that matches is replaced, and the rest of the path is kept. For
     * example, the first address followed by "/signalr" becomes the property value followed by
     * "/signalr". A null url, an unset property or a url with no matching prefix is returned
     * unchanged.
     */
    public static String route(String url) {
        String _server = System.getProperty("whowins.server");
        if (_server != null && url != null) {
            for (String _address : SERVER_ADDRESSES) {
                if (url.startsWith(_address)) {
                    return _server + url.substring(_address.length());
                }
            }
        }
        return url;
    }

    public static void showLoader(Context context, String message) {
        // The old dialog is dismissed first so that a second call does not leave it on screen with
        // no reference to close it.
        dismissLoader();
        loader = new ProgressDialog(context);
        loader.setMessage(message);
        // The dialog is not cancelable, so the back key cannot close it; only dismissLoader does.
        loader.setCancelable(false);
        loader.show();
    }

    public static void dismissLoader() {
        if (loader != null) {
            try {
                loader.dismiss();
            } catch (Exception e) {
                // A failure in dismiss is only logged, and the reference is cleared either way so
                // the next showLoader starts fresh.
                Log.e("MyError", "exception", e);
            }
            loader = null;
        }
    }

    public static void showInternetAlert(Context context, final Dialog dialog) {
        // The dialog's layout must contain a view with the id btnOK.
        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static InputStream OpenHttpConnection(String urlString) throws IOException {
        HttpURLConnection _connection = (HttpURLConnection) new URL(route(urlString)).openConnection();
        _connection.setInstanceFollowRedirects(true);
        _connection.setRequestMethod("GET");
        _connection.connect();
        // Any status other than 200 becomes an IOException carrying the code and the url as given.
        // The caller owns the returned stream and must close it.
        if (_connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + _connection.getResponseCode() + " for " + urlString);
        }
        return _connection.getInputStream();
    }
}
