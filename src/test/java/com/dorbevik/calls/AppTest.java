/*
 * Base for every Robolectric test here. Before each test it takes the App instance and starts the
 * local BackendServer on port 8085, and after each test it stops the app's Volley queue. Its
 * helpers stand in for parts of a phone: the SinchService binder handed to bindService, a contacts
 * provider, a replaceable Volley network and the call_log table in my_logs.db. post reaches the
 * backend directly, so tests can set up or check server state apart from the app. Volley answers
 * on the main looper, so tests call waitFor or idle before they check the results of a request.
 */
package com.dorbevik.calls;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the backend replacement, and the host's parts of a phone (the bound
 * SinchService, the main looper that Volley answers on).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Phone numbers for the test accounts. signIn builds the Sinch username from them without the
     * leading plus.
     */
    static final String ALICE = "+447700900001";
    static final String BOB = "+447700900002";

    /**
     * Set again before each test, from the Robolectric application cast to App.
     */
    App app;

    @Before
    public void startBackend() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        try {
            // Only a BindException is swallowed, so the server started by an earlier test in the
            // same JVM keeps serving; any other start failure fails the test.
            BackendServer.start(8085);
        } catch (BindException alreadyRunning) {
            // started by an earlier test
        }
    }

    @After
    public void stopRequestQueue() {
        // Stopping ends the queue's dispatcher threads, so a request still waiting is not sent
        // after the test has finished.
        app.getRequestQueue().stop();
    }

    /** The host binds SinchService for the screens that ask for it. */
    SinchService.SinchServiceInterface bindSinch() {
        SinchService service = Robolectric.setupService(SinchService.class);
        // setupService has already run onCreate. The binder onBind returns is what the app's
        // screens receive.
        SinchService.SinchServiceInterface binder = (SinchService.SinchServiceInterface) service.onBind(null);
        // From now on the shadow application answers any bindService for this component with this
        // binder. The caller gets the same binder back, so it can check state such as isStarted.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), binder);
        return binder;
    }

    /** The phone's contacts, name and number pairs, as its contacts provider gives them. */
    void contacts(String... nameAndNumber) {
        // Each row's id is the index of its name in nameAndNumber, and every row claims a phone
        // number. For example, contacts("A", "1", "B", "2") gives ids 0 and 2.
        MatrixCursor people = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            people.addRow(new Object[]{i, nameAndNumber[i], 1});
        }
        // Registering under ContactsContract.AUTHORITY replaces the earlier provider, so calling
        // contacts again swaps the whole contact list.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Every URI except Phone.CONTENT_URI gets the same people cursor, rewound to
                // before the first row so that each query reads it from the start.
                if (!uri.equals(Phone.CONTENT_URI)) {
                    people.moveToPosition(-1);
                    return people;
                }
                MatrixCursor phone = new MatrixCursor(new String[]{Phone.NUMBER});
                // args[0] is read as the contact id, and the number is the element that follows
                // it. Id 2 gives nameAndNumber[3], so each contact has exactly one number.
                phone.addRow(new Object[]{nameAndNumber[Integer.parseInt(args[0]) + 1]});
                return phone;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            // The provider only answers queries. The remaining operations do nothing and return
            // null or 0.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The phone's line to the backend answers every request of the app as this network does. */
    void network(Network network) {
        // NoCache sends every request to the given network. The queue is started before it is set
        // into App's mRequestQueue field, so app.getRequestQueue returns it from then on.
        RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.start();
        ReflectionHelpers.setField(app, "mRequestQueue", queue);
    }

    /** The requests the app's queue finishes from now on. */
    List<Request<?>> finishedRequests() {
        List<Request<?>> finished = new ArrayList<>();
        // The listener is attached to the current queue, so call this after network() and before
        // the requests start; requests that finished earlier are not recorded.
        app.getRequestQueue().addRequestFinishedListener(finished::add);
        return finished;
    }

    /** Whether Volley gives the request up when the server does not answer in time. */
    static boolean givesUpOnTimeout(List<Request<?>> finished, String method) {
        // Takes the first finished request whose URL names method.inc.php.
        // DefaultRetryPolicy.retry throws the error once its retries are used up, so the throw
        // means a further timeout would not be retried. A policy with no retries throws at once
        // and gives true.
        for (Request<?> request : finished) {
            if (request.getUrl().contains(method + ".inc.php")) {
                try {
                    request.getRetryPolicy().retry(new TimeoutError());
                    return false;
                } catch (VolleyError givenUp) {
                    return true;
                }
            }
        }
        // A request that never finished on this queue fails the test instead of giving an answer.
        throw new AssertionError("no " + method + " request");
    }

    void grantRecordAudio() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** Signs the account of this phone in through App.authorize, as VerifyNumber does. */
    void signIn(String phone) throws Exception {
        // URL-encoding turns the plus into %2B; left raw, it would be decoded as a space in the
        // form body. The backend's JSON goes straight to App.authorize.
        app.authorize(post("account.check_phone", "clientId=1&phone=" + URLEncoder.encode(phone, "UTF-8")));
        // ALICE gives IX8Y_447700900001_YXI8.
        app.setUsernameSinch("IX8Y_" + phone.substring(1) + "_YXI8");
        app.saveData();
        SharedPrefHelper.saveAreaCode(app, "+44");
        SharedPrefHelper.saveLoginState(app, true);
    }

    /** A row of the call log, as a call leaves it; its id. */
    long logCall(String name, String number) {
        SQLiteDatabase db = app.openOrCreateDatabase("my_logs.db", 0, null);
        // Creates call_log if it is missing, so rows can be written before any screen has made the
        // table. time defaults to local now. status, audio, video, app and local stay null.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("number", number);
        row.put("duration", 0);
        // Because call_id is an INTEGER PRIMARY KEY, the rowid that insert returns is the call_id.
        // insert returns -1 if the insert fails.
        long id = db.insert("call_log", null, row);
        db.close();
        return id;
    }

    /** The newest row of the call log. */
    ContentValues lastCall() {
        SQLiteDatabase db = app.openOrCreateDatabase("my_logs.db", 0, null);
        // Newest means the highest call_id, not the latest time. An empty table gives empty
        // ContentValues, whose getters return null.
        Cursor cursor = db.rawQuery("select * from call_log order by call_id desc limit 1", null);
        ContentValues row = new ContentValues();
        if (cursor.moveToFirst()) {
            DatabaseUtils.cursorRowToContentValues(cursor, row);
        }
        cursor.close();
        db.close();
        return row;
    }

    static JSONObject post(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.API_DOMAIN + "api/v2/method/" + method + ".inc.php").openConnection();
        // setDoOutput makes the request a POST that carries the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an error status of 400 or above, so such an answer fails the
        // call instead of being parsed. The whole body must be a single JSON object.
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Runs the main looper until the condition holds, as the phone would while Volley answers. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time. Each pass first runs the main looper's
        // pending work, such as Volley responses, then checks the condition, then sleeps 20 ms so
        // the network threads can move on. An exception thrown by the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the next started intent names, launched as the phone would launch it. */
    <T extends Activity> T follow(Class<T> expected) {
        // Running pending work first records activities that posted callbacks start.
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        // setup runs create, start and resume. The idle after it runs the work those steps posted.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String texts(Dialog dialog) {
        // Reading the dialog's decor view includes its title, message and button texts.
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts a user sees under this view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is INVISIBLE or GONE gives nothing, and its children are skipped even if
        // they are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. For example, an empty field hinted Phone gives
            // "Phone\n", and a view with neither adds nothing. Texts appear depth first, in child
            // order.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            out.append(shown == null || shown.length() == 0 ? "" : shown + "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
