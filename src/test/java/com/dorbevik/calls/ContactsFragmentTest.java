/*
 * Tests ContactsFragment on MainActivity opened with from=contacts. Before each test ALICE is
 * signed in and the phone holds five contacts, with numbers in mixed forms and two of them named
 * Alice. The first opening checks the numbers with the backend and shows the registered contacts
 * first, and a later opening reads the list saved in contacts.db even after the phone's contacts
 * have changed. shown pairs each name with getContactDORBEVIK, which the tests expect as 1 or 0.
 */
package com.dorbevik.calls;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.dorbevik.calls.Helper.ContactVO;
import com.dorbevik.calls.Helper.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's contacts, registered first, kept in contacts.db. */
public class ContactsFragmentTest extends AppTest {

    MainActivity main;

    @Before
    public void phoneContacts() throws Exception {
        signIn(ALICE);
        // Among these, Alice's local form with a space, Bob's form without a plus and Carol's form
        // without a plus all match accounts; +447700900999 and +447700900998 do not.
        contacts("Aaron Unknown", "+447700900999", "Alice", "07700 900001", "Alice", "+447700900998", "Bob", "7700900002",
                "Carol", "447700900003");
    }

    ContactsFragment open() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", "contacts")).setup().get();
        idle();
        return (ContactsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static List<String> shown(ContactsFragment contacts) {
        List<String> names = new ArrayList<>();
        for (ContactVO vo : contacts.contactAdapter.getContactVOList()) {
            names.add(vo.getContactName() + " " + vo.getContactDORBEVIK());
        }
        return names;
    }

    @Test
    public void registeredFirstThenSavedForTheNextOpening() throws Exception {
        List<Request<?>> finished = finishedRequests();
        ContactsFragment contacts = open();
        waitFor(() -> contacts.contactAdapter != null);
        // Entries showing 1 come before entries showing 0, so the two Alices land apart.
        assertEquals("[Alice 1, Bob 1, Carol 1, Aaron Unknown 0, Alice 0]", shown(contacts).toString());
        // Once the list is saved, getContacts reads 1.
        assertEquals(1, SharedPrefHelper.getContacts(app));
        // The availability request is not retried after a timeout.
        assertTrue(givesUpOnTimeout(finished, "account.check_avalable_list"));

        // The provider now holds one contact, yet the new opening still shows the five saved ones,
        // starting with Alice.
        contacts("Nobody", "+447700900997");
        ContactsFragment again = open();
        assertEquals(5, again.contactAdapter.getItemCount());
        assertEquals("Alice", again.contactAdapter.getContactVOList().get(0).getContactName());
    }

    @Test
    public void searchByNameKeepsOneOfEachName() throws Exception {
        ContactsFragment contacts = open();
        waitFor(() -> contacts.contactAdapter != null);
        // "AL" matches both Alices regardless of case, but only one entry per name is kept.
        contacts.onQueryTextChange("AL");
        assertEquals("[Alice 1]", shown(contacts).toString());
    }

    @Test
    public void tapOpensContactDetails() throws Exception {
        ContactsFragment contacts = open();
        // This waits until at least two rows are laid out; row 1 is Bob.
        waitFor(() -> contacts.contactAdapter != null && contacts.rvContacts.getChildCount() > 1);
        View bob = contacts.rvContacts.getChildAt(1);
        float x = bob.getX() + 5, y = bob.getY() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the row, make a tap. The activity is started
        // through the app's context, so it is read from the shadow application.
        contacts.rvContacts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        contacts.rvContacts.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Bob", details.getStringExtra("name"));
        // The number is passed on as the phone stores it, without a country code.
        assertEquals("7700900002", details.getStringExtra("number"));
    }

    @Test
    public void failedRequestStopsTheLoadingAndTheRefresh() throws Exception {
        // Every request fails, and the progress bar must still end up GONE.
        network(request -> {
            throw new NoConnectionError();
        });
        ContactsFragment contacts = open();
        waitFor(() -> contacts.progressBar.getVisibility() == View.GONE);
        // Setting refreshing first lets the test see the refresh being cleared. The listener is
        // read from mListener because SwipeRefreshLayout has no public way to fire it.
        contacts.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(contacts.swipeRefreshLayout, "mListener")).onRefresh();
        waitFor(() -> !contacts.swipeRefreshLayout.isRefreshing() && contacts.rvContacts.getVisibility() == View.VISIBLE);
    }

    @Test
    public void swipeRefreshFetchesAgain() throws Exception {
        ContactsFragment contacts = open();
        waitFor(() -> contacts.contactAdapter != null);
        // The provider is swapped for one holding only Bob, so a refresh that fetches again gives
        // one item.
        contacts("Bob", "7700900002");
        SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(contacts.swipeRefreshLayout, "mListener");
        swipe.onRefresh();
        waitFor(() -> contacts.contactAdapter.getItemCount() == 1);
        assertEquals("[Bob 1]", shown(contacts).toString());
        assertEquals(View.VISIBLE, contacts.rvContacts.getVisibility());
    }
}
