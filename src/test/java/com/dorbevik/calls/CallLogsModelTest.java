/*
 * Checks CallLogsModel's elapsed-time and duration text and its Parcel round trip. call fixes
 * every constructor value except time and duration.
 */
package com.dorbevik.calls;

import android.os.Parcel;

import com.dorbevik.calls.model.CallLogsModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The call log model's times, durations and parcelling. */
public class CallLogsModelTest extends AppTest {

    static CallLogsModel call(String time, int duration) {
        return new CallLogsModel(4, "bob", "alice", 1, 2, time, duration, 7, 9);
    }

    @Test
    public void agoTakesTheLargestUnit() {
        // 5400000 ms is 1.5 hours and shows as "1 h", the largest whole unit; a negative span
        // shows as Just Now.
        assertEquals("1 h", CallLogsModel.toDuration(5400000));
        assertEquals("Just Now", CallLogsModel.toDuration(-5));
        String twoDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(50)));
        // A time 50 hours before now gives "2 d", and an unparseable time gives "~".
        assertEquals("2 d", call(twoDaysAgo, 0).getLastMessageAgo());
        assertEquals("~", call("yesterday", 0).getLastMessageAgo());
    }

    @Test
    public void durationIsMinutesAndSeconds() {
        assertEquals("0m 42s", call("", 42).get_duration());
        assertEquals("1m 15s", call("", 75).get_duration());
        // 3661 s gives "61m 1s"; minutes are not carried into hours.
        assertEquals("61m 1s", call("", 3661).get_duration());
    }

    @Test
    public void parcellingKeepsTheCall() {
        Parcel parcel = Parcel.obtain();
        call("2026-01-01 10:00:00", 42).writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must go back to 0 before createFromParcel
        // reads.
        parcel.setDataPosition(0);
        CallLogsModel back = CallLogsModel.CREATOR.createFromParcel(parcel);
        assertEquals("7 9 2026-01-01 10:00:00 4 bob 0m 42s 1", back.getFromUserId() + " " + back.getToUserId() + " "
                + back.getDate() + " " + back.getId() + " " + back.getwith_username() + " " + back.get_duration() + " " + back.get_call_type());
    }
}
