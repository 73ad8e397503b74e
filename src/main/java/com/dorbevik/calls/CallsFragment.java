/*
 * Shows the call history kept in the local SQLite database my_logs.db (table call_log) as a list,
 * and lets the user refresh it, open a contact's details or start a new call. fetchList reads the
 * table into the list field that backs CallsListAdapter, so onCreate must load it before
 * onCreateView builds the adapter, and a refresh swaps a freshly read list into that adapter. The
 * inner ContactCaller places calls through the Sinch service, either app to app or to a phone
 * number, and writes one call_log row per placed call. It passes that row's id to
 * CallScreenActivity. audioCall gates calling on PRO status and balance, and shows a dialog whose
 * OK button replaces the screen with UpgradesFragment.
 */
package com.dorbevik.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.adapter.CallsListAdapter;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.model.CallLogsModel;
import com.dorbevik.calls.model.CallRecord;
import com.dorbevik.calls.view.DialPad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own pull-to-refresh and row-click listener; onCreateView registers it with
 * the SwipeRefreshLayout and the ListView.
 */
public class CallsFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    SwipeRefreshLayout mItemsContainer;
    FloatingActionButton dialer;
    TextView mMessage;
    ImageView mSplash;
    ListView mListView;
    /**
     * Reset to 0 in onCreate and written to the saved state bundle in onSaveInstanceState.
     */
    private int messageCreateAt = 0;
    /**
     * Filled only by getConversations, cleared by both loaders, saved under STATE_LIST and
     * shortened by onActivityResult; the adapter is built from list, not from this.
     */
    private ArrayList<CallLogsModel> chatsList;
    private static final String STATE_LIST = "State Adapter Data";
    private CallsListAdapter chatsAdapter;
    /**
     * loadingComplete sets viewMore only when this equals 20.
     */
    private int arrayLength = 0;
    /**
     * loadingMore and viewMore gate the end-of-list check in the scroll listener; loadingComplete
     * resets loadingMore to false.
     */
    private Boolean loadingMore = false;
    private Boolean viewMore = false;
    private Boolean restore = false;
    /**
     * The notification cancelled whenever this fragment's view is created.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The CallRecord rows read by fetchList, backing the adapter; onItemClick indexes into it, so
     * a row's position in the view matches its index here.
     */
    List<CallRecord> list;
    AppCompatActivity base;


    public CallsFragment() {
        // Required empty public constructor
    }

    ContactCaller contactCaller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ContactCaller is an inner class, so it needs this fragment instance. It starts out with a
        // fixed name and number.
        contactCaller = new ContactCaller("Test User", "+10000000000");


        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        chatsList = new ArrayList<>();
        // Passes false because chatsAdapter and mItemsContainer do not exist until onCreateView,
        // so only the list is loaded here.
        fetchList(false);
        restore = false;
        messageCreateAt = 0;


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls, container, false);
        mItemsContainer = view.findViewById(R.id.container_items);
        setHasOptionsMenu(true);
        mItemsContainer.setOnRefreshListener(this);
        dialer = view.findViewById(R.id.fab);
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), DialPad.class);
                startActivity(i);


            }
        });
        mMessage = view.findViewById(R.id.message);
        mSplash = view.findViewById(R.id.splash);
        mListView = view.findViewById(R.id.listView);
        // fetchList has already reversed list, so the last row read from call_log comes first.
        chatsAdapter = new CallsListAdapter(getActivity(), list);
        mListView.setAdapter(chatsAdapter);
        mListView.setOnItemClickListener(this);
        base = new AppCompatActivity();

        // An empty list shows a message chosen by connectivity; otherwise the message and splash
        // image are hidden.
        if (chatsAdapter.getCount() == 0) {

            if (App.getInstance().isConnected()) {
                showMessage(getText(R.string.label_empty_list).toString());

            } else {
                showMessage(getText(R.string.label_empty_no_net).toString());
            }

        } else {

            hideMessage();
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, no load is running, more rows may exist and
                // no refresh spinner is showing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore && viewMore && !mItemsContainer.isRefreshing()) {

                    App.getInstance().isConnected();
                }
            }
        });


        // Close all notifications related to chat
        NotificationManager notificationManager = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);


        return view;
    }

    /**
     * Builds a dialog holding a full-size EditText; both buttons only dismiss it.
     */
    private void dialerAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Number");
        builder.setMessage("Enter your number to call");
        EditText input = new EditText(getContext());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).show();
    }

    @Override
    public void onRefresh() {

        // Rereads call_log, hands the new list to the adapter and stops the refresh spinner via
        // fetchList's internal path.
        fetchList(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles request code 4 only; the result must carry a position extra, which defaults to 0
        // when absent.
        if (requestCode == 4) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                int position = data.getIntExtra("position", 0);

                Toast.makeText(getActivity(), getString(R.string.msg_chat_has_been_removed), Toast.LENGTH_SHORT).show();

                // Throws IndexOutOfBoundsException if position is not a valid index into
                // chatsList.
                chatsList.remove(position);

                chatsAdapter.notifyDataSetChanged();

                if (chatsAdapter.getCount() == 0) {
                    showMessage(getText(R.string.label_empty_list).toString());

                } else {
                    hideMessage();
                }

            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides every menu item each time the menu is prepared, so no options appear even though
        // onCreateView enables the options menu.
        hideMenuItems(menu, false);

    }

    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {

            menu.getItem(i).setVisible(visible);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("restore", true);
        outState.putInt("messageCreateAt", messageCreateAt);
        // putParcelableArrayList requires CallLogsModel to be Parcelable.
        outState.putParcelableArrayList(STATE_LIST, chatsList);

    }

    /**
     * Reads the call_logs table into chatsList as CallLogsModel rows, newest read first, scrolls
     * to the top and then lets loadingComplete settle the spinner and empty message.
     */
    public void getConversations() {

        mItemsContainer.setRefreshing(true);
        Log.i("getcontext",base.toString());
        new MainActivity();



        SQLiteDatabase db = getActivity().openOrCreateDatabase("my_logs.db", Context.MODE_PRIVATE,null);
        // Makes sure the call_log table exists; the query below reads the separate call_logs
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");


        try{


            // Leaves out rows whose to_uid equals the signed-in user's id, which is appended to
            // the SQL text.
            Cursor cursor = db.rawQuery("select call_id, username, call_from, type, status, time, duration, from_uid, to_uid from call_logs WHERE to_uid != "+ App.getInstance().getId(), null);

            chatsList.clear();
            while (cursor.moveToNext()) {
                Integer call_id = cursor.getInt(0);
                String username = cursor.getString(1);
                String call_from = cursor.getString(2);
                Integer type = cursor.getInt(3);
                Integer status = cursor.getInt(4);
                String time = cursor.getString(5);
                Integer duration = cursor.getInt(6);
                Integer from_uid = cursor.getInt(7);
                Integer to_uid = cursor.getInt(8);
                CallLogsModel calls_data = new CallLogsModel(call_id, username, call_from, type, status,time, duration, from_uid, to_uid);
                // Inserting at index 0 reverses read order: rows read as A, B, C end up as C, B,
                // A.
                chatsList.add(0,calls_data);

                chatsAdapter.notifyDataSetChanged();
            }

            // Posting the scroll runs it after the list view has handled the data change notified
            // above.
            mListView.post(new Runnable() {
                @Override
                public void run() {

                    mListView.smoothScrollToPosition(0);

                }
            });

            cursor.close();
            db.close();

        }catch (Exception e){
            Log.e("errrrrrrrrrrrrrrrrr",e.getMessage());
            Toast.makeText(getActivity(),"No conversations initiated",Toast.LENGTH_LONG).show();
        }


        loadingComplete();
    }

    /**
     * Ends a load: sets viewMore, refreshes the adapter, picks the empty message or hides it, and
     * clears both the loading flag and the spinner.
     */
    public void loadingComplete() {

        if (arrayLength == 20) {

            viewMore = true;
            // the fetch was max 20 so we assume there could be more on server can display view more

        } else {

            viewMore = false;

        }


        chatsAdapter.notifyDataSetChanged();


        if (chatsAdapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list_calls).toString());

        } else {
            hideMessage();
        }

        loadingMore = false;
        mItemsContainer.setRefreshing(false);

    }

    /**
     * The message text and the splash image are always shown and hidden together.
     */
    public void showMessage(String text) {
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
        mSplash.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        mMessage.setVisibility(View.GONE);
        mSplash.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Shows an upgrade dialog when the user is not PRO, a recharge dialog and toast when the
     * balance is below 1, and otherwise starts PlaceCallActivity for an audio call.
     */
    public void audioCall(Long user_id, String uid) {

        if (App.getInstance().getPro() == 0){
            String tit_app = "Upgrade Required";
            String msg = "You need to upgrade to PRO in order to access call functionality.";
            String ok = "justGo";
            String cancel = "goToPro";
           customDialog(tit_app,msg,ok,cancel);

        }

        else if(App.getInstance().getBalance() < 1){
            String tit_app = "Credits Required";
            String msg = "You don't have sufficient balance, please recharge.";
            String ok = "justGo";
            String cancel = "goToPro";
            customDialog(tit_app,msg,ok,cancel);
            Toast.makeText(getActivity(),getString(R.string.youdonthavebalance),Toast.LENGTH_SHORT).show();
        }

        else{
            String my_usrname = App.getInstance().getUsernameSinch();
            Intent intent = new Intent(getActivity(),PlaceCallActivity.class);
            intent.putExtra("getting_id",my_usrname);
            intent.putExtra("video_call",0);
            // The target id is uid, then two fixed text pieces, then user_id, joined into one
            // string.
            intent.putExtra("setting_id",uid+"_X8I9_ever_ever_unqiue_si_nig___"+"X8I8_"+user_id);
            intent.putExtra("full_oppo_name","a");
            startActivity(intent);

        }

    }



    /**
     * Replaces whatever is in container_body with a new UpgradesFragment; requireNonNull throws if
     * the fragment has no activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void openUpgrades(){
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, new UpgradesFragment());
        ft.commit();

    }

    private void cancelMethod1(){

    }

    /**
     * Reads every call_log row into a new CallRecord list; with internal set, it also pushes that
     * list to the adapter, stops the spinner and confirms with a toast.
     */
    public void fetchList(boolean internal) {

        // A new list object on each call, so the adapter only sees new rows once updateList is
        // called with it.
        list = new ArrayList<>();




        SQLiteDatabase db = getActivity().openOrCreateDatabase("my_logs.db", Context.MODE_PRIVATE,null);
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");


        try{


            // No ORDER BY, so rows come back in SQLite's own order and the reverse below flips
            // that order.
            Cursor cursor = db.rawQuery("select name,number, status, time, duration from call_log", null);

            chatsList.clear();
            while (cursor.moveToNext()) {

                String name = cursor.getString(0);
                String number = cursor.getString(1);
                Integer status = cursor.getInt(2);
                String time = cursor.getString(3);
                Integer duration = cursor.getInt(4);

                CallRecord record = new CallRecord(name,number,status,time,duration);
                list.add(record);
                Log.e("Num",record.getNumber());
            }

            cursor.close();
            db.close();
            // Reversed once here, so the last row read comes first on every path.
            Collections.reverse(list);
            if(internal){
                chatsAdapter.updateList(list);
                mItemsContainer.setRefreshing(false);
                Toast.makeText(getContext(), "Calls Log Refreshed", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Log.e("errrrrrrrrrrrrrrrrr",e.getMessage());
            Toast.makeText(getActivity(),"No records found",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a warning dialog with the given title and message and a single OK button.
     */
    public void customDialog(String tit,String msg,String okMethod,String cancelMethod){
        android.support.v7.app.AlertDialog.Builder builder = new
                android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_warning_black_24dpu);
        builder.setTitle(tit);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("TAG", "onClick: OK Called.");

                // openUpgrades is marked as needing API 19 (Objects.requireNonNull first appeared
                // there), so on older devices OK only closes the dialog.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    openUpgrades();
                }

            }
        });

        builder.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            Toast.makeText(getContext(), "Invalid Index", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any exception, such as a position beyond the list, is turned into an error toast instead
        // of a crash.
        try {
            String name = list.get(position).getName();
            String number = list.get(position).getNumber();
            // Opens ContactDetails with the tapped row's name and number as extras.
            Intent intent = new Intent(getContext(), ContactDetails.class)
                    .putExtra("name", name)
                    .putExtra("number", number);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getContext(), "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Holds one contact's name and number and places calls to it; getSinchServiceInterface is
     * inherited from SinchBase.
     */
    class ContactCaller extends SinchBase{
        String ContactName;
        String ContactNumber;
        public String getContactName() {
            return ContactName;
        }

        public void setContactName(String contactName) {
            ContactName = contactName;
        }

        public String getContactNumber() {
            return ContactNumber;
        }

        public void setContactNumber(String contactNumber) {
            ContactNumber = contactNumber;
        }

        public ContactCaller(String name,String number){
            ContactName = name;
            ContactNumber = number;
        }

        /**
         * Removes all whitespace from the number, then accepts 11 to 14 characters and keeps the
         * last 10 as the callee's user name, wrapped in a fixed prefix and suffix.
         */
        public void makeUser() {

            // Removing spaces if any on number
            String uNNumberSpaceRem = ContactNumber.replaceAll("\\s+", "");

            // Checking if the entered number is between 11 and 14 digits long
            if (uNNumberSpaceRem.length() > 10 && uNNumberSpaceRem.length() <= 14) {
                // If this is int intl format
                char[] unNArr = uNNumberSpaceRem.toCharArray();
                String uName = "";
                char[] uNa = new char[10];

                // Keeping the last 10 digits of the number
                for (int i = unNArr.length - 1, cntr = 0; i >= 0; i--, cntr++) {

                    if (cntr < 10) {
                        uNa[cntr] = unNArr[i];
                    }
                }
                // Reverses uNa back: "+447911123456" (13 characters) yields "7911123456".
                for (int i = uNa.length - 1; i >= 0; i--) {
                    uName += String.valueOf(uNa[i]);
                }

                now_Call("IX8Y_"+uName+"_YXI8");

            } else if (uNNumberSpaceRem.length() == 11) {
                // If this is in local format

                // Removing every 0 from the contact number
                String uName = (uNNumberSpaceRem.replace("0", ""));
                now_Call("IX8Y_"+uName+"_YXI8");
                return;


            } else {
                // Numbers shorter than 11 or longer than 14 characters after whitespace removal
                // are rejected with a toast.
                Toast.makeText(getApplicationContext(), "Invalid Number Format", Toast.LENGTH_SHORT).show();
                return;

            }


        }

        // Places an app-to-app call to the given user and logs it
        public void now_Call(String username) {
            username.replace("IX8Y_", "").replace("_YXI8", "");
            // An empty name is rejected with a toast before the service is asked to place a call.
            if (username.isEmpty()) {

                Toast.makeText(getActivity(), "Please enter a user to call", Toast.LENGTH_LONG).show();
                return;
            }

            String loggedInUsername = App.getInstance().getUsernameSinch();

            // A null call means the Sinch service could not place it, so the code shows a toast
            // and returns without logging the call.
            Call call = getSinchServiceInterface().callUser(username);
            if (call == null) {
                // Service failed for some reason, show a Toast and abort
                Toast.makeText(getApplicationContext(), "Service is not started. Try to stop the service and start it again before " + "placing a call.", Toast.LENGTH_LONG).show();
                return;
            }
            String callId = call.getCallId();
            Intent callScreen = new Intent(getApplicationContext(), CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra("video_call", "0");
            callScreen.putExtra("iamstarting", 1);

            Toast.makeText(getApplicationContext(), "Number to Save:" + ContactNumber, Toast.LENGTH_SHORT).show();

            // Logs the call with status 2, audio 1, video 0, app 1, local 0 and duration 0; the
            // new row id, or -1, goes to the call screen.
            call_logs_id = InsertRecord(ContactName, ContactNumber, 2, 1, 0, 1, 0, 0);

            callScreen.putExtra("call_logs_id", call_logs_id);
            // Uses request code 1 for the call screen; onActivityResult in this fragment acts only
            // on code 4.
            startActivityForResult(callScreen, 1);


        }

        public Long call__id;
        /**
         * Holds the id of the last call_log row written by now_Call or localAudioCall.
         */
        public Long call_logs_id;

        /**
         * Places a call to a phone number: formats it, calls it through the Sinch service, logs it
         * and opens the call screen.
         */
        public void localAudioCall() {

            String k_no = formatTONumber(ContactNumber.replaceAll("\\s+", ""));
            // An empty result means formatTONumber rejected the number, so no call is attempted.
            if (k_no.isEmpty()) {
                return;
            }

            try {
                Call call = getSinchServiceInterface().callPhoneNumber(k_no);
                if (call == null) {
                    // Service failed for some reason, show a Toast and abort
                    Toast.makeText(getApplicationContext(), "Service is not started. Try stopping the service and starting it again before "
                            + "placing a call.", Toast.LENGTH_LONG).show();
                    return;
                }
                final String callId = call.getCallId();
                final Intent callScreen = new Intent(getActivity(), CallScreenActivity.class);
                // Logged like an app call but with app 0 and local 1, so phone calls can be told
                // apart in call_log.
                call_logs_id = InsertRecord(ContactName, ContactNumber, 2, 1, 0, 0, 1, 0);
                callScreen.putExtra("CALL_ID", callId);
                callScreen.putExtra("call_logs_id", call_logs_id);
                callScreen.putExtra("iamstarting", 1);
                startActivityForResult(callScreen, 1);
            } catch (MissingPermissionException e) {
                // Asks for the permission named in the exception with request code 0; the call is
                // not retried here.
                ActivityCompat.requestPermissions(getActivity(), new String[]{e.getRequiredPermission()}, 0);
            }


        }

        /**
         * Returns "" for under 11 characters (with a toast), for 12 to 14 without a plus sign
         * (with a toast) and for more than 14 (silently).
         */
        private String formatTONumber(String number) {
            String n_no = "";
            int no_lim = number.length();
            if (no_lim < 11) {
                Toast.makeText(getApplicationContext(), "InComplete Number", Toast.LENGTH_SHORT).show();

            }
            else if(no_lim == 11){
                // An 11-character number drops its first character and gets the stored area code
                // prefixed: with area code A, "07911123456" becomes A followed by "7911123456".
                String trimmed = number.substring(1);
                String areaCode = SharedPrefHelper.getAreaCode(getApplicationContext());
                n_no = areaCode + trimmed;
            } else if (no_lim > 11) {
                if (no_lim <= 14) {
                    if (number.contains("+")) {
                        // Numbers of 12 to 14 characters that contain a plus sign are returned
                        // unchanged.
                        return number;
                    } else {
                        Toast.makeText(getApplicationContext(), "Number is not started with +,will cause error"
                                , Toast.LENGTH_SHORT).show();
                    }

                }

            }


            return n_no;

        }

        /**
         * Appends one call_log row and returns its row id; call_id is assigned by AUTOINCREMENT
         * and time takes the local-time default.
         */
        public Long InsertRecord(String name, String num, int status, int audio, int video, int app, int local, int duration) {


            // Uses the application context, so it opens the same my_logs.db file that the
            // fragment's loaders read.
            SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("my_logs.db", Context.MODE_PRIVATE, null);

            db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name);
            contentValues.put("number", num);
            contentValues.put("status", status);
            contentValues.put("audio", audio);
            contentValues.put("video", video);
            contentValues.put("app", app);
            contentValues.put("local", local);
            contentValues.put("duration", duration);


            // SQLiteDatabase.insert returns the new row's ID, or -1 if the insert failed.
            long rowId = db.insert("call_log", null, contentValues);


            db.close();

            return rowId;


        }

        /**
         * Only delegates to SinchBase's own handling of the service connection.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
        }




    }


}
