package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the mail client's AIDL parcelable (com.garravel.android.aidl.RegisterRequest): the
 * registration handshake between the agent and the mail client's MDM agent service.
 */
public class RegisterRequest implements Parcelable {
    public static final Creator<RegisterRequest> CREATOR = new Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(final Parcel in) {
            final RegisterRequest request = new RegisterRequest();
            request.agentPackageName = in.readString();
            request.agentServiceClassName = in.readString();
            request.clientPackageName = in.readString();
            request.clientServiceClassName = in.readString();
            request.clientName = in.readString();
            request.isResponse = in.readInt();
            return request;
        }

        @Override
        public RegisterRequest[] newArray(final int size) {
            return new RegisterRequest[size];
        }
    };

    public String agentPackageName;
    public String agentServiceClassName;
    public String clientPackageName;
    public String clientServiceClassName;
    public String clientName;
    public int isResponse;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(agentPackageName);
        out.writeString(agentServiceClassName);
        out.writeString(clientPackageName);
        out.writeString(clientServiceClassName);
        out.writeString(clientName);
        out.writeInt(isResponse);
    }
}
