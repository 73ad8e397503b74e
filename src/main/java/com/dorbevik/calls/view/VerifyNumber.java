/*
 * Signs a user in by phone number. The user picks a country and types a number, which is checked,
 * reformatted and sent to Firebase phone auth. The callbacks set up in onCreate store the
 * verification id and switch the screen to code entry. The typed code becomes a credential for
 * Firebase sign-in, and on success the number is posted to the app server. The server's account
 * state and new-account flag decide whether the user goes to StartServices or SignupActivity, or
 * is logged out. VERIFIED_NUMBER, verificationId and codesent carry state between these steps, and
 * one modal progress dialog covers each network wait.
 */
package com.dorbevik.calls.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.karan.churi.PermissionManager.PermissionManager;
import com.dorbevik.calls.AppActivity;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.R;
import com.dorbevik.calls.SignupActivity;
import com.dorbevik.calls.StartServices;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number form (enter_phone_) and the code form (enter_code_) are swapped by the onCodeSent
 * callback, so the flow here runs one way only: send, then verify.
 */
public class VerifyNumber extends AppCompatActivity {

    CountryCodePicker ccp;
    /**
     * Full number with country code, set by send_sms just before Firebase is called; the server
     * request, the Sinch username and logout all read it later.
     */
    String VERIFIED_NUMBER;
    FirebaseAuth auth;
    FirebaseAuthException authException;
    /**
     * Filled only by onCodeSent, so it stays null until Firebase confirms that an SMS has gone
     * out.
     */
    String verificationId;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mcallbacks;
    Button bt;
    Button verify_btn;
    Button button_resend;
    EditText et;
    Button send_btn;
    ProgressBar pb;
    public RelativeLayout enter_code_;
    public RelativeLayout enter_phone_;
    /**
     * Guards the verify button: until onCodeSent sets it, pressing verify only shows a toast and
     * no credential is built.
     */
    Boolean codesent = false;

    String coming_from;
    public String came_for;
    String current_user;
    PermissionManager permissionManager;

    /**
     * Number_Prefix and Number_Postfix wrap the digits of the verified number to form the username
     * passed to setUsernameSinch.
     */
    String Number_Prefix = "IX8Y_";
    String Number_Postfix = "_YXI8";


    private static final String MSG_FOR_PERMISSIONS = "We are asking you for permissions that are " +
            "compulsory to run application smoothly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_num);

        ccp = findViewById(R.id.cc);
        // Lets the picker preselect a country, so ccp.getSelectedCountryCodeWithPlus returns a
        // code even if the user never opens it.
        ccp.setAutoDetectedCountry(true);
        send_btn = findViewById(R.id.button_send);
        verify_btn = findViewById(R.id.button_Verify);
        pb = findViewById(R.id.progressBar_VerifyNumber);
        enter_code_ = findViewById(R.id.enter_cccc);
        enter_phone_ = findViewById(R.id.enter_nnnn);
        button_resend = findViewById(R.id.button_resend);
        // The progress dialog must exist before any click or callback calls showpDialog or
        // hidepDialog, which use pDialog with no null check.
        initpDialog();


