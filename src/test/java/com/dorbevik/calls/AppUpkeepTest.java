/*
 * Checks how App keeps the account in step with the backend, with BOB signed in before each test.
 * Each test calls an App method and then polls with waitFor until the effect shows, either in App
 * or in what post reads back from the server. The chat test builds ChatActivity from its extras
 * alone.
 */
package com.dorbevik.calls;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** App keeping the account up to date with the backend, and the chat screen. */
public class AppUpkeepTest extends AppTest {

    /**
     * Holds the id and token that App received from authorize. It still reaches the server after
     * App clears its own id, which the logout test relies on.
     */
    String session;

    @Before
    public void signedIn() throws Exception {
        signIn(BOB);
        session = "accountId=" + app.getId() + "&accessToken=" + app.getAccessToken();
    }

    @Test
    public void reloadTakesTheBackendsBalance() throws Exception {
        int before = app.getBalance();
        // Funds are added behind App's back, so App sees them only after the reload round trip: a
        // balance of 10 becomes 15.
        post("account.addFunds", session + "&funds=5");
        app.reload();
        waitFor(() -> app.getBalance() == before + 5);
    }

    @Test
    public void gcmTokenAndLocationReachTheBackend() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The simulated GPS fix gives updateGeoLocation a last known location, and the test waits
        // for its latitude to appear on the server.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        app.setGcmToken("token-1");
        app.updateGeoLocation();
        waitFor(() -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so post's failures become
                // AssertionErrors, which also end waitFor.
                JSONObject account = post("account.authorize", session).getJSONArray("account").getJSONObject(0);
                return account.getString("gcm_regid").equals("token-1") && account.getDouble("lat") == 51.5;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        app.getRequestQueue().stop(); // the network thread takes the request after logout() returns
        app.logout();
        // The id is cleared at once, while the logout request is still held in the stopped queue.
        assertEquals(0, app.getId());
        app.getRequestQueue().start();
        waitFor(() -> {
            try {
                // The old session is expected to come back with error true once the queued logout
                // has reached the server.
                return post("account.getSettings", session).getBoolean("error");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void chatOpensForThePartnerInItsExtras() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("withProfile", "Dorbevik Support").putExtra("number", "+18005550100")).setup().get();
        assertEquals("Dorbevik Support", chat.getTitle().toString());
        // Both extras end up as texts inside container_body, name first.
        assertEquals("Dorbevik Support\n+18005550100\n", texts(chat.findViewById(R.id.container_body)));
        assertEquals(chat.getSupportFragmentManager().findFragmentById(R.id.container_body), com.dorbevik.calls.app.App.getChatFragment());
    }
}
