/*
 * Parcelable pair of a date string and a long value that the toolkit service returns from its Yday
 * queries. It travels as the string followed by the long, and writeToParcel, the protected Parcel
 * constructor and CREATOR all use that order.
 */
package com.garronix.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

public class YData implements Parcelable {
    String date;
    long value;

    public YData(String date, long value) {
        this.date = date;
        this.value = value;
    }

    /**
     * Reads in the same order writeToParcel writes, string first and then long.
     */
    protected YData(Parcel in) {
        date = in.readString();
        value = in.readLong();
    }

    public static final Creator<YData> CREATOR = new Creator<YData>() {
        @Override
        public YData createFromParcel(Parcel in) {
            // Reads the fields inline rather than through the Parcel constructor; Java evaluates
            // arguments left to right, so the string is read before the long.
            return new YData(in.readString(), in.readLong());
        }

        @Override
        public YData[] newArray(int size) {
            return new YData[size];
        }
    };

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeLong(this.value);
    }

    @Override
    public String toString() {
        return "YData{" +
                "date=" + date +
                ", value=" + value +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

}
