// Stand-in for the PayUmoney SDK's com.payumoney.sdkui.ui.utils.ResultModel (the SDK is not served
// by any registry): the "result" extra of a payment flow, holding an error when the flow failed.
package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.payumoney.core.entity.PayumoneyError;
import com.payumoney.core.entity.TransactionResponse;

public class ResultModel implements Parcelable {

    private final PayumoneyError error;
    private final TransactionResponse transactionResponse;

    public ResultModel(PayumoneyError error, TransactionResponse transactionResponse) {
        this.error = error;
        this.transactionResponse = transactionResponse;
    }

    protected ResultModel(Parcel in) {
        error = in.readParcelable(PayumoneyError.class.getClassLoader());
        transactionResponse = in.readParcelable(TransactionResponse.class.getClassLoader());
    }

    public PayumoneyError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(error, flags);
        dest.writeParcelable(transactionResponse, flags);
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };
}
