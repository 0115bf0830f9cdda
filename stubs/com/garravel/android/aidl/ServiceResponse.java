package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the mail client's AIDL parcelable (com.garravel.android.aidl.ServiceResponse): a
 * code, 0 for success, and a message.
 */
public class ServiceResponse implements Parcelable {
    public static final Creator<ServiceResponse> CREATOR = new Creator<ServiceResponse>() {
        @Override
        public ServiceResponse createFromParcel(final Parcel in) {
            return new ServiceResponse(in.readInt(), in.readString());
        }

        @Override
        public ServiceResponse[] newArray(final int size) {
            return new ServiceResponse[size];
        }
    };

    private final int responseCode;
    private final String responseMessage;

    public ServiceResponse(final int responseCode, final String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(responseCode);
        out.writeString(responseMessage);
    }
}
