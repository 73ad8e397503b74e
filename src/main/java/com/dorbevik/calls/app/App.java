/*
 * Holds the signed-in account's session and profile in memory as the application singleton. It
 * mirrors part of that state in a private SharedPreferences file and sends every account request
 * through one lazily created Volley queue. onCreate stores the instance, opens the preferences,
 * restores the session with readData and then runs getLocation, so getInstance() and the
 * preference methods only work after onCreate. Server replies pass through authorize, which copies
 * the account fields into the setters, persists them with saveData and then calls getSettings.
 * Screens share the open chat and dialog list through static fields, and logout clears the stored
 * session and reloads it into memory.
 */
package com.dorbevik.calls.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorbevik.calls.ChatActivity;
import com.dorbevik.calls.ChatFragment;
import com.dorbevik.calls.DialogsFragment;
import com.dorbevik.calls.MainActivity;
import com.dorbevik.calls.R;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;
import com.dorbevik.calls.util.GPSTracker;
import com.dorbevik.calls.util.LruBitmapCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants lets API_DOMAIN resolve without a prefix, and every request URL in this
 * class is built from it.
 */
public class App extends  Application implements Constants {
    /**
     * Default tag for queued requests: each request sent through the one-argument
     * addToRequestQueue carries it, so cancelPendingRequests(App.TAG) cancels all of them
     * together.
     */
    public static final String TAG = App.class.getSimpleName();
    /**
     * Stays null until getRequestQueue or getImageLoader first runs; cancelPendingRequests relies
     * on that null to skip work when no request was ever queued.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Assigned in onCreate, so getInstance() returns null before the application object is
     * created.
     */
    private static App mInstance;
    /**
     * An id of 0 means no signed-in session: logout, reload, getSettings, getLocation's upload and
     * setGcmToken all check for it before talking to the server.
     */
    private long id;
    /**
     * gcmToken starts as an empty string so authorize can call length() on it. The other strings
     * start null until readData fills them with stored values or empty strings, and most of their
     * getters turn a null into "".
     */
    private String gcmToken = "",
            accessToken,
            username,
            usernamesinch,
            fb_id = "",
            fullname,
            photoUrl,
            coverUrl,
            area = "",
            country = "",
            city = "";
    /**
     * Boxed so the getters can test for null. A pair of 0.0 values means no location is known;
     * readData and authorize only fill the pair from storage or the server while both are still
     * 0.0.
     */
    private Double lat = 0.0,
            lng = 0.0;
    /**
     * Account numbers and server flags kept as ints. admob and seenTyping start at 1, and the rest
     * start at 0 until readData or authorize sets them; isPro treats any positive pro as enabled.
     */
    private int newFriendsCount,
            newMatchesCount,
            notificationsCount,
            messagesCount,
            guestsCount,
            freeMessagesCount,
            verify,
            state,
            pro,
            admob = 1,
            currentChatId = 0,
            ghost,
            vip,
            seenTyping = 1,
            errorCode,
            balance,
            allowMessagesGCM,
            allowGiftsGCM,
            allowCommentReplyGCM,
            allowFollowersGCM,
            allowCommentsGCM,
            allowLikesGCM,
            allowMatchesGCM,
            allowMessages,
            allowComments,
            allowPhotosComments,
            allowShowMyInfo,
            allowShowMyGallery,
            allowShowMyFriends,
            allowShowMyLikes,
            allowShowMyGifts,
            allowShowMyAge,
            allowShowMySexOrientation,
            allowShowOnline,
            sex = 0;
    /**
     * Replaced by a new tracker on each getLocation call made while a network is available.
     */
    private GPSTracker gps;
    /**
     * Static, so they are shared by every caller through the static accessors below. Nothing in
     * this class clears them, so a stored fragment stays referenced until some caller sets a new
     * value.
     */
    private static ChatFragment chatFragment;
    private static DialogsFragment msgListFragment;
    /**
     * Starts as an empty string rather than null, so callers can read getMsgForward() before
     * anything is set.
     */
    private static String msgForward = "";

    public static ChatFragment getChatFragment(){
        return App.chatFragment;
    }
    public static void setChatFragment(ChatFragment chatFragment){
        App.chatFragment = chatFragment;
    }

