/*
 * Stand-in for the data-import SDK's task parameters (the SDK is not served by any reachable
 * registry): a Parcelable holding what the bridge sets, for the stand-in import screen.
 */
package com.ralvetec.client.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class MxParam implements Parcelable {
    private final Bundle values;

    public MxParam() {
        this(new Bundle());
    }

    private MxParam(Bundle values) {
        this.values = values;
    }

    public void setUserId(String userId) { values.putString("userId", userId); }
    public void setApiKey(String apiKey) { values.putString("apiKey", apiKey); }
    public void setFunction(String function) { values.putString("function", function); }
    public void setBannerBgColor(String color) { values.putString("bannerBgColor", color); }
    public void setBannerTxtColor(String color) { values.putString("bannerTxtColor", color); }
    public void setThemeColor(String color) { values.putString("themeColor", color); }
    public void setLoginVersion(String version) { values.putString("loginVersion", version); }
    public void setLoginType(String type) { values.putString("loginType", type); }
    public void setItemCode(String code) { values.putString("itemCode", code); }
    public void setItemType(String type) { values.putString("itemType", type); }
    public void setExtendParams(HashMap<String, String> params) { values.putSerializable("extendParams", params); }

    public String getFunction() {
        return values.getString("function");
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getExtendParams() {
        return (HashMap<String, String>) values.getSerializable("extendParams");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<MxParam> CREATOR = new Creator<MxParam>() {
        @Override
        public MxParam createFromParcel(Parcel source) {
            return new MxParam(source.readBundle(MxParam.class.getClassLoader()));
        }

        @Override
        public MxParam[] newArray(int size) {
            return new MxParam[size];
        }
    };
}
