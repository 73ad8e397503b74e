/*
 * Holds one call-log entry between two users and renders it for display. The other party's id and
 * name are chosen by comparing both ends of the call with the signed-in user held by App. A
 * duration in seconds is formatted into an "Xm Ys" string when it is set, and the stored date
 * string becomes a coarse elapsed-time label. Entries move between Android components as
 * Parcelables, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dorbevik.calls.model;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dorbevik.calls.app.App;
import com.dorbevik.calls.constants.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CallLogsModel extends Application implements Constants, Parcelable {

  private int call_id;
  private long fromUserId;
  private long toUserId;
  private String from_username;
  private String to_username;
  private String timeAgo;

  private String date;
  private Integer duration;
  private String formed_duration;
  private LocalDateTime date_3;
  private int video_call;
  private int status;
  private int type;

  private String oppenent_photo;

  private String android_fcm_regId;
  private String ios_fcm_regId;
  /**
   * times and timesString are parallel lists: index i of one is labelled by index i of the other.
   * They run from the largest unit to the smallest, an order toDuration depends on. A month counts
   * as 30 days and a year as 365.
   */
  public static final List<Long> times = Arrays.asList(TimeUnit.DAYS.toMillis(365),
          TimeUnit.DAYS.toMillis(30),
          TimeUnit.DAYS.toMillis(1),
          TimeUnit.HOURS.toMillis(1),
          TimeUnit.MINUTES.toMillis(1),
          TimeUnit.SECONDS.toMillis(1));
  public static final List<String> timesString = Arrays.asList("y", "mo", "d", "h", "m", "s");

  public CallLogsModel() {
    android_fcm_regId = "";
    ios_fcm_regId = "";
  }

  public void set_android_fcm_regId(String regId) {
    android_fcm_regId = regId;
  }

  public String get_android_fcm_regId() {
    return android_fcm_regId;
  }

  public void set_iOS_fcm_regId(String regId) {
    ios_fcm_regId = regId;
  }

  public String get_iOS_fcm_regId() {
    return ios_fcm_regId;
  }

  /**
   * Each setter unboxes or dereferences its argument, so a null Integer throws. The catch then
   * ends construction, leaving that field and every later one in this sequence at their defaults.
   */
  public CallLogsModel(
          Integer call_id,
          String username,
          String call_from, Integer call_type, Integer call_status, String time, Integer duration,
          Integer from_uid, Integer to_uid) {
    android_fcm_regId = "";
    ios_fcm_regId = "";
    try {
      set_call_id(call_id);
      set_username(username);
      set_call_from(call_from);
      set_type(call_type);
      set_status(call_status);
      set_time(time);
      set_duration(duration);
      set_from_uid(from_uid);
      set_to_uid(to_uid);
    } catch (Throwable t) {
    }
  }

  public void set_from_uid(Integer from_uid) {
    // The Integer is unboxed to int and then widened into the long field.
    this.fromUserId = from_uid.intValue();
  }

  public void set_to_uid(Integer to_uid) {
    this.toUserId = to_uid.intValue();
  }

  public void set_call_id(Integer call_id) {
    this.call_id = call_id;
  }

  public void set_username(String username) {
    this.to_username = username;
  }

  public void set_call_from(String call_from) {
    this.from_username = call_from;
  }

  public void set_time(String time) {
    date = time;
  }

  /**
   * If the signed-in user's id equals toUserId, this user received the call and the caller is
   * returned. In every other case toUserId is returned, including when the user matches neither
   * end.
   */
  public Long getWithUserID() {
    if (App.getInstance().getId() == toUserId) {
      return fromUserId;
    } else {
      return toUserId;
    }
  }

  public String getwith_username() {
    // Objects.equals accepts a null on either side. getWithUserFullname below calls equals on
    // App's username directly and so needs it non-null; otherwise both methods pick the same name.
    if (Objects.equals(App.getInstance().getUsername(), to_username)) {
      return from_username;
    } else {
      return to_username;
    }
  }

  public String getWithUserFullname() {
    if (App.getInstance().getUsername().equals(to_username)) {
      return from_username;
    } else {
      return to_username;
    }
  }

  public String getDate() {
    return date;
  }

  /**
   * Parses date as "yyyy-MM-dd HH:mm:ss" in the default time zone and returns "~" when parsing
   * fails. Otherwise it hands the milliseconds elapsed since that moment to toDuration.
   */
  public String getLastMessageAgo() {
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date convertedDate;
    try {
      convertedDate = sdf1.parse(date);
    } catch (ParseException e) {
      return "~";
    }
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").toString();

    Log.e("yepangahai", time);
    long currentTime = System.currentTimeMillis();

    long timeraw = currentTime - convertedDate.getTime();

    return toDuration(timeraw);
  }

  public Integer get_call_type() {
    return type;
  }

  public void set_type(Integer type) {
    this.type = type;
  }

  public void set_status(Integer status) {
    this.status = status;
  }

  /**
   * The two branches are complementary, so exactly one applies. For example, 125 takes the first
   * branch (2 minutes, 5 seconds) and gives "2m 5s", while 45 takes the second and gives "0m 45s".
   * A null duration throws at intValue.
   */
  public void set_duration(Integer duration) {
    Integer seconds = 0;
    Integer minutes = 0;

    this.duration = duration;

    if (duration.intValue() > 59) {
      minutes = duration.intValue() / 60;
      seconds = duration.intValue() % 60;
    }

    // under a minute: show the raw seconds
    if (duration.intValue() < 60) {
      minutes = 0;
      seconds = duration.intValue();
    }

    formed_duration = minutes + "m " + seconds + "s";
  }

  public String get_duration() {
    return formed_duration;
  }

  public int getId() {
    return this.call_id;
  }

  public void setFromUserId(long fromUserId) {
    this.fromUserId = fromUserId;
  }

  public long getFromUserId() {
    return this.fromUserId;
  }

  public void setToUserId(long toUserId) {
    this.toUserId = toUserId;
  }

  public long getToUserId() {
    return this.toUserId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // Field order must match the Parcel constructor exactly.
    dest.writeLong(this.fromUserId);
    dest.writeLong(this.toUserId);
    dest.writeString(this.timeAgo);
    dest.writeString(this.date);
    dest.writeString(this.android_fcm_regId);
    dest.writeString(this.ios_fcm_regId);
    dest.writeInt(this.call_id);
    dest.writeString(this.from_username);
    dest.writeString(this.to_username);
    // writeValue tags the value with its type and so can carry a null Integer, which writeInt
    // cannot; it is read back with readValue at the matching position.
    dest.writeValue(this.duration);
    dest.writeString(this.formed_duration);
    dest.writeInt(this.status);
    dest.writeInt(this.type);
  }

  protected CallLogsModel(Parcel in) {

    this.fromUserId = in.readLong();
    this.toUserId = in.readLong();
    this.timeAgo = in.readString();
    this.date = in.readString();
    this.android_fcm_regId = in.readString();
    this.ios_fcm_regId = in.readString();
    this.call_id = in.readInt();
    this.from_username = in.readString();
    this.to_username = in.readString();
    // readValue returns Object, so the cast restores the Integer, or null if null was written.
    this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
    this.formed_duration = in.readString();
    this.status = in.readInt();
    this.type = in.readInt();
  }

  public static final Creator<CallLogsModel> CREATOR = new Creator<CallLogsModel>() {
    @Override
    public CallLogsModel createFromParcel(Parcel source) {
      return new CallLogsModel(source);
    }

    @Override
    public CallLogsModel[] newArray(int size) {
      return new CallLogsModel[size];
    }
  };

  /**
   * Emits only the largest whole unit, truncated. For example, 90,000 ms gives 0 for years,
   * months, days and hours, then 90000/60000 = 1, so the result is "1 m"; 119,000 ms is also "1
   * m".
   */
  public static String toDuration(long duration) {
    StringBuffer res = new StringBuffer();

    // largest unit that fits at least once wins
    for (int i = 0; i < times.size(); i++) {
      Long current = times.get(i);

      long temp = duration / current;

      if (temp > 0) {
        res.append(temp).append(" ").append(timesString.get(i));

        break;
      }
    }
    // res stays empty only when no unit fits at least once. That happens for under 1000 ms, or for
    // a negative value from a future date.
    if ("".equals(res.toString())) {
      return "Just Now";
    } else {
      return res.toString();
    }
  }
}
