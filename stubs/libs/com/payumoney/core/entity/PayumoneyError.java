// Stand-in for the PayUmoney SDK's error object (the SDK is not served by any registry): the
// message of an error that a payment flow reports through ResultModel.getError().
package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PayumoneyError implements Parcelable {

    private final String message;

    public PayumoneyError(String message) {
        this.message = message;
    }

    protected PayumoneyError(Parcel in) {
        message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Creator<PayumoneyError> CREATOR = new Creator<PayumoneyError>() {
        @Override
        public PayumoneyError createFromParcel(Parcel in) {
            return new PayumoneyError(in);
        }

        @Override
        public PayumoneyError[] newArray(int size) {
            return new PayumoneyError[size];
        }
    };
}
