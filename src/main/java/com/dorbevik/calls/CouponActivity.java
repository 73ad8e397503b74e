/*
 * Redeems a coupon code for call minutes through two chained POSTs. validate_coupon sends the code
 * with the account id and access token. When the reply has no error and a minutes value,
 * do_payment passes that value to UpdateBalance, which posts an add-funds request and stores the
 * returned balance in App. The loading flag ties the shared progress dialog to the chain: the
 * dialog stays up across both requests and is hidden once the chain stops. Success shows a dialog
 * whose OK opens MainActivity; every failure shows a failure dialog.
 */
package com.dorbevik.calls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity{

    Button validate_;
    EditText couponInput;
    String coupon = "";
    private ProgressDialog pDialog;
    /**
     * True while a request is outstanding; the finally block of the first response reads it to
     * decide whether to hide the dialog.
     */
    private Boolean loading = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before any request, because showpDialog and hidepDialog do not check pDialog
        // for null.
        initpDialog();

        validate_ = findViewById(R.id.verify_coupon);
        couponInput = findViewById(R.id.coupon_input);

        validate_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate_coupon(view);
            }
        });
    }

    private void validate_coupon(View view) {

        // The code is read once and kept in the field, which getParams reads when Volley builds
        // the request body.
        coupon = couponInput.getText().toString();
        loading=true;
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.coupon.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //got response

                try {

                    // Trace: {"error":false,"minutes":30} calls UpdateBalance(30), which sets
                    // loading to true, so the finally block leaves the dialog shown. A missing
                    // minutes key sets loading to false and shows the failure dialog. A missing
                    // error key goes to the outer catch.
                    if(!(response.getBoolean("error"))){
                        try{
                            Integer minutes = response.getInt("minutes");
                            do_payment(minutes);
                        }catch (Exception e){
                            loading = false;
                            show_failed();
                        }
                    }else{
                        loading = false;
                        hidepDialog();
                        show_invalid();
                    }

                } catch (JSONException e) {
                    loading=false;hidepDialog();show_invalid();
                    e.printStackTrace();
                }finally {
                    // the add-funds request keeps the dialog until it answers
                    if (!loading) hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading=false;
                hidepDialog();
                show_failed();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", App.getInstance().getId() + "");
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("coupon", coupon);

                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);


    }

    /**
     * Only forwards the coupon's minutes to UpdateBalance as funds.
     */
    private void do_payment(Integer funds) {
        UpdateBalance(funds);
    }

    /**
     * Method to make json object request where json response starts wtih {
     */
    public void UpdateBalance(int funds) {

        //set some visuals
        loading=true;
        // Does nothing if the dialog is already showing from validate_coupon.
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.addFunds.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success needs error to be false and a balance field present. show_success reads
                // the total from App, so it must run after setBalance.
                loading=false;hidepDialog();
                try {
                    if (!response.getBoolean("error")) {
                        if(response.has("balance")){
                            Log.e("My",Integer.valueOf(response.getInt("balance")).toString());
                            App.getInstance().setBalance(response.getInt("balance"));

                            show_success(funds);
                        }else{
                            show_failed();
                        }
                    } else {
                        show_failed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    show_failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading=false;hidepDialog();
                show_failed();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("accountId", "" + App.getInstance().getId());
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("funds", Integer.toString(funds));

                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Reads the balance from App, so it shows the value UpdateBalance has just stored.
     */
    private void show_success(int minutes) {
        new AlertDialog.Builder(this)
                .setTitle("Recharge Successful")
                .setMessage("\n" + "Congratulations!, You have added " +
                        minutes + " minutes, Your Total Minutes Remaining is: " + App.getInstance().getBalance())
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK starts MainActivity on top of this one; this activity is not
                        // finished.
                        Intent intent = new Intent(CouponActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void show_failed() {
        new AlertDialog.Builder(this)
                .setTitle("Voucher Validation Failed")
                .setMessage("\n" + "Sorry, Voucher Code Is Invalid Or Used")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Same title and text as show_failed; used when the server reports an error or the reply lacks
     * the error field.
     */
    private void show_invalid() {
        new AlertDialog.Builder(this)
                .setTitle("Voucher Validation Failed")
                .setMessage("\n" + "Sorry, Voucher Code Is Invalid Or Used")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }


    protected void initpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    /**
     * Only guards against showing twice; pDialog must already exist.
     */
    protected void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


}
