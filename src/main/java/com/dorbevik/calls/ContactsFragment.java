/*
 * Lists the phone's contacts in a searchable RecyclerView and marks which numbers the server
 * reports as registered. On first view it reads a preference code. If the code is 0,
 * GetContactsInBackground reads the device contacts off the main thread and hands them to
 * checkRegisteredContacts. If the code is 1, the cached contacts.db table is loaded instead.
 * checkRegisteredContacts posts all normalized numbers in one request, orders the reply with
 * registered contacts first, caches it through InsertNumbersIntoDB, saves preference 1 and shows
 * the list. Swipe-to-refresh reruns the background task, and the refreshing and refreshInProgress
 * flags coordinate the views across the task and network callbacks.
 */
package com.dorbevik.calls;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.dorbevik.calls.Helper.ContactVO;
import com.dorbevik.calls.Helper.RecyclerItemClickListener;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.adapter.AllContactsAdapter;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;
import com.dorbevik.calls.util.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own search listener; onCreateOptionsMenu registers it on the toolbar search
 * view.
 */
public class ContactsFragment extends Fragment implements SearchView.OnQueryTextListener{


    RecyclerView rvContacts;
    AllContactsAdapter contactAdapter;
    /**
     * Source list for search. onPostExecute replaces it with the phone list,
     * checkRegisteredContacts with the ordered server list, and fetchContactsFromDB refills it
     * from the cache.
     */
    List<ContactVO> allContacts = new ArrayList<>();
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onAttach and used by toasts, dialogs and the content resolver, so those calls need
     * the fragment attached.
     */
    Context context;
    /**
     * refreshing is true only during a swipe refresh, so the completion code updates the existing
     * adapter instead of building a new one. refreshInProgress refuses a second swipe while a task
     * is running.
     */
    Boolean refreshing = false,refreshInProgress=false;
    public GetContactsInBackground contactsTask;

    /**
     * Only initpDialog creates this; hidepDialog checks for null, so it does nothing until then.
     */
    private ProgressDialog pDialog;

