/*
 * Saves the account's full name on the backend. saveFullname checks the field, shows a blocking
 * progress dialog, and queues a POST through App's request queue. Only a reply whose error flag is
 * false stores the name locally, marks the name as asked and the account as signed in, and
 * restarts the task at StartServices. A network failure or error reply hides the dialog and shows
 * a toast, leaving the user here to retry.
 */
package com.dorbevik.calls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks a new account for its full name, then goes on through StartServices.
 */
public class SignupActivity extends AppCompatActivity {

    EditText fullname;
    Button signup;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        fullname = findViewById(R.id.signup_fullname);
        signup = findViewById(R.id.signup_button);
        initpDialog();
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFullname();
            }
        });
    }

    private void saveFullname() {
        // Trimmed so a name made only of spaces counts as empty.
        final String name = fullname.getText().toString().trim();
        // Empty input shows an inline error and sends nothing.
        if (name.isEmpty()) {
            fullname.setError("Please enter your name");
            return;
        }
        // The dialog is not cancelable, so the user cannot send a second request while one is
        // pending.
        showpDialog();
        CustomRequest request = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.setFullname.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hidepDialog();
                // A reply without an error field counts as an error, since optBoolean defaults to
                // true here.
                if (response.optBoolean("error", true)) {
                    Toast.makeText(SignupActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // App holds and persists the name before the flags below mark the sign-in
                // complete.
                App.getInstance().setFullname(name);
                App.getInstance().saveData();
                SharedPrefHelper.saveAskedName(SignupActivity.this, true);
                // With this flag true and a nonzero id, AppActivity sends later launches straight
                // to StartServices.
                SharedPrefHelper.saveLoginState(SignupActivity.this, true);
                Intent intent = new Intent(SignupActivity.this, StartServices.class);
                // Clearing the task drops every earlier screen, so Back from the main screen does
                // not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(SignupActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            // This override replaces CustomRequest's getParams, so the null params passed to the
            // constructor are never used; Volley reads these values when it sends the request, not
            // when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Account id and access token from App identify the account whose name is changed.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("fullname", name);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    protected void initpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
