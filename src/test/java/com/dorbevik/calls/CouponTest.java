package com.dorbevik.calls;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** A voucher tops the balance up once. */
public class CouponTest extends AppTest {

    @Test
    public void voucherAddsItsMinutesOnce() throws Exception {
        signIn(ALICE);
        int before = app.getBalance();
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.coupon_input)).setText("TOPUP10");
        screen.findViewById(R.id.verify_coupon).performClick();
        waitFor(() -> texts(latestDialog()).contains("Recharge Successful"));
        assertEquals(before + 10, app.getBalance());

        screen.findViewById(R.id.verify_coupon).performClick();
        waitFor(() -> texts(latestDialog()).contains("Voucher Validation Failed"));
        assertEquals(before + 10, app.getBalance());
    }
}