    public static String getMsgForward() {
        return App.msgForward;
    }

    public static void setMsgForward(String message) {
        App.msgForward = message;
    }

    /**
     * Only delegates to the platform; nothing else happens before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static DialogsFragment getMsgListFragment() {
        return App.msgListFragment;
    }

    public static void setMsgListFragment(DialogsFragment msgListFragment) {
        App.msgListFragment = msgListFragment;
    }

    /**
     * Opened in onCreate, and read or written by readData, saveData, removeData and getLocation,
     * so none of those may run before onCreate.
     */
    private SharedPreferences sharedPref;

    /**
     * The order matters: mInstance is set first because readData and getLocation call
     * getInstance(), and sharedPref is opened before readData reads from it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        sharedPref = getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE);
        readData();
        getLocation();
    }
    /**
     * Builds a plain-text share intent with the app name as subject and shows it in a chooser. Any
     * exception from building or starting it is logged under "Error" and swallowed, so the caller
     * gets no signal of failure.
     */
    public static void invite(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

            // set message text
            final StringBuilder text = new StringBuilder();
            // The message is a blank line, the invite string, a blank line, then the store listing
            // address with this package name appended and a trailing blank line.
            text.append("\n").append(context.getString(R.string.msg_invite)).append("\n\n");
            text.append("https://play.google.com/store/apps/details?id=").append(context.getPackageName()).append("\n\n");

            // set text in intent
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());

