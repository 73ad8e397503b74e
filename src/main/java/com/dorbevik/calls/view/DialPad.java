/*
 * Collects a phone number, normalizes it with the picked country code, and lets the user place
 * either an app-to-app call or a call to a phone line through the Sinch service exposed by
 * SinchBase. The Call button runs validateNumber, which stores the result in finalNumberToCall and
 * opens the route dialog; each dialog button reads that field. Both call paths insert a row into a
 * local SQLite call log and pass its row id, together with the Sinch call id, to
 * CallScreenActivity. The phone-line path is gated by the balance held in App and may first start
 * the Sinch client and wait before dialing.
 */
package com.dorbevik.calls.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hbb20.CountryCodePicker;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;
import com.dorbevik.calls.CallScreenActivity;
import com.dorbevik.calls.MainActivity;
import com.dorbevik.calls.R;
import com.dorbevik.calls.SinchBase;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialPad extends SinchBase {
    EditText etNumber;
    Button btnCall;
    CountryCodePicker cc;
    /**
     * Set by validateNumber once a number passes its length check; the route dialog buttons read
     * it, so it holds the last number that passed.
     */
    String finalNumberToCall = "";
    /**
     * PREFIX and POSTFIX are wrapped around the digits of the number, without its plus sign, to
     * form the Sinch user id that now_Call dials.
     */
    private static final String PREFIX = "IX8Y_";
    private static final String POSTFIX = "_YXI8";
    public ProgressDialog pDialog;
    ProgressBar pb;
    /**
     * Row id of the call_log entry for the call being placed, as returned by InsertRecord and sent
     * to CallScreenActivity.
     */
    public Long call_logs_id;
    public Long call__id;
    TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_pad);
        tvBalance = findViewById(R.id.tvBalance);
        // Balance is read from App once, when the activity is created.
        tvBalance.setText("Remaining Minutes: "+App.getInstance().getBalance());
        pb = findViewById(R.id.pbDialPad);
        etNumber = findViewById(R.id.etNumber);
        btnCall = findViewById(R.id.btnCall);
        cc = findViewById(R.id.ccDialpad);
        // Preselects a country, so the code used by validateNumber has a default before the user
        // picks one.
        cc.setAutoDetectedCountry(true);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateNumber();
            }
        });
    }

    /**
     * Accepts 9 to 11 characters after trimming, then forms an international number. A
     * 10-character entry gets a leading 0, and one leading 0 is then removed, so with +44 selected
     * "7123456789" becomes "07123456789" and then "+447123456789", and "07123456789" also becomes
     * "+447123456789". Length is the only check made here on the entered characters.
     */
    private void validateNumber() {
        String num = etNumber.getText().toString().trim();
        String numm = num;
        if (!num.equals(null) && !num.equals("") && num.length() >= 9 && num.length() <= 11) {
            if (num.length() == 10) {
                numm = "0" + num;
            }
            etNumber.setError(null);
            // Drop the leading trunk zero before adding the country code
            finalNumberToCall = cc.getSelectedCountryCodeWithPlus() + numm.replaceFirst("^0", "").trim();
            Log.e("::::::", "+++++++++++++++++++++++++++++++++++++++");
            Log.e("FINALNUMBER", finalNumberToCall);
            Log.e("::::::", "+++++++++++++++++++++++++++++++++++++++");
            // Nothing is dialed here; the route is chosen in the dialog.
            showAvailableOptions();
        } else {
            Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
            etNumber.setError("Enter a valid Number");
        }
    }

    /**
     * Two routes. "Dorbevik User" calls another app user with no balance check. "Call Phone Line"
     * dials only when the balance is above zero.
     */
    private void showAvailableOptions() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Make A Call")
                .setMessage("\nHow do you want to connect?")
                .setPositiveButton("Dorbevik User", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        now_Call(finalNumberToCall);
                    }
                }).setNegativeButton("Call Phone Line", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Balance is checked when the button is pressed, not when the dialog was
                        // opened.
                        if (App.getInstance().getBalance() > 0) {
                            localAudioCall(finalNumberToCall);
                        } else
                        {
                            new AlertDialog.Builder(DialPad.this)
                                    .setTitle("Insufficient Balance")
                                    .setMessage("Sorry, your airtime is not enough to make this call, please refill")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // With no balance the user is sent to MainActivity
                                            // with from=contacts, and finish() removes this screen
                                            // from the back stack.
                                            startActivity(new Intent(DialPad.this, MainActivity.class)
                                                    .putExtra("from","contacts"));
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }).setCancelable(true);
        builder.show();
    }

    public void now_Call(String number_to_call) {
        // For example "+447123456789" becomes PREFIX + "447123456789" + POSTFIX.
        String userIDToCall = PREFIX + number_to_call.replace("+", "") + POSTFIX;
        userIDToCall = userIDToCall.trim();
        Log.e("CallingTo:", number_to_call);

        if (userIDToCall.isEmpty()) {
            Toast.makeText(this, "Please enter a user to call", Toast.LENGTH_LONG).show();
            return;
        }

        // A missing service interface and a failed callUser both give a null call and end in the
        // same toast.
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().callUser(userIDToCall);
        if (call == null) {
            // Service failed for some reason, show a Toast and abort
            Toast.makeText(this, "Service is not started. Try to stop the service and start it again " +
                    "before placing a call.", Toast.LENGTH_LONG).show();
            return;
        }
        String callId = call.getCallId();

        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", callId);
        callScreen.putExtra("video_call", "0");
        // charge_karo is "no" on this app-to-app path and "yes" on the phone-line path, passed as
        // a string.
        callScreen.putExtra("charge_karo", "no");
        callScreen.putExtra("iamstarting", 1);
        // Logged with status 2, audio 1, video 0, app 1, local 0 and duration 0; the phone-line
        // path differs only in app 0 and local 1, which is how the two routes are told apart in
        // call_log.
        call_logs_id=InsertRecord(number_to_call,number_to_call,2,1,0,1,0,0);
        callScreen.putExtra("call_logs_id",call_logs_id);
        callScreen.putExtra("from", "outgoing");
        // Both call paths open the call screen with request code 1.
        startActivityForResult(callScreen, 1);
    }

    public void localAudioCall(String userName) {
        try {
            // Only a present but stopped service is started here; a null interface falls through
            // to callAfterServiceStarted, which then shows its service toast.
            if (getSinchServiceInterface() != null && getSinchServiceInterface().isStarted() == false) {
                getSinchServiceInterface().startClient(App.getInstance().getUsernameSinch());
                //=====SHOW LOADING=====//
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Starting Service...");
                pDialog.show();
                //====SET DELAY TIMER TO CREATE BAR EFFECT UNTIL IT FULLY STARTED=====//
                CountDownTimer ctr = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        ///======HIDE PROGRESS DIALOG======///
                        pDialog.dismiss();
                        if (getSinchServiceInterface() != null && getSinchServiceInterface().isStarted()) {
                            callAfterServiceStarted(userName);
                        } else {
                            Toast.makeText(DialPad.this, "Please try again, in few seconds", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.start();
            } else
            {
                callAfterServiceStarted(userName);
            }
        } catch (MissingPermissionException e) {
            // The SDK names the missing permission; it is requested with code 0, and nothing in
            // this method retries the call after it is granted.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
    }


    /**
     * Dials the number itself as a phone-line call through callPhoneNumber, unlike now_Call, which
     * dials a wrapped app user id. No video_call extra is set on this path.
     */
    public void callAfterServiceStarted(String phoneNumber) {
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().callPhoneNumber(phoneNumber);
        if (call == null) {
            // Service failed for some reason, show a Toast and abort
            Toast.makeText(this, "Service is not started. Try stopping the service and starting it again before " +
                    "placing a call.", Toast.LENGTH_LONG).show();
            return;
        }
        String callId = call.getCallId();
        Intent callScreen = new Intent(this, CallScreenActivity.class);
        // The row is written before the call screen opens, so it exists even if the call never
        // connects.
        call_logs_id=InsertRecord(phoneNumber,phoneNumber,2,1,0,0,1,0);
        callScreen.putExtra("CALL_ID",callId);
        callScreen.putExtra("charge_karo", "yes");
        callScreen.putExtra("call_logs_id",call_logs_id);
        callScreen.putExtra("iamstarting", 1);
        callScreen.putExtra("from", "outgoing");
        startActivityForResult(callScreen, 1);
    }

    public Long InsertRecord(String name, String number, int status, int audio, int video,int app, int local,int duration) {
        // Opened for each insert and closed right after, so no handle is kept between calls.
        SQLiteDatabase db=openOrCreateDatabase("my_logs.db", MODE_PRIVATE, null);
        // Creating table
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");

        // Inserting a record to the call_log table
        ContentValues values = new ContentValues();
        // time is not put, so the column default stamps the row with the local date and time of
        // the insert.
        values.put("name",name);
        values.put("number",number);
        values.put("status", status);
        values.put("audio", audio);
        values.put("video", video);
        values.put("app", app);
        values.put("local", local);
        values.put("duration", duration);
        // SQLiteDatabase.insert returns the new call_id, or -1 if the insert failed; the long is
        // boxed to Long for the intent extra.
        Long id = db.insert("call_log",null,values);
        db.close();
        return id;
    }


    private void sendRequestToServer() {
        String url = Constants.API_DOMAIN + "api/v2/method/account.check_avalable.inc.php";
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        pb.setVisibility(View.GONE);
                        try {
                            String statuscode = response.getString("account_exists");
                            if (statuscode.equals("1")) {
                                now_Call(finalNumberToCall);
                            } else {
                                new AlertDialog.Builder(DialPad.this)
                                        .setTitle("Unregistered Number")
                                        .setIcon(R.drawable.ic_warning_black_24dp)
                                        .setMessage("\nSorry, Number is not registered on Dorbevik\n")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton("Invite", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        App.invite(DialPad.this);
                                    }
                                }).setCancelable(false).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> {
            pDialog.hide();
            pb.setVisibility(View.GONE);
            Toast.makeText(DialPad.this, "Server:"+error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.e("Numbersend",finalNumberToCall);
                params.put("phone", finalNumberToCall);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjReq);
    }
}
