package com.dorbevik.calls;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its navigation, and the support chat. */
public class MainActivityTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        signIn(ALICE);
        contacts();
    }

    MainActivity open(String from) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", from)).setup().get();
        idle();
        return main;
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void callsFirstThenContactsAndAirtime() {
        MainActivity main = open(null);
        assertTrue(shown(main) instanceof CallsFragment);
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_contacts);
        idle();
        assertTrue(shown(main) instanceof ContactsFragment);
        navigation.setSelectedItemId(R.id.nav_airtime);
        assertEquals(CouponActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromExtraShowsContactsOrOpensAirtime() {
        assertTrue(shown(open("contacts")) instanceof ContactsFragment);
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shown(open("Airtime")) instanceof CallsFragment);
        assertEquals(CouponActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportOpensTheChatWithTheSupportAccount() throws Exception {
        MainActivity main = open(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_support);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Dorbevik Support", chat.getStringExtra("withProfile"));
        assertEquals(1L, chat.getLongExtra("profileId", 0));
    }
}
