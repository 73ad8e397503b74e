/*
 * Shows one phone contact, passed in by name and number, and lets the user message it, call it
 * through the app, call its phone line, or video-call it. Messaging first asks the server whether
 * the number has an account, then fetches that account and opens ChatActivity with its details.
 * App and video calls put the number into international form with formatTONumber and wrap it in a
 * fixed prefix and suffix to make the Sinch user id. They then place the call through the service
 * interface, log it in a local SQLite table and open CallScreenActivity with the new row id.
 * Phone-line calls need a positive balance and may first wait for the Sinch client to start, while
 * the server-request steps create, reuse and dismiss the shared pDialog in turn.
 */
package com.dorbevik.calls;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.model.Profile;
import com.dorbevik.calls.util.CustomRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getSinchServiceInterface and the onServiceConnected callback overridden below come from
 * SinchBase, and every call path here relies on them.
 */
public class ContactDetails extends SinchBase implements View.OnClickListener {

    ImageView img_msg,img_ContactPic,img_audio,img_video;
    TextView tv_Name,tv_Number;
    boolean RESULT=false;
    private ProgressDialog pDialog;
    String image_URL = null;
    /**
     * Request code for the chat screen; onActivityResult only passes results on to the superclass.
     */
    private final static int PROFILE_CHAT = 7;
    ProgressBar pb;
    /**
     * Row id of the call_log row written for the most recent outgoing call, passed to
     * CallScreenActivity as call_logs_id.
     */
    public Long call_logs_id;
    private String ContactName;
    private String ContactNumber;
    public Long call__id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pb = new ProgressBar(this);
        // Starts the Sinch client before the layout is built; startSinchClient binds to the
        // service only long enough to do this.
        startSinchClient();
        pb.setVisibility(View.GONE);