    public ContactsFragment() {
        // Requests an options menu so that onCreateOptionsMenu installs the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContacts = getView().findViewById(R.id.rv_Contacts);
        progressBar = getView().findViewById(R.id.pb_contacts);
        // 0 means the contacts have not yet been checked against the server. 1 means the
        // contacts.db cache is filled, because checkRegisteredContacts saves 1 after a reply. Any
        // other value only shows an error toast.
        int dbCode = SharedPrefHelper.getContacts(getContext());
        if(dbCode==0){
            refreshInProgress=true;
            contactsTask = new GetContactsInBackground(); contactsTask.execute();
        }else if(dbCode==1){
            fetchContactsFromDB();
        }else{
            Toast.makeText(getContext(), "Sorry,Something went wrong while fetching preferences", Toast.LENGTH_LONG).show();
        }


        swipeRefreshLayout = getView().findViewById(R.id.contacts_refresh);

        // Hides the list and sets refreshing, so onPreExecute leaves the progress bar hidden while
        // the swipe spinner shows, and the server reply updates the existing adapter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(!refreshInProgress){
                Toast.makeText(context, "Refreshing...", Toast.LENGTH_SHORT).show();
                rvContacts.setVisibility(View.GONE);
                refreshing=true;
                contactsTask= new GetContactsInBackground();contactsTask.execute();
            }else{
                Toast.makeText(context, "Please wait, refreshing already", Toast.LENGTH_SHORT).show();
            }

        });



    }

    /**
     * Reads every cached row and shows it. Columns 0 to 2 follow the select order name, number,
     * url. This runs only when the preference is 1, which is saved right after InsertNumbersIntoDB
     * has created and filled the table.
     */
    private void fetchContactsFromDB(){
        progressBar.setVisibility(View.VISIBLE);
        List<ContactVO> myDBList = new ArrayList<>();
        SQLiteDatabase db = getActivity().openOrCreateDatabase("contacts.db", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select name,number,url from contacts", null);

        StringBuilder temparray = new StringBuilder();

        temparray.append("9999999999");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                ContactVO cvo = new ContactVO();
                cvo.setContactName(c.getString(0));
                cvo.setContactNumber(c.getString(1));
                cvo.setContactImage(c.getString(2));
                temparray.append(c.getString(2));
                temparray.append("@");
                myDBList.add(cvo);
                c.moveToNext();
            }
        }
        c.close();
        db.close();

        Log.e("URLinDB",temparray+"1");

        for(ContactVO vo:myDBList){
            Log.e("Name: ",vo.getContactName());
            Log.e("Number: ",vo.getContactNumber());
            Log.e(":::::::","====================================");
        }

        // An empty table leaves allContacts and the adapter as they were; it only hides the
        // progress bar and says so.
        if (myDBList.size()>0){
            allContacts.clear();
            allContacts.addAll(myDBList);
            setAdapterToList(myDBList);
        }else{
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context, "No records yet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * doInBackground fills phoneContacts off the main thread. onPostExecute then runs on the main
     * thread and passes that list to checkRegisteredContacts, which touches views and queues the
     * request.
     */
    class GetContactsInBackground extends AsyncTask{

        List<ContactVO> phoneContacts = new ArrayList<>();

        public GetContactsInBackground() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Started","1");
            refreshInProgress=true;
            // During a swipe refresh the swipe spinner is already visible, so the bar stays
            // hidden.
            if(!refreshing){
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.e("Started","2");
            // allContacts gets the unchecked phone list, so search works before the server
            // answers; checkRegisteredContacts replaces it later.
            allContacts = phoneContacts;
            if(phoneContacts.size()>0){
                try {
                    checkRegisteredContacts(phoneContacts);
                } catch (Exception e) {
                    // Any exception while building or queueing the request ends here with a
                    // non-cancelable dialog, and the message is logged.
                    new AlertDialog.Builder(context)
                            .setTitle("Please")
                            .setIcon(R.drawable.ic_warning_black_24dp)
                            .setMessage("You are using app in bad way")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).show();
                    Log.e("ERROR"+" checkRegisteredContacts",e.getMessage());
                }

            }else{
                // No contacts were found, so no request will reset the views: the list, both
                // progress indicators and the refreshing flag are restored here.
                progressBar.setVisibility(View.GONE);
                rvContacts.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                refreshing=false;
                Toast.makeText(context, "Nothing found ...", Toast.LENGTH_SHORT).show();
            }
            // Cleared as soon as the request is queued, not when the server answers, so a new
            // swipe can start while a reply is still pending.
            refreshInProgress=false;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only a field write; AsyncTask runs onPostExecute after this returns, and
            // onPostExecute reads the field.
            phoneContacts = getAllContacts();
            return null;
        }



    }

    /**
     * Sends every number in one POST and matches the reply by position, so result i must belong to
     * mylist.get(i). Each number has its whitespace removed, is normalized by formatTONumber and
     * joined with commas. An unsupported length still keeps its slot as an empty entry; for
     * example, three contacts with a short middle number give "A,,C".
     */
    public void checkRegisteredContacts(List<ContactVO> mylist){
        String s = "";
        for(int i=0;i<=mylist.size()-1;i++){
            s += formatTONumber(mylist.get(i).getContactNumber().replaceAll("\\s","").trim()); //remove spaces and put commas
            if(i!=mylist.size()-1)
                s+=",";
        }
        String finalAr = s;

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.API_DOMAIN + "api/v2/method/account.check_avalable_list.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //got response

                try {

                    Log.e("ffffff",response.getJSONArray("result").toString());

                    JSONArray  arr = response.getJSONArray("result");

                    for (int i=0;i<arr.length();i++){
                        Log.e("SingleResult",arr.get(i).toString());
                        // Each result is "name|url|exist", and the third token must parse as an
                        // integer. A missing token or a bad integer throws, and the catch below
                        // then resets the views.
                        StringTokenizer st = new StringTokenizer(arr.get(i).toString(),"|");

                        String name = st.nextToken();
                        String url = st.nextToken();
                        String exist = st.nextToken();
                        Log.e("TEMPARRAY",name);
                        Log.e("URL",url);
                        Log.e("Exist",exist);

                        // Image and registration flag are set by index: a reply with more entries
                        // than mylist throws, and one with fewer leaves the remaining contacts
                        // unchanged.
                        mylist.get(i).setContactImage(url);
                        mylist.get(i).setContactDORBEVIK(Integer.valueOf(exist));
                    }


                    List<ContactVO> finalList = new ArrayList<>();
                    List<ContactVO> ListEXISTS = new ArrayList<>();
                    List<ContactVO> ListNONEXist = new ArrayList<>();

                    // Stable split: registered contacts (1) come first, then unregistered ones
                    // (0), each group keeping its name-sorted order. A contact with any other flag
                    // value is left out of finalList.
                    for (ContactVO list:mylist){
                        if (list.getContactDORBEVIK()==1){
                            ListEXISTS.add(list);
                            Log.e("EXIST_Name",list.getContactName());
                        }else if(list.getContactDORBEVIK()==0){
                            ListNONEXist.add(list);
                        }
                    }

                    //add all valid contacts to final list
                    finalList.addAll(ListEXISTS);
                    //add all non valid contacts
                    for (ContactVO list:ListNONEXist) {
                        finalList.add(list);
                    }

                    allContacts = finalList;

                    // The ordered list is cached and the preference set to 1, so the next view
                    // loads from contacts.db instead of querying the phone and the server.
                    InsertNumbersIntoDB(finalList);
                    SharedPrefHelper.saveContacts(context,1);
                    // A swipe refresh reuses the current adapter. A first load builds one through
                    // setAdapterToList, which also hides the progress bar.
                    if (refreshing){

                        // A swipe with no adapter yet, for example after a first load that found
                        // nothing, leaves the list hidden and asks the user to reopen it.
                        if (contactAdapter!=null){
                            contactAdapter.updateList(finalList);
                            rvContacts.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(context, "Relaunch Contacts Please", Toast.LENGTH_SHORT).show();
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        refreshing=false;
                    }else{
                        setAdapterToList(finalList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSONERROR",e.getMessage());
                    progressBar.setVisibility(View.GONE);
                    rvContacts.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing=false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                progressBar.setVisibility(View.GONE);
                rvContacts.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                refreshing=false;
                Log.e("ERRRRRRRRRRRRR",error.toString()+"m");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.e("ImSending",finalAr);
                params.put("phones", finalAr);

                return params;
            }


        };

        // Each attempt times out after 50000 ms. retry rethrows the error, so the first failure
        // goes straight to the error listener without another attempt.
        jsonReq.setRetryPolicy(new RetryPolicy() {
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
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);

        // Runs right after the request is queued, not after the reply.
        hidepDialog();
    }


    // Normalizes a number to international form; unsupported lengths give ""
    private String formatTONumber(String s) {
        String newNumber="";

        // Input arrives without whitespace. Eleven chars without "+" drop the first char and get
        // the area code prefixed, so 01234567890 becomes AC+1234567890. Ten chars get the area
        // code prefixed with any "+" removed. Twelve to fourteen chars get a "+" unless one is
        // present, so 441234567890 becomes +441234567890. Fifteen or more chars, like fewer than
        // ten, give "".
        if(s.length()>=10){
            if(s.length()==11){
                newNumber = s.startsWith("+") ? s : SharedPrefHelper.getAreaCode(getActivity()) + s.substring(1);
            }
            else if(s.length()==10){
                newNumber = SharedPrefHelper.getAreaCode(getActivity()) + s.replace("+","");
            }
            else if(s.length()>11 && s.length()<=14){
                if(s.contains("+")){
                    newNumber = s;
                }
                else{
                    newNumber = "+"+s;
                }
            }
            return newNumber;
        }
        else{
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Returning false lets the SearchView do its default submit; filtering happens as the text
     * changes.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Case-insensitive substring match on names over allContacts, keeping only the first contact
     * for each exact name. For example, "an" matches "Ann" and "Dan", and a second "Ann" is
     * skipped. An empty query matches every name. Nothing changes on screen until an adapter
     * exists.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        List<ContactVO> finalList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String allTxtLowercase = s.toLowerCase();
        for (ContactVO vo: allContacts){
            if (vo.getContactName().toLowerCase().contains(allTxtLowercase)){

                //check if it already exists
                boolean FLAG_EXISTS=false;
                for (String na:names){
                    if (na.equals(vo.getContactName())){
                        FLAG_EXISTS = true;
                    }
                }
                if (!FLAG_EXISTS){
                    names.add(vo.getContactName());
                    finalList.add(vo);
                }


            }
        }

        if (contactAdapter!=null){
            contactAdapter.updateList(finalList);
        }

        return false;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater) {
        // Uses the activity's inflater; requireNonNull throws if the fragment is not attached.
        MenuInflater inflater1 = Objects.requireNonNull(getActivity()).getMenuInflater();
        inflater1.inflate(R.menu.toolbar_search, menu);
        SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown each time, so the items are hidden again on every display.
        hideMenuItems(menu,false);
    }

    /**
     * Runs on the background thread. It keeps only contacts flagged as having a phone number, in
     * ascending display-name order, and takes only the first phone row of each. A contact whose
     * phone query returns no row is added without a number being set.
     */
    public List<ContactVO> getAllContacts() {
        List<ContactVO> contactList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    ContactVO contactVO = new ContactVO();
                    contactVO.setContactName(name);
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contactVO.setContactNumber(phoneNumber);
                    }
                    phoneCursor.close();
                    contactList.add(contactVO);
                }
            }
        }
        cursor.close();
        return contactList;
    }




    /**
     * Builds a new adapter on each call. The click handler looks up the position through
     * contactAdapter.getContactVOList(), using the adapter held at click time.
     */
    protected void setAdapterToList(List<ContactVO> list){
        contactAdapter = new AllContactsAdapter(list, context);
        rvContacts.setLayoutManager(new LinearLayoutManager(context));
        rvContacts.setAdapter(contactAdapter);
        progressBar.setVisibility(View.GONE);
        rvContacts.setVisibility(View.VISIBLE);

        rvContacts.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContactVO contactVO = contactAdapter.getContactVOList().get(position);
                Intent intent = new Intent(context, ContactDetails.class);
                intent.putExtra("name",contactVO.getContactName());
                intent.putExtra("number",contactVO.getContactNumber());
                startActivity(intent);
            }
        }));

    }

    /**
     * Replaces the whole cache: it creates the table if absent, deletes all rows, then inserts
     * each contact inside one transaction. vals is reused, and each put overwrites the same three
     * keys before the insert. Any exception is only logged.
     */
    public void InsertNumbersIntoDB(List<ContactVO> mylist) {

        try {
            SQLiteDatabase db = Objects.requireNonNull(getActivity()).openOrCreateDatabase("contacts.db", Context.MODE_PRIVATE, null);

            db.execSQL("CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,url Text)");
            try{
                db.execSQL("delete from contacts");
            }catch(Exception e){
                Toast.makeText(context, "Table:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("Table",e.toString());
            }

            db.beginTransaction();
            ContentValues vals = new ContentValues();

            for(int i=0;i<mylist.size();i++){
                String CNAME = mylist.get(i).getContactName();
                String CNUMBER = mylist.get(i).getContactNumber();
                String CURL = mylist.get(i).getContactImage();

                vals.put("name",CNAME);
                vals.put("number",CNUMBER);
                vals.put("url",CURL);

                db.insert("contacts", null, vals);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();




        } catch (Exception e) {
            Log.e("error_while_inserting","msg"+e.getMessage()+e.toString());
        }

    }

    /**
     * The bound size()-1 leaves the last item untouched; for example, with three items only the
     * first two change.
     */
    private void hideMenuItems(Menu menu,boolean visible){
        for(int i=0;i<menu.size()-1;i++){
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Must run before showpDialog can show anything; show and hide do nothing while pDialog is
     * null.
     */
    protected void initpDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        if (pDialog != null && !pDialog.isShowing()){
            pDialog.show();
        }

    }

    protected void hidepDialog() {
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes AsyncTask skip onPostExecute, so the task does not touch destroyed
        // views. A network request that is already queued keeps running.
        if (contactsTask!=null){
            contactsTask.cancel(true);
        }

    }
}
