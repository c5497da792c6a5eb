/*
 * Stand-in for the ID-card scanner SDK's result (the vendor library is not served by any reachable
 * registry): the fields read from a card, carried in an Intent, read by the short getters the
 * bridge calls.
 */
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {
    /** name, sex, nation, birth year, month, day, address, ID number, issuing authority, validity */
    private final String[] fields;

    public IDCard(String... fields) {
        this.fields = fields.clone();
    }

    public String a() { return fields[0]; }
    public String b() { return fields[1]; }
    public String c() { return fields[2]; }
    public String d() { return fields[3]; }
    public String e() { return fields[4]; }
    public String f() { return fields[5]; }
    public String g() { return fields[6]; }
    public String h() { return fields[7]; }
    public String i() { return fields[8]; }
    public String j() { return fields[9]; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(fields);
    }

    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel in) {
            return new IDCard(in.createStringArray());
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