        setContentView(R.layout.activity_contact_details);
        // A toolbar setup failure is only logged, so the screen still opens, just without the up
        // arrow.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_contact);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }catch (Exception e){
            Log.e("Toolbar:",e.getMessage());
        }
        tv_Name = findViewById(R.id.tv_ConNam);
        tv_Number = findViewById(R.id.tv_ConNum);
        img_msg = findViewById(R.id.iv_msg);
        img_audio= findViewById(R.id.iv_audio);
        img_video=findViewById(R.id.iv_video);
        img_ContactPic = findViewById(R.id.iv_contactPic);

        if (getIntent() != null) {
            ContactName = getIntent().getStringExtra("name");
            ContactNumber = getIntent().getStringExtra("number");
            // Whitespace is stripped so "79111 23456" becomes "7911123456" before the length
            // checks in formatTONumber and make_username.
            ContactNumber=ContactNumber.replaceAll("\\s+","");
        }
        tv_Name.setText(ContactName);
        tv_Number.setText(ContactNumber);

        img_msg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msg();
                                }
                            });
        img_audio.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                audio();
            }
        });

        img_video.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                video();
            }
        });

        if(image_URL!=null){
            BitmapFactory.Options bmOptions;
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            Bitmap bm = LoadImage(image_URL, bmOptions);
            img_ContactPic.setImageBitmap(bm);
        }

        // profile carries only the signed-in account id; msg_karo_ab reads its blacklist flag
        // before opening a chat.
        profile = new Profile();
        profile_id = App.getInstance().getId();
        profile.setId(profile_id);
        }
    /**
     * Decodes a bitmap from the stream OpenHttpConnection returns; an IOException while opening or
     * closing leaves the result null.
     */
    private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = OpenHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e1) {
        }
        return bitmap;
    }

    /**
     * Returns the response body only for HTTP 200. Any other status, or any exception after the
     * connection object exists (including a non-HTTP URL failing the cast), gives null. Only a
     * malformed URL or a failing openConnection throws to the caller.
     */
    private InputStream OpenHttpConnection(String strURL) throws IOException {
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();

        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (Exception ex) {
        }

        return inputStream;
    }

        /**
         * Clicks are handled by the listeners set on each icon in onCreate, so this class-level
         * handler does nothing.
         */
        @Override
        public void onClick (View view){
        }

    /**
     * Shows the progress dialog, then checks the number on the server with only the message flag
     * set.
     */
    public void msg(){
        pDialog= new ProgressDialog(this);
        pDialog.setMessage("Fetching Details...");
        pDialog.show();
        sendRequestToServer(true,false,false);
    }

    /**
     * The three flags pick what happens when the server reports an account: msg wins over aud, and
     * aud wins over vid. Both the response and the error handler dismiss pDialog, so it must be
     * created before this is called.
     */
    private void sendRequestToServer(final boolean msg, final boolean aud, final boolean vid) {
        final CustomRequest loginReq = new CustomRequest(
                Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.check_avalable.inc.php", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                pb.setVisibility(View.GONE);
                try {
                    // account_exists is compared as the string "1"; any other value shows the
                    // unregistered dialog, which also offers to send an invite.
                    if(response.getString("account_exists").equals("1")) {
                        if(msg) moveToMessageActivity();
                        else if (aud){
                            make_username();
                        }
                        else if (vid){
                            make_video_call();
                        }
                    } else{
                        new android.app.AlertDialog.Builder(ContactDetails.this)
                                .setTitle("Unregistered Number")
                                .setIcon(R.drawable.ic_warning_black_24dp)
                                .setMessage("\nSorry, Number is not registered on Dorbevik\n")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Invite", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        App.invite(ContactDetails.this);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                } catch (JSONException e) {
                    // A response without account_exists lands here, and its message is shown as a
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(ContactDetails.this, "Server:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                pb.setVisibility(View.GONE);
                Toast.makeText(ContactDetails.this, "Server:" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.e("Numbersend",formatTONumber(ContactNumber));
                // The phone is sent in the form formatTONumber produces, which is an empty string
                // when the length is out of range.
                params.put("phone", formatTONumber(ContactNumber));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(loginReq);
    }

    public void moveToMessageActivity() {
        profile_lay_k_msg_karo();
    }

    /**
     * Fetches the account for ContactNumber and passes it to msg_karo_ab. showpDialog shows again
     * the same pDialog that sendRequestToServer has just dismissed; if pDialog were null, nothing
     * would be shown.
     */
    public void profile_lay_k_msg_karo(){

        showpDialog();

        CustomRequest jsObjrequest = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.get_by_number.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server signals failure through the boolean error field. A
                            // JSONException is only printed, while finally still hides the dialog.
                            boolean error = response.getBoolean("error");
                            if (!error) {
                                msg_karo_ab(response);
                            }
                            else {
                                Toast.makeText(
                                        ContactDetails.this,
                                        "Something went wrong",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContactDetails.this,
                        "Error loading data, please try again",
                        Toast.LENGTH_LONG).show();
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to look up the account by phone number

                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "YOUR_CLIENT_ID");
                // The signed-in account id and access token from App are sent with the number
                // being looked up.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("phone", formatTONumber(ContactNumber));
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsObjrequest);
    }

    /**
     * Copies the fetched account's id, names, push registration ids, photo, state and verify
     * fields into ChatActivity extras. Any missing key throws a JSONException, which is caught and
     * shown as an "Error:" toast, so no chat is opened with partial data.
     */
    public void msg_karo_ab(JSONObject response) {
        if (!profile.isInBlackList()) {
            try{
                Long chat_id = response.getLong("id");
                String fullname = response.getString("fullname");
                String gcm_regId = response.getString("gcm_regid");
                String ios_regId = response.getString("ios_fcm_regid");
                String username = response.getString("username");
                String imgURL = response.getString("normalPhotoUrl");
                int state = response.getInt("state");
                int verify = response.getInt("verify");

                // Launch User chat activity
                Intent intent = new Intent(this, ChatActivity.class);
                // chatId 0 is passed, so ChatActivity has to work from profileId and the contact
                // fields.
                intent.putExtra("chatId", 0);
                intent.putExtra("profileId", chat_id);
                intent.putExtra("withProfile", fullname);
                intent.putExtra("with_android_fcm_regId", gcm_regId);
                intent.putExtra("with_ios_fcm_regId", ios_regId);
                intent.putExtra("with_user_username", username);
                intent.putExtra("with_user_fullname", fullname);
                intent.putExtra("with_user_photo_url", imgURL);
                intent.putExtra("with_user_state", state);
                intent.putExtra("with_user_verified", verify);
                intent.putExtra("name",ContactName);
                intent.putExtra("number",ContactNumber);

                // Started for result with PROFILE_CHAT, which is 7.
                startActivityForResult(intent, PROFILE_CHAT);
            }
            catch (Exception ex){
                Toast.makeText(ContactDetails.this,
                        "Error: " + ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(ContactDetails.this, getString(R.string.error_action),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offers two routes: an app-to-app call through make_username, or a phone-line call through
     * localAudioCall, which is allowed only with a balance above zero.
     */
    public void audio() {
        new AlertDialog.Builder(this)
                .setTitle("Make A Call")
                .setMessage("How do you want to connect?")
                .setPositiveButton("Dorbevik User", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        make_username();
                    }
                }).setNegativeButton("Call Phone Line", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A balance of exactly 0 counts as insufficient; the dialog then sends the user to
                // MainActivity with from=Airtime and closes this screen.
                if (App.getInstance().getBalance() > 0) {
                    localAudioCall();
                } else {
                    new AlertDialog.Builder(ContactDetails.this)
                            .setTitle("Insufficient Balance")
                            .setMessage("Sorry, your airtime is not enough to make this call, please refill")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(ContactDetails.this, MainActivity.class).putExtra("from","Airtime"));
                                    finish();
                                }
                            }).show();
                }
            }
        })
                .setCancelable(true)
                .show();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void video() {
        make_video_call();

    }

    /**
     * Places a phone-line call. If the service interface exists but its client is not started, it
     * starts the client and waits three seconds before trying. Otherwise it calls at once and
     * leaves a null interface to callAfterServiceStarted.
     */
    public void localAudioCall() {

        Log.e("PARAMETER",ContactNumber);
        // formatTONumber returns an empty string for out-of-range lengths after showing its own
        // toast, so the check below ends the attempt without another message.
        final String userName = formatTONumber(ContactNumber.replaceAll("\\s+",""));
        Log.e("++++++++++++++++++++","+++++++++++++++++");
        Log.e("NUMBER",userName);
        if (userName.isEmpty()) {
            return;
        }
        try {
            if (getSinchServiceInterface() != null && !getSinchServiceInterface().isStarted()) {
                getSinchServiceInterface().startClient(App.getInstance().getUsernameSinch());
                pDialog= new ProgressDialog(this);
                pDialog.setMessage("Starting Service...");
                pDialog.show();
                // Give the client a few seconds to start before placing the call
                CountDownTimer count = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long arg0) {
                    }

                    @Override
                    public void onFinish() {
                        pDialog.dismiss();
                        // After 3000 ms the client state is checked once; if the client is still
                        // not running, the user is asked to retry and no call is placed.
                        if (getSinchServiceInterface() != null && getSinchServiceInterface().isStarted()) {
                            callAfterServiceStarted(userName);
                        } else {
                            Toast.makeText(ContactDetails.this, "Please try again, in few seconds", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                count.start();
            } else {
                callAfterServiceStarted(userName);
            }
        } catch (MissingPermissionException e) {
            // Sinch reports a missing permission through this exception; the permission is
            // requested with code 0 and the call is not retried here.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
    }

    /**
     * Calls the phone number through Sinch, logs it and opens the call screen. Only this path sets
     * charge_karo to yes; the app-to-app and video paths pass no.
     */
    public void callAfterServiceStarted(String userName) {
        if(userName == null){
            Toast.makeText(ContactDetails.this,"Null User Name found" +userName, Toast.LENGTH_SHORT).show();
            return;
        }
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().callPhoneNumber(userName);
        if (call == null) {
            Toast.makeText(ContactDetails.this, "Service is not started. Try stopping the service and starting it again before placing a call.", Toast.LENGTH_LONG).show();
            return;
        }
        String callId = call.getCallId();
        Intent callScreen = new Intent(this, CallScreenActivity.class);
        // The arguments after the number are status 2, audio 1, video 0, app 0, local 1 and
        // duration 0.
        call_logs_id= InsertRecord(ContactName,ContactNumber,2,1,0,0,1,0);
        callScreen.putExtra("CALL_ID", callId);
        callScreen.putExtra("charge_karo","yes");
        callScreen.putExtra("call_logs_id",call_logs_id);
        callScreen.putExtra("iamstarting",1);
        callScreen.putExtra("from","outgoing");
        startActivityForResult(callScreen, 1);
    }

    /**
     * Normalises a number by its length. With a stored area code of +44: "07911123456" (11) and
     * "7911123456" (10) both become "+447911123456", and "447911123456" (12) gains a leading + to
     * become "+447911123456". A string of 12 to 14 characters that already contains + is returned
     * unchanged. Fewer than 10 or more than 14 characters shows a toast and returns an empty
     * string.
     */
    private String formatTONumber(String number) {

        if (number.length() < 10) {
            Toast.makeText(this, "InComplete Phone Number", Toast.LENGTH_SHORT).show();
        } else if (number.length() == 11) {
            // Replace the leading digit with the area code
            String ISD = SharedPrefHelper.getAreaCode(this);
            // The leading digit of an 11-character local number is replaced by the area code; one
            // starting with "+" already has its country code.
            ISD = number.startsWith("+") ? number : ISD + number.substring(1);
            return ISD;
        } else if (number.length() == 10) {
            // Prefix the area code
            String ISD = SharedPrefHelper.getAreaCode(this);
            // Any + inside a 10-character string is removed before the area code is put in front.
            ISD = ISD + number.replace("+", "");
            return ISD;
        } else if (number.length() <= 14 && number.length() > 11) {
            // Number already carries a country code; make sure it starts with "+"
            if (number.contains("+")) {
                return number;
            } else {
                number = "+" + number;
                return number;
            }
        }
        else {
            Toast.makeText(this, "Your Number is not valid, Please check", Toast.LENGTH_LONG).show();
        }

        return "";
    }
    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(String message){
        runOnUiThread(() -> Toast.makeText(ContactDetails.this, message, Toast.LENGTH_LONG).show());
    }
    /**
     * Builds the app user id for an audio call. Only numbers of 11 to 14 characters after
     * whitespace removal go on; 10 characters or fewer show Invalid Number Format and stop.
     */
    public void make_username(){
        String tokUser;
        String lastten="";
        String yo_number = ContactNumber.replaceAll("\\s+","");
        // Keeps the last ten characters: for "+447911123456", the reversed copy is "6543211197",
        // and reading it back gives "7911123456".
        if(yo_number.length()>10 && yo_number.length()<=14 ){
            char[] last = yo_number.toCharArray();
            int cnt=0;
            // collect the last ten characters in reverse, then reverse them back
            char ch[]=new char[10];
            for(int i=last.length-1;i>=0;i--) {
                if(cnt<10) {
                    ch[cnt]=last[i];
                }
                cnt=cnt+1;
            }
            for(int i=ch.length-1;i>=0;i--) {
                lastten=lastten+String.valueOf(ch[i]);
            }
        }else if(yo_number.length()==11){
            lastten= yo_number.replace("0","");
        }else{
            Toast.makeText(ContactDetails.this,"Invalid Number Format",Toast.LENGTH_SHORT).show();
            return;
        }
        tokUser=lastten.replace("+","");
        Log.e("aha_thek_Wa",formatTONumber(ContactNumber));
        // The id wraps the normalised number without its +, so "+447911123456" gives
        // "IX8Y_447911123456_YXI8".
        String sip_username="IX8Y_"+formatTONumber(ContactNumber).replace("+","")+"_YXI8";
        String suresh = "IX8Y_"+ SharedPrefHelper.getAreaCode(this).substring(1)+tokUser+"_YXI8";
        now_Call(sip_username);

    }

    /**
     * Calls the given Sinch user id as an audio call, logs it as an app call and opens
     * CallScreenActivity with video_call set to "0".
     */
    public void now_Call(String sip){
        Log.e("CallingTo:",sip);
        String userName=sip.replace("IX8Y_","").replace("_YXI8","");
        // Check if a user id was given
        if (sip.isEmpty()) {
            Toast.makeText(this, "Please enter a user to call", Toast.LENGTH_LONG).show();
            return;
        }
        // Initiate a call to the given user id
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().callUser(sip);
        if (call == null) {
            // Service failed for some reason, show a Toast and abort
            Toast.makeText(this, "Service is not started. Try to stop the service and start it again before " +
                    "placing a call.", Toast.LENGTH_LONG).show();
            return;
        }
        String callId = call.getCallId();
        // Open the CallScreen Activity and pass the callId along
        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", callId);
        callScreen.putExtra("video_call", "0");
        callScreen.putExtra("charge_karo", "no");
        callScreen.putExtra("iamstarting",1);
        // Logged with audio 1 and app 1, while the phone-line call sets local instead of app.
        call_logs_id= InsertRecord(ContactName,ContactNumber,2,1,0,1,0,0);
        callScreen.putExtra("call_logs_id",call_logs_id);
        callScreen.putExtra("from","outgoing");
        startActivityForResult(callScreen, 1);
    }

    /**
     * Opens or creates my_logs.db, creates call_log if it does not exist, inserts one row and
     * closes the database. The time column is filled by its default with local time. Returns the
     * new row id, or -1 when SQLiteDatabase.insert fails. The database is opened afresh on each
     * call, so the three call paths share no open handle.
     */
    public Long InsertRecord(String contact_name,String contact_number,int status,int audio ,int video,int app,int local,int duration){
        SQLiteDatabase mydatabase = openOrCreateDatabase("my_logs.db",MODE_PRIVATE,null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");
        ContentValues values=new ContentValues();
        values.put("name", contact_name);
        values.put("number", contact_number);
        values.put("status", status);
        values.put("audio", audio);
        values.put("video", video);
        values.put("app", app);
        values.put("local", local);
        values.put("duration", duration);



        Long id=mydatabase.insert("call_log", null, values);
        mydatabase.close();
        return id;

    }


    /**
     * Forwards to SinchBase unchanged.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName,iBinder);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void make_video_call(){
        try {
            String userName = "IX8Y_";
            String tokUser;
            tokUser = formatTONumber(ContactNumber).substring(1);
            String tos_uName = userName + tokUser + "_"+"YXI8";
            Log.e("Tosuserrr",tos_uName);
            Call call = getSinchServiceInterface().callUserVideo(tos_uName);

            if (call == null) {
                // Service failed for some reason, show a Toast and abort
                Toast.makeText(this, "Service is not started. Try stopping the service and starting it again before " +
                        "placing a call.", Toast.LENGTH_LONG).show();
                return;
            }
            String callId = call.getCallId();
            // Open the CallScreen Activity and pass the callId along
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra("video_call", 1);
            callScreen.putExtra("charge_karo", "no");
            callScreen.putExtra("setting_id", "IX8Y_" + formatTONumber(ContactNumber) + "_YXI8");
            callScreen.putExtra("full_oppo_name", "");
            callScreen.putExtra("from","outgoing");
            // Logged with video 1 and app 1.
            call_logs_id= InsertRecord(ContactName,ContactNumber,2,0,1,1,0,0);
            callScreen.putExtra("call_logs_id",call_logs_id);
            startActivityForResult(callScreen, 1);
        }catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            Snackbar.make(Objects.requireNonNull(findViewById(android.R.id.content)),
                    "Please Try again in a While", Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Results from the chat and call screens get no handling here beyond the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a warning dialog with a single OK button that only closes it.
     */
    public void customDialog(String title,String message){
        android.support.v7.app.AlertDialog.Builder adb= new android.support.v7.app.AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_warning_black_24dpu);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Sets pDialog up as a non-cancellable loading dialog; showpDialog and hidepDialog act on
     * whatever dialog pDialog holds at the time.
     */
    protected void initpDialog() {
        pDialog = new ProgressDialog(ContactDetails.this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    /**
     * The checks avoid a null dialog and a second show of a dialog that is already visible.
     */
    protected void showpDialog() {
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The toolbar up arrow acts as Back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    Profile profile;
    public long profile_id;
    /**
     * Binds to SinchService just long enough to get its interface, unbinding inside the callback
     * before starting the client under App's Sinch username.
     */
    private void startSinchClient() {
        // The service connects after onCreate, so this screen's own connection starts the client.
        bindService(new Intent(this, SinchService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                unbindService(this);
                try {
                    ((SinchService.SinchServiceInterface) iBinder).startClient(App.getInstance().getUsernameSinch());
                } catch (MissingPermissionException e) {
                    // Missing permissions are requested with code 0, and the client is not started
                    // in that case.
                    ActivityCompat.requestPermissions(ContactDetails.this, new String[]{e.getRequiredPermission()}, 0);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, BIND_AUTO_CREATE);
    }
}