        // Resend runs the same send_sms as the first send, so it validates the number field again
        // and requests a new code with the same callbacks.
        button_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_sms(v);
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_sms(v);
            }
        });

        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before Verify runs, so every branch from here on, including
                // the empty-code branch, has to hide it again.
                if (codesent) {
                    loading = true;
                    showpDialog();
                    Verify(v);

                } else {
                    Toast.makeText(getApplicationContext(), "Kindly enter your number first", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Marks the phone as not verified each time this screen is created; it is set to true only
        // after a successful server check.
        SharedPrefHelper.saveVPState(this, false);

        came_for = getIntent().getStringExtra("coming_for");
        // A missing or empty coming_for extra triggers logout. Logout only sends a request when
        // the device is connected and an account id is stored, so otherwise the screen simply
        // stays open.
        if (came_for == null || came_for.isEmpty()) {
            logout();
        }

        auth = FirebaseAuth.getInstance();
        // Firebase reports through these callbacks. onVerificationCompleted is left empty, so
        // sign-in here always goes through the typed code and the verify button.
        mcallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // A failure ends the wait by hiding the dialog, but leaves the number form visible
                // so the user can try again.
                Toast.makeText(getApplicationContext(), "Failed in number Verification " + e, Toast.LENGTH_LONG).show();
                loading = false;
                hidepDialog();
            }

            @Override
            public void onCodeSent(String verificationid, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(verificationid, forceResendingToken);

                // Kept for VerifyPhoneNumber, which pairs it with the typed code to build the
                // credential.
                verificationId = verificationid;

                loading = false;
                hidepDialog();
                enter_phone_.setVisibility(View.GONE);
                // Resend stays disabled until the 59-second timer started below finishes.
                button_resend.setEnabled(false);
                enter_code_.setVisibility(View.VISIBLE);
                startTimer();
                Toast.makeText(getApplicationContext(), "Code has been sent to your number", Toast.LENGTH_SHORT).show();
                codesent = true;
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                super.onCodeAutoRetrievalTimeOut(s);
            }
        };

        // Both overrides keep the library's default handling by calling super, then add a toast
        // that tells the user the permissions are required.
        permissionManager = new PermissionManager() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void ifCancelledAndCanRequest(Activity activity) {
                super.ifCancelledAndCanRequest(VerifyNumber.this);
                Toast.makeText(VerifyNumber.this, "Permissions are compulsory, otherwise app might crash", Toast.LENGTH_SHORT).show();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void ifCancelledAndCannotRequest(Activity activity) {
                super.ifCancelledAndCannotRequest(activity);
                Toast.makeText(getApplicationContext(), "This will cause error in the Application", Toast.LENGTH_LONG).show();
            }
        };
        // Asking happens only after the user taps Ok in this dialog, and
        // checkAndRequestPermissions is never called directly from onCreate.
        showAlertMessageForPermissions();
    }

    private void startTimer() {
        // Ticks every second for 59 seconds and shows the seconds left on the resend button;
        // onFinish enables the button again and restores its normal label.
        new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button_resend.setText("Resend Code in : " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                button_resend.setEnabled(true);
                button_resend.setText(R.string.didn_t_receive_yet_resend);
            }
        }.start();
    }

    private void showAlertMessageForPermissions() {
        new AlertDialog.Builder(this).setMessage(MSG_FOR_PERMISSIONS).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes through permissionManager, so the two overrides above
                        // handle any permissions the user refuses.
                        permissionManager.checkAndRequestPermissions(VerifyNumber.this);
                        dialog.dismiss();
                    }
                }).
                show();
    }

    public void send_sms(View view) {

        loading = true;
        showpDialog();

        String code = ccp.getSelectedCountryCodeWithPlus();
        et = findViewById(R.id.editText_Number);
        String phone = et.getText().toString();

        // Empty input, or input shorter than 9 or longer than 11 characters, ends here with an
        // error on the field and the dialog hidden. Firebase is not called.
        if (TextUtils.isEmpty(phone)) {
            et.setError("Please Enter your number");
            loading = false;
            hidepDialog();

        } else if (phone.length() < 9 || phone.length() > 11) {
            et.setError("Please enter valid number of length 9 - 11");
            loading = false;
            hidepDialog();

        } else {
            // Example with code +44: a 10-digit "7123456789" becomes "07123456789", then loses
            // that zero to give "+447123456789". An 11-digit "07123456789" gives the same result.
            // A 10-digit "0123456789" gets a zero added and loses only one, giving
            // "+440123456789".
            if (phone.length() == 10) {

                phone = "0" + phone;

            }
            // a leading zero is dropped and the country code put in front
            phone = code + phone.replaceFirst("^0", "");
            et.setError(null);
            // Stored before the Firebase call, so the value later posted to the server is exactly
            // the number the SMS was sent to.
            VERIFIED_NUMBER = phone;
            // The 60-second timeout is how long Firebase waits to read the code automatically. The
            // result comes back through mcallbacks on this activity.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, this, mcallbacks);

        }


    }


    public void Verify(View view) {

        // Uses the same et field as send_sms, now pointed at the code box instead of the number
        // box.
        et = findViewById(R.id.editText_Code);
        String code = et.getText().toString();

        if (TextUtils.isEmpty(code)) {
            et.setError("Please Enter your code");
            loading = false;
            hidepDialog();
            // On empty input only the dialog is hidden. verificationId and codesent are kept, so
            // the user can type the code and press verify again.
            verify_btn.setVisibility(View.VISIBLE);
        } else {
            et.setError(null);

            VerifyPhoneNumber(verificationId, code);
        }
    }


    public void VerifyPhoneNumber(String verificationId, String Code) {

        // verificationId comes from the last onCodeSent. After a resend, an older code will not
        // match the new id.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, Code);
        SignInWithPhone(credential);
    }

    public void SignInWithPhone(PhoneAuthCredential credential) {

        // Firebase sign-in runs first. The app server is asked about the account only after it
        // succeeds, and a wrong code ends with the Invalid Code toast.
        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    loading = true;
                    showpDialog();

                    // POSTs the verified number with getParams. The server reply holds an account
                    // array, the nwa_aya flag and the data that App.authorize reads.
                    final CustomRequest jsonobb = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.check_phone.inc.php", null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    int newAccount;
                                    String accountUsername = "";
                                    String accountFullname = "";
                                    String phone = "";
                                    Log.e("rrrr", response.toString());
                                    // These defaults stay in place if the account array is missing
                                    // or empty. balance stays "0" so the later parseInt still gets
                                    // a number.
                                    String balance = "0";

                                    try {
                                        JSONArray jsonArray = response.getJSONArray("account");

                                        // Every element overwrites the same variables, so when the
                                        // array holds several accounts, the last one decides.
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            balance = jsonObject.optString("balance").trim();
                                            accountUsername = jsonObject.optString("username").trim();
                                            accountFullname = jsonObject.optString("fullname").trim();
                                            // Plus signs are removed so the phone can be compared
                                            // directly with the username in the check below.
                                            phone = jsonObject.optString("phone").replace("+", "").trim();

                                            Log.e("++++++", "===============================");
                                            Log.i("username:", accountUsername);
                                            Log.i("fullname:", accountFullname);
                                            Log.i("phone", phone);
                                            Log.e("++++++", "===============================");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // A missing or non-integer nwa_aya jumps to the catch
                                        // block, which hides the dialog and returns before
                                        // authorize or any navigation.
                                        newAccount = response.getInt("nwa_aya");

                                        // username, fullname and phone all equal forces the sign-up path
                                        if (!accountUsername.equals("")
                                                && !accountFullname.equals("")
                                                && !phone.equals("")) {
                                            if (accountUsername.equals(accountFullname) && accountUsername.equals(phone)) {
                                                newAccount = 1;
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loading = false;
                                        hidepDialog();
                                        return;//in case any problem occurred
                                    }
                                    // authorize is given the whole response. When it returns
                                    // false, the activity logs out instead of reading the state.
                                    if (App.getInstance().authorize(response)) {
                                        // State 0 is the only path that saves the session and
                                        // leaves this screen. States 2 and 3 log out with a toast,
                                        // and any other state just hides the dialog.
                                        if (App.getInstance().getState() == 0) {

                                            // account is active

                                            if (newAccount == 1) {
                                                // A new account (flag 1) is saved as not yet asked
                                                // for a name. Any other value is saved as already
                                                // asked.
                                                SharedPrefHelper.saveAskedName(VerifyNumber.this, false);
                                            } else {
                                                SharedPrefHelper.saveAskedName(VerifyNumber.this, true);
                                            }

                                            // substring(1) drops the leading plus of the country
                                            // code. For example, "+447123456789" becomes
                                            // "447123456789" before it is wrapped with the prefix
                                            // and postfix.
                                            String numb = VERIFIED_NUMBER.substring(1);
                                            String username = Number_Prefix + numb + Number_Postfix;
                                            App.getInstance().setUsernameSinch(username);

                                            App.getInstance().updateGeoLocation();

                                            App.getInstance().saveData();

                                            // parseInt needs balance to hold only digits after
                                            // trimming. Anything else throws here, after the user
                                            // data has already been saved.
                                            App.getInstance().setBalance(Integer.parseInt(balance));

                                            SharedPrefHelper.saveVPState(VerifyNumber.this, true);
                                            // The area code is read from the picker again at this
                                            // point, so it matches the number only if the
                                            // selection has not changed since send_sms.
                                            SharedPrefHelper.saveAreaCode(getApplicationContext(), ccp.getSelectedCountryCodeWithPlus());
                                            App.getInstance().setVerify(1);

                                            Log.e("nwa_wa", String.valueOf(newAccount));

                                            // Flag 0 means an existing account: the login state is
                                            // saved and StartServices opens. Any other value saves
                                            // the user as logged out and opens SignupActivity.
                                            if (newAccount == 0) {
                                                SharedPrefHelper.saveLoginState(VerifyNumber.this, true);

                                                Intent intent = new Intent(VerifyNumber.this, StartServices.class);
                                                intent.putExtra("coming_from", "login");
                                                // Clearing the task removes this screen from the
                                                // back stack, and finish closes this instance as
                                                // well.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);

                                                VerifyNumber.this.finish();

                                            } else {
                                                SharedPrefHelper.saveLoginState(VerifyNumber.this, false);

                                                Intent intent = new Intent(VerifyNumber.this, SignupActivity.class);
                                                intent.putExtra("coming_from", "login");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);

                                                VerifyNumber.this.finish();
                                            }

                                        } else if (App.getInstance().getState() == 2) {
                                            // Blocked (2) and deactivated (3) accounts are logged
                                            // out through App and only shown a toast, so the user
                                            // stays on this screen.
                                            App.getInstance().logout();
                                            Toast.makeText(VerifyNumber.this, getText(R.string.msg_account_blocked), Toast.LENGTH_SHORT).show();

                                        } else if (App.getInstance().getState() == 3) {
                                            App.getInstance().logout();
                                            Toast.makeText(VerifyNumber.this, getText(R.string.msg_account_deactivated), Toast.LENGTH_SHORT).show();

                                        }
                                    } else {
                                        logout();
                                    }
                                    // Reached on every path after a successful parse, so the
                                    // dialog is hidden even after navigation or a state that
                                    // matches no branch.
                                    loading = false;
                                    hidepDialog();

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server errors only show a toast. Firebase sign-in has
                            // already succeeded at this point and is not undone here.
                            Toast.makeText(VerifyNumber.this, "Server:" + error, Toast.LENGTH_LONG).show();

                            loading = false;

                            hidepDialog();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<>();

                            // VERIFIED_NUMBER is read when Volley builds the request body, not
                            // when the request object is created.
                            params.put("phone", VERIFIED_NUMBER);
                            params.put("clientId", "41414");

                            return params;
                        }
                    };
                    // Each attempt waits up to 50 seconds. Because retry rethrows the error,
                    // Volley gives up after the first failure and calls onErrorResponse.
                    jsonobb.setRetryPolicy(new RetryPolicy() {
                        @Override
                        public int getCurrentTimeout() {
                            return 50000;
                        }

                        @Override
                        public int getCurrentRetryCount() {
                            return 50000;
                        }

                        @Override
                        public void retry(VolleyError error) throws VolleyError {
                            throw error;
                        }
                    });
                    // The request is queued on App's shared queue, and its reply comes back
                    // through the listeners above.
                    App.getInstance().addToRequestQueue(jsonobb);


                } else {

                    // A failed sign-in ends with a toast, and the code form stays open for another
                    // try.
                    loading = false;
                    hidepDialog();

                    Toast.makeText(getApplicationContext(), "Invalid Code, Try again", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Set to true whenever the dialog is shown and reset wherever it is hidden.
     */
    private Boolean loading = false;

    @Override
    protected void onResume() {
        super.onResume();

    }

    //Progress dialog
    private ProgressDialog pDialog;

    protected void initpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        // The dialog cannot be cancelled, so it closes only when a code path calls hidepDialog.
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        // The isShowing checks make show and hide safe to call twice, which matters because
        // several callbacks may hide the same dialog.
        if (!pDialog.isShowing()) pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    public void logout() {
        // Without a connection, or with no stored account id, logout does nothing: no request is
        // sent, and local data and navigation stay as they are.
        if (App.getInstance().isConnected()) {
            if (App.getInstance().getId() != 0) {
                loading = true;

                showpDialog();

                CustomRequest jsonLogout = new CustomRequest(Request.Method.POST,
                        Constants.API_DOMAIN + "api/v2/method/account.logOut.inc.php", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // The error flag is read but not acted on. Success and failure
                                    // alike continue in the finally block.
                                    response.getBoolean("error");

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                } finally {
                                    // The finally block always clears local account data, resets
                                    // the login and verification flags and restarts AppActivity on
                                    // a cleared task.
                                    loading = false;
                                    hidepDialog();

                                    // removeData clears what App has stored, and readData then
                                    // reloads App's fields from that cleared store.
                                    App.getInstance().removeData();
                                    App.getInstance().readData();

                                    SharedPrefHelper.saveLoginState(VerifyNumber.this, false);
                                    SharedPrefHelper.saveVPState(VerifyNumber.this, false);
                                    // Keeps the last verified number in preferences even though
                                    // the rest of the session is cleared.
                                    SharedPrefHelper.saveSPhone(VerifyNumber.this, VERIFIED_NUMBER);

                                    Intent intent = new Intent(VerifyNumber.this, AppActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // Also on a network error, local data is cleared and login state reset, so
                        // the user is logged out on the device even if the server never heard of
                        // it.
                        App.getInstance().removeData();
                        App.getInstance().readData();

                        SharedPrefHelper.saveLoginState(VerifyNumber.this, false);

                        Intent intent = new Intent(VerifyNumber.this, AppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        hidepDialog();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("clientId", "41414");
                        // The server identifies the session by the stored account id and access
                        // token, which are read when the request is sent.
                        params.put("accountId", Long.toString(App.getInstance().getId()));
                        params.put("accessToken", App.getInstance().getAccessToken());

                        return params;
                    }
                };
                App.getInstance().addToRequestQueue(jsonLogout);
            }
        }
    }
}
