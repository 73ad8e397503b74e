package com.dorbevik.calls;

import android.widget.EditText;

import com.dorbevik.calls.Helper.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new account gives its full name. */
public class SignupTest extends AppTest {

    @Test
    public void fullNameIsSavedOnTheBackendAndInApp() throws Exception {
        app.authorize(post("account.check_phone", "phone=" + URLEncoder.encode("+447700900555", "UTF-8")));
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.signup_fullname);

        screen.findViewById(R.id.signup_button).performClick();
        assertNotNull(name.getError());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        name.setText("Dan Example");
        screen.findViewById(R.id.signup_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartServices.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Dan Example", app.getFullname());
        assertTrue(SharedPrefHelper.getLoginState(app));
        assertEquals("Dan Example", post("account.get_by_number", "accountId=" + app.getId() + "&accessToken="
                + app.getAccessToken() + "&phone=%2B447700900555").getString("fullname"));
    }
}