            // show social chooser
            context.startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }
    /**
     * Only forwards to profile_lay_k_msg_karo with the same activity.
     */
    public void initializeSupport(final MainActivity mainActivity) {
        profile_lay_k_msg_karo(mainActivity);

    }

    /**
     * Looks up the support account on the server by the support phone number and opens a chat with
     * it. initpDialog must run before showpDialog, and the progress dialog is hidden on both the
     * success and the error path.
     */
    public void profile_lay_k_msg_karo(final MainActivity mainActivity) {
        mainActivity.initpDialog();
        mainActivity.showpDialog();
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.get_by_number.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hiding the dialog before parsing keeps it from staying on screen when
                    // reading the error flag throws a JSONException.
                    mainActivity.hidepDialog();
                    boolean error = response.getBoolean("error");
                    // When the server sets the error flag, the user sees a toast and no chat
                    // screen opens.
                    if(error){
                        Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_LONG).show();

                    }else{
                        msg_karo_ab(response,mainActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure, such as a timeout or no network, hides the dialog and shows
                // a retry message.
                mainActivity.hidepDialog();
                Toast.makeText(mainActivity, "Error loading data, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The clientId literal is the same in every request this class sends.
                params.put("clientId", "41414");
                params.put("accountId", Long.toString(getInstance().getId()));
                params.put("accessToken", getInstance().getAccessToken());
                // The same support number is later passed to the chat screen as "number" in
                // msg_karo_ab.
                params.put("phone", Constants.getSupportNumber());

                return params;
            }
        };
        mInstance.addToRequestQueue(customRequest);

    }

    /**
     * Turns the lookup reply into a ChatActivity launch. Any missing key or wrong type throws, and
     * the catch shows the exception message in a toast instead of opening the chat. Hiding the
     * dialog here too covers calls made directly rather than from the request callback.
     */
    public void msg_karo_ab(final JSONObject response, final MainActivity mainActivity) {
        mainActivity.hidepDialog();
        try {
               final Long profileId = response.getLong("id");
               final String profileFullname = response.getString("fullname");
               final String with_user_android_fcm_regId = response.getString("gcm_regid");
               final String with_user_ios_fcm_regId = response.getString("ios_fcm_regid");
               final String with_user_username = response.getString("username");
               final String with_user_photo_url = response.getString("normalPhotoUrl");
               final int with_user_state = response.getInt("state");
               final int with_user_verified = response.getInt("verify");
               // The intent is built with the application context but started by mainActivity, so
               // the chat opens in the activity's task and its result returns to MainActivity with
               // request code 7.
               Intent i = new Intent(App.this, ChatActivity.class);
               // chatId is always 0 here, and the support account is identified only by profileId
               // and the other extras.
               i.putExtra("chatId", 0);
               i.putExtra("profileId", profileId);
               i.putExtra("withProfile", profileFullname);
               i.putExtra("with_android_fcm_regId", with_user_android_fcm_regId);
               i.putExtra("with_ios_fcm_regId", with_user_ios_fcm_regId);
               i.putExtra("with_user_username", with_user_username);
               i.putExtra("with_user_fullname", profileFullname);
               i.putExtra("with_user_photo_url", with_user_photo_url);
               i.putExtra("with_user_state", with_user_state);
               i.putExtra("with_user_verified", with_user_verified);
               i.putExtra("name", mainActivity.getString(R.string.contact_support));
               i.putExtra("number", Constants.getSupportNumber());

                mainActivity.startActivityForResult(i, 7);
            } catch (Exception e) {
                Toast.makeText(mainActivity, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    /**
     * Returns at once when offline. Otherwise, when the tracker can supply a position, it stores
     * the coordinates in memory and in preferences, fills area, city and country by reverse
     * geocoding, and uploads the position if a session exists.
     */
    public void getLocation() {
        if(!getInstance().isConnected()){
            return;
        }
        // create class object
        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {

            final double latitude = gps.getLatitude();
            final double longitude = gps.getLongitude();
            // Locale.ENGLISH makes place names come back in English whatever the device language
            // is.
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.ENGLISH);
            List<Address> addresses = null;

            getInstance().setLat(latitude);
            getInstance().setLng(longitude);

            // Each put uses its own editor and apply(), so the two writes are saved asynchronously
            // and separately.
            sharedPref.edit().putString(getString(R.string.settings_account_lat), Double.toString(getLat())).apply();
            sharedPref.edit().putString(getString(R.string.settings_account_lng), Double.toString(getLng())).apply();

            try {
                // Asks for at most one address. An IOException or an empty list leaves area, city
                // and country at their previous values; a null from the Address getters is later
                // turned into "" by getArea, getCity and getCountry.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    getInstance().setArea(addresses.get(0).getAdminArea());
                    getInstance().setCity(addresses.get(0).getLocality());
                    getInstance().setCountry(addresses.get(0).getCountryName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Both coordinates must be non-zero. For example, a fix of lat 51.5 and lng 0.0 is
            // stored locally but not uploaded.
            if (getInstance().isConnected() && getInstance().getId() != 0 && getInstance().getLat() != 0.000000 && getInstance().getLng() != 0.000000) {
                CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.setGeoLocation.inc.php", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The error flag is read but not acted on. The finally block logs the
                            // whole reply even when that read throws.
                            response.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            Log.d("GEO SAVE SUCCESS", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("GEO SAVE ERROR", error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("accountId", Long.toString(getInstance().getId()));
                        params.put("accessToken", getInstance().getAccessToken());
                        // The request uses the latitude and longitude captured when getLocation
                        // ran, not whatever the fields hold when Volley sends it.
                        params.put("lat", Double.toString(latitude));
                        params.put("lng", Double.toString(longitude));

                        return params;
                    }
                };
                mInstance.addToRequestQueue(customRequest);
            }

        }
    }
    /**
     * Treats a network that is still connecting as connected; a null active network counts as
     * offline.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    /**
     * When online with a session, queues a server logout using the id and token captured up front.
     * Whether or not that happens, the stored session is cleared and reloaded at once. removeData
     * resets only some keys, so readData brings back values such as pro, balance and admob from
     * storage.
     */
    public void logout() {
        if (getInstance().isConnected() && getInstance().getId() != 0) {
            // The session is cleared below, before the network thread builds the request
            final long accountId = getInstance().getId();
            final String accessToken = getInstance().getAccessToken();

            CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.logOut.inc.php", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        response.getBoolean("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed logout request, the stored session is cleared and reloaded
                    // again, which ends in the same empty session as the clear below.
                    getInstance().removeData();
                    getInstance().readData();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("clientId", "41414");
                    params.put("accountId", Long.toString(accountId));
                    params.put("accessToken", accessToken);

                    return params;
                }
            };

            mInstance.addToRequestQueue(customRequest);
        }
        // Runs without waiting for the server, so the app is signed out locally even when offline
        // or when the request never completes.
        getInstance().removeData();
        getInstance().readData();
    }
    /**
     * Reports an added amount of funds. On success, a returned balance replaces only the in-memory
     * value; the stored "balance" key keeps its old value until saveData next runs. Transport
     * errors are ignored, and unlike reload there is no connectivity or session check.
     */
    public void payment(final int funds) {
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.addFunds.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean error = response.getBoolean("error");
                    if (!error) {
                        if (response.has("balance")) {
                            int balance = response.getInt("balance");
                            getInstance().setBalance(balance);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "41414");
                params.put("accountId", Long.toString(getInstance().getId()));
                params.put("accessToken", getInstance().getAccessToken());
                params.put("funds", Integer.toString(funds));

                return params;
            }
        };

        mInstance.addToRequestQueue(customRequest);
    }
    /**
     * Re-authorizes the stored session with the current push token and feeds the reply to
     * authorize. A false result and a transport failure show the same network error toast.
     */
    public void reload() {
        if (getInstance().isConnected() && getInstance().getId() != 0) {

            CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.authorize.inc.php", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!getInstance().authorize(response)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("clientId", "41414");
                    params.put("accountId", Long.toString(getInstance().getId()));
                    params.put("accessToken", getInstance().getAccessToken());
                    params.put("gcm_regId", getInstance().getGcmToken());

                    return params;
                }
            };

            mInstance.addToRequestQueue(customRequest);

        }
    }
    /**
     * Fetches settings for the current session. Only messagesCount and seenTyping are applied,
     * each only when present, and neither is written to preferences.
     */
    public void getSettings() {
        // Check connection and session
        if (getInstance().isConnected() && getInstance().getId() != 0) {

            CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.getSettings.inc.php", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean error = response.getBoolean("error");

                        if (!error) {
                            if (response.has("messagesCount")) {
                                int messages_count = response.getInt("messagesCount");
                                getInstance().setMessagesCount(messages_count);
                            }
                            if (response.has("seenTyping")) {
                                int seen_typing = response.getInt("seenTyping");
                                getInstance().setSeenTyping(seen_typing);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("clientId", "41414");
                    params.put("accountId", Long.toString(getInstance().getId()));
                    params.put("accessToken", getInstance().getAccessToken());

                    return params;
                }
            };

            mInstance.addToRequestQueue(customRequest);

        }
    }
    /**
     * Copies an authorization reply into the account fields. It returns false when the "error" key
     * is missing or true, when "account" is missing, or on any JSONException; otherwise it saves,
     * requests settings and returns true. An empty account array skips the profile fields but
     * still sets id and token.
     */
    public Boolean authorize(final JSONObject response) {
        try {
            // Recorded before any early return, so a caller can read getErrorCode() after a false
            // result.
            if (response.has("error_code")) {
                int error_code = response.getInt("error_code");
                setErrorCode(error_code);
            }
            if (!response.has("error")) return false;
            boolean error = response.getBoolean("error");

            if (error) return false;

            if (!response.has("account")) return false;
            JSONArray account_arr = response.getJSONArray("account");
            if (account_arr.length() > 0) {

                JSONObject account = (JSONObject) account_arr.get(0);
                // pro and free_messages_count fall back to 0 when absent. Required keys such as
                // username throw when missing, which returns false, but setters already run keep
                // their new values.
                if (account.has("pro")) setPro(account.getInt("pro"));
                else setPro(0);

                if (account.has("free_messages_count")) setFreeMessagesCount(account.getInt("free_messages_count"));
                else setFreeMessagesCount(0);

                setUsername(account.getString("username"));
                setFullname(account.getString("fullname"));

                setState(account.getInt("state"));
                setAdmob(account.getInt("admob"));
                setGhost(account.getInt("ghost"));
                setVip(account.getInt("vip"));
                setBalance(account.getInt("balance"));
                setVerify(account.getInt("verify"));
                setFacebookId(account.getString("fb_id"));
                setAllowPhotosComments(account.getInt("allowPhotosComments"));
                setAllowComments(account.getInt("allowComments"));
                setAllowMessages(account.getInt("allowMessages"));
                setAllowLikesGCM(account.getInt("allowLikesGCM"));
                setAllowCommentsGCM(account.getInt("allowCommentsGCM"));
                setAllowFollowersGCM(account.getInt("allowFollowersGCM"));
                setAllowMessagesGCM(account.getInt("allowMessagesGCM"));
                setAllowGiftsGCM(account.getInt("allowGiftsGCM"));
                setAllowCommentReplyGCM(account.getInt("allowCommentReplyGCM"));
                setAllowShowMyInfo(account.getInt("allowShowMyInfo"));
                setAllowShowMyGallery(account.getInt("allowShowMyGallery"));
                setAllowShowMyFriends(account.getInt("allowShowMyFriends"));
                setAllowShowMyLikes(account.getInt("allowShowMyLikes"));
                setAllowShowMyGifts(account.getInt("allowShowMyGifts"));
                setSex(account.getInt("sex"));

                // These optional flags, like newMatchesCount and allowMatchesGCM below, keep their
                // previous values when the server omits them.
                if (account.has("allowShowMyAge")) setAllowShowMyAge(account.getInt("allowShowMyAge"));
                if (account.has("allowShowMySexOrientation")) setAllowShowMySexOrientation(account.getInt("allowShowMySexOrientation"));
                if (account.has("allowShowOnline")) setAllowShowOnline(account.getInt("allowShowOnline"));

                // The profile photo comes from the low-resolution URL key.
                setPhotoUrl(account.getString("lowPhotoUrl"));
                setCoverUrl(account.getString("coverUrl"));

                setNotificationsCount(account.getInt("notificationsCount"));
                setGuestsCount(account.getInt("guestsCount"));
                setMessagesCount(account.getInt("messagesCount"));
                setNewFriendsCount(account.getInt("newFriendsCount"));
                if (account.has("newMatchesCount")) setNewMatchesCount(account.getInt("newMatchesCount"));
                if (account.has("allowMatchesGCM")) setAllowMatchesGCM(account.getInt("allowMatchesGCM"));
                // The server's coordinates are used only while both local ones are 0.0, so a
                // device fix from getLocation takes precedence.
                if (getInstance().getLat() == 0.000000 && getInstance().getLng() == 0.000000) {
                    setLat(account.getDouble("lat"));
                    setLng(account.getDouble("lng"));
                }

                Log.d("Account", account.toString());
            }

            // id and token come from the top level of the reply, not from the account object; if
            // either is missing, the call returns false after the profile fields have already
            // changed.
            setId(response.getLong("accountId"));
            setAccessToken(response.getString("accessToken"));


            // This order is required: saveData persists the new id and token, and getSettings
            // needs the id already set to pass its session check.
            saveData();
            getSettings();
            // When a push token is held, passing it back to setGcmToken sends it to the server now
            // that a session exists; the field value itself does not change.
            if (getInstance().getGcmToken().length() != 0) {
                getInstance().setGcmToken(getInstance().getGcmToken());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    /**
     * Sends the token to the server only when there is a session with a non-empty access token,
     * but stores it locally in every case. The request body uses the token argument, not the
     * field.
     */
    public void setGcmToken(String token){
        if(this.getId() != 0 && this.getAccessToken().length() != 0){
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, API_DOMAIN + "api/v2/method/account.setGcmToken.inc.php", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        response.getBoolean("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accountId", Long.toString(getInstance().getId()));
                    params.put("accessToken", getInstance().getAccessToken());
                    params.put("gcm_regId", token);

                    return params;

                }
            };
            // Zero retries, so the token is sent with a single attempt, and transport errors are
            // ignored by the empty listener.
            customRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
            mInstance.addToRequestQueue(customRequest);
        }
        this.gcmToken = token;
    }
    public String getGcmToken(){
        return this.gcmToken;
    }
    public void setFacebookId(String facebook_id){
        this.fb_id = facebook_id;
    }
    public String getFacebookId(){
        return this.fb_id;
    }
    public void setState(int state){
        this.state = state;
    }
    public int getState(){
        return this.state;
    }
    public void setNotificationsCount(int count){
        this.notificationsCount = count;
    }
    public int getNotificationsCount(){
        return this.notificationsCount;
    }
    public void setGuestsCount(int count){
        this.guestsCount = count;
    }
    public int getGuestsCount() {
        return this.guestsCount;
    }
    public void setMessagesCount(int count){
        this.messagesCount = count;
    }
    public int getMessagesCount(){
        return this.messagesCount;
    }
    public void setSeenTyping(int seen) {
        this.seenTyping = seen;
    }
    public int getSeenTyping(){
        return this.seenTyping;
    }
    public void setNewFriendsCount(int count){
        this.newFriendsCount = count;
    }
    public int getNewFriendsCount(){
        return this.newFriendsCount;
    }
    public void setNewMatchesCount(int count){
        this.newMatchesCount = count;
    }
    public int getNewMatchesCount(){
        return this.newMatchesCount;
    }
    public void setAllowMessagesGCM(int allow){
        this.allowMessagesGCM = allow;
    }
    public int getAllowMessagesGCM(){
        return this.allowMessagesGCM;
    }
    public void setAllowGiftsGCM(int allow) {
        this.allowGiftsGCM = allow;
    }
    public int getAllowGiftsGCM() {
        return this.allowGiftsGCM;
    }
    public void setAllowCommentReplyGCM(int allow) {
        this.allowCommentReplyGCM = allow;
    }
    public int getAllowCommentReplyGCM() {
        return this.allowCommentReplyGCM;
    }
    public void setAllowFollowersGCM(int allow){
        this.allowFollowersGCM = allow;
    }
    public int getAllowFollowersGCM(){
        return this.allowFollowersGCM;
    }
    public void setAllowCommentsGCM(int allow){
        this.allowCommentsGCM = allow;
    }
    public int getAllowCommentsGCM(){
        return this.allowCommentsGCM;
    }
    public void setAllowLikesGCM(int allow){
        this.allowLikesGCM = allow;
    }
    public int getAllowLikesGCM(){
        return this.allowLikesGCM;
    }
    public void setAllowMatchesGCM(int allow){
        this.allowMatchesGCM = allow;
    }
    public int getAllowMatchesGCM(){
        return this.allowMatchesGCM;
    }
    public void setAllowMessages(int allow){
        this.allowMessages = allow;
    }
    public int getAllowMessages(){
        return this.allowMessages;
    }
    public void setAllowComments(int allow){
        this.allowComments = allow;
    }
    public int getAllowComments(){
        return this.allowComments;
    }
    public void setAllowPhotosComments(int allow){
        this.allowPhotosComments = allow;
    }
    public int getAllowPhotosComments(){
        return this.allowPhotosComments;
    }
    public void setAllowShowMyInfo(int allow){
        this.allowShowMyInfo = allow;
    }
    public int getAllowShowMyInfo(){
        return this.allowShowMyInfo;
    }
    public void setAllowShowMyGallery(int allow){
        this.allowShowMyGallery = allow;
    }
    public int getAllowShowMyGallery(){
        return this.allowShowMyGallery;
    }
    public void setAllowShowMyFriends(int allow){
        this.allowShowMyFriends = allow;
    }
    public int getAllowShowMyFriends(){
        return this.allowShowMyFriends;
    }
    public void setAllowShowMyLikes(int allow){
        this.allowShowMyLikes = allow;
    }
    public int getAllowShowMyLikes() {
        return this.allowShowMyLikes;
    }
    public void setAllowShowMyGifts(int allow){
        this.allowShowMyGifts = allow;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }
    public int getSex() {
        return this.sex;
    }
    public int getAllowShowMyGifts() {
        return this.allowShowMyGifts;
    }
    public void setAllowShowMyAge(int allow) {
        this.allowShowMyAge = allow;
    }
    public int getAllowShowMyAge(){
        return this.allowShowMyAge;
    }
    public void setAllowShowMySexOrientation(int allow) {
        this.allowShowMySexOrientation = allow;
    }
    public int getAllowShowMySexOrientation(){
        return this.allowShowMySexOrientation;
    }
    public void setAllowShowOnline(int allow) {
        this.allowShowOnline = allow;
    }
    public int getAllowShowOnline(){
        return this.allowShowOnline;
    }
    public void setAdmob(int admob){
        this.admob = admob;
    }
    public int getAdmob(){
        return this.admob;
    }
    public void setGhost(int ghost){
        this.ghost = ghost;
    }
    public int getGhost() {
        return this.ghost;
    }
    public void setFreeMessagesCount(int count){
        this.freeMessagesCount = count;
    }
    public int getFreeMessagesCount(){
        return this.freeMessagesCount;
    }
    public void setPro(int mode){
        this.pro = mode;
    }
    public int getPro(){
        return this.pro;
    }
    /**
     * Any positive mode counts as enabled: 1 or 2 gives true, while 0 or a negative value gives
     * false.
     */
    public Boolean isPro(){
        if(this.pro > 0) return true;
        else return false;
    }
    public void setVip(int vip){
        this.vip = vip;
    }
    public int getVip(){
        return this.vip;
    }
    public void setBalance(int balance){
        this.balance = balance;
    }
    public int getBalance(){
        return this.balance;
    }
    public void setCurrentChatId(int chatId){
        this.currentChatId = chatId;
    }
    public int getCurrentChatId(){
        return this.currentChatId;
    }
    public void setErrorCode(int error_code){
        this.errorCode = error_code;
    }
    public int getErrorCode(){
        return this.errorCode;
    }
    /**
     * Replaces a null with an empty string and keeps it, so later reads skip the check;
     * getFullname, getPhotoUrl, getCoverUrl and the place getters work the same way.
     */
    public String getUsername() {
        if (this.username == null) this.username = "";
        return this.username;
    }
    public String getUsernameSinch() {
        if (this.usernamesinch == null) this.usernamesinch = "";
        return this.usernamesinch;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setUsernameSinch(String username) {
        this.usernamesinch = username;
    }
    /**
     * Has no null guard. After readData it holds the stored token or "", which is why logout and
     * the session checks can call it.
     */
    public String getAccessToken() {
        return this.accessToken;
    }
    public void setAccessToken(String token) {
        this.accessToken = token;
    }
    public void setFullname(String fullname){
        this.fullname = fullname;
    }
    public String getFullname(){
        if(this.fullname == null) this.fullname = "";
        return this.fullname;
    }
    public void setVerify(int verify){
        this.verify = verify;
    }
    public int getVerify(){
        return this.verify;
    }
    public void setPhotoUrl(String photo_url){
        this.photoUrl = photo_url;
    }
    public String getPhotoUrl(){
        if(this.photoUrl == null) this.photoUrl = "";
        return this.photoUrl;
    }
    public void setCoverUrl(String cover_url){
        this.coverUrl = cover_url;
    }
    public String getCoverUrl(){
        if(this.coverUrl == null) this.coverUrl = "";
        return this.coverUrl;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public String getCountry() {
        if(this.country == null) setCountry("");
        return this.country;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        if(this.city == null) setCity("");
        return this.city;
    }
    public void setArea(String area){
        this.area = area;
    }
    public String getArea(){
        if(this.area == null) setArea("");
        return this.area;
    }
    /**
     * Stores the given value; getLat turns a stored null back into 0.0.
     */
    public void setLat(Double latitude){
        if (this.lat == null) this.lat = 0.000000;
        this.lat = latitude;
    }
    public Double getLat(){
        if(this.lat == null) this.lat = 0.000000;
        return this.lat;
    }
    public void setLng(Double longitude){
        if (this.lng == null) this.lng = 0.000000;
        this.lng = longitude;
    }
    public Double getLng(){
        return this.lng;
    }
    /**
     * Loads the persisted session into memory with these defaults: id 0, empty strings, messages
     * and likes notifications 1, 150 free messages, admob 1, balance 0. The coordinates are read
     * only while both in-memory values are 0.0, and the default string "0.000000" parses to 0.0.
     */
    public void readData(){
        setId(sharedPref.getLong(getString(R.string.settings_account_id), 0));
        setUsername(sharedPref.getString(getString(R.string.settings_account_username), ""));
        setAccessToken(sharedPref.getString(getString(R.string.settings_account_access_token), ""));
        setAllowMessagesGCM(sharedPref.getInt(getString(R.string.settings_account_allow_messages_gcm), 1));
        setFullname(sharedPref.getString(getString(R.string.settings_account_fullname), ""));
        setPhotoUrl(sharedPref.getString(getString(R.string.settings_account_photo_url), ""));
        setCoverUrl(sharedPref.getString(getString(R.string.settings_account_cover_url), ""));
        setUsernameSinch(sharedPref.getString(getString(R.string.settings_account_username_sinch), ""));
        setVerify(sharedPref.getInt(getString(R.string.settings_account_verified), 0));
        setFreeMessagesCount(sharedPref.getInt(getString(R.string.settings_account_free_messages_count), 150));
        setPro(sharedPref.getInt(getString(R.string.settings_account_pro_mode), 0));
        setAllowMatchesGCM(sharedPref.getInt(getString(R.string.settings_account_allow_matches_gcm), 1));
        setAllowLikesGCM(sharedPref.getInt(getString(R.string.settings_account_allow_likes_gcm), 1));
        setAdmob(sharedPref.getInt(getString(R.string.settings_account_admob), 1));
        // balance uses a literal key rather than a string resource; saveData writes the same
        // literal.
        setBalance(sharedPref.getInt("balance", 0));
        if (getInstance().getLat() == 0.000000 && getInstance().getLng() == 0.000000) {
            setLat(Double.parseDouble(sharedPref.getString(getString(R.string.settings_account_lat), "0.000000")));
            setLng(Double.parseDouble(sharedPref.getString(getString(R.string.settings_account_lng), "0.000000")));
        }
    }
    /**
     * Writes the session and profile fields to preferences, each with its own editor and
     * asynchronous apply(). The coordinates are saved as text, for example 51.5 becomes "51.5",
     * which readData parses back.
     */
    public void saveData(){
        sharedPref.edit().putLong(getString(R.string.settings_account_id), getId()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_username), getUsername()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_username_sinch), getUsernameSinch()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_access_token), getAccessToken()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_allow_messages_gcm), getAllowMessagesGCM()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_fullname), getFullname()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_photo_url), getPhotoUrl()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_cover_url), getCoverUrl()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_verified), getVerify()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_free_messages_count), getFreeMessagesCount()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_pro_mode), getPro()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_allow_matches_gcm), getAllowMatchesGCM()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_allow_likes_gcm), getAllowLikesGCM()).apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_admob), getAdmob()).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_lat), Double.toString(getLat())).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_lng), Double.toString(getLng())).apply();
        sharedPref.edit().putInt("sex", getSex()).apply();
        sharedPref.edit().putInt("balance", getBalance()).apply();
    }
    /**
     * Resets only the id, username, token, messages notification flag, full name, photo and cover
     * keys; all other keys keep their stored values.
     */
    public void removeData(){
        sharedPref.edit().putLong(getString(R.string.settings_account_id), 0).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_username), "").apply();
        sharedPref.edit().putString(getString(R.string.settings_account_access_token), "").apply();
        sharedPref.edit().putInt(getString(R.string.settings_account_allow_messages_gcm), 1).apply();
        sharedPref.edit().putString(getString(R.string.settings_account_fullname), "").apply();
        sharedPref.edit().putString(getString(R.string.settings_account_photo_url), "").apply();
        sharedPref.edit().putString(getString(R.string.settings_account_cover_url), "").apply();
    }
    /**
     * Returns the object stored by onCreate, or null if it has not run yet.
     */
    public static synchronized App getInstance() {
        return mInstance;
    }

    /**
     * Built on the application context, so the queue does not hold on to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this
                    .getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Calls getRequestQueue first so the queue exists before the loader is built; the loader
     * shares that queue and one LruBitmapCache for the whole app.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * A null or empty tag falls back to TAG, so passing "" tags the request as "App".
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Always tags with TAG, which is how every request in this class is queued.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued; otherwise cancels each queued request whose tag
     * matches.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Same as getLocation, so it also returns early when offline and builds a new tracker each
     * time.
     */
    public void updateGeoLocation() {
        getLocation();
    }
}
