// Stand-in for Firebase Instance ID: the token identifying this app install.
package com.google.firebase.iid;

/** Result of {@link FirebaseInstanceId#getInstanceId()}. */
public interface InstanceIdResult {
    String getToken();
}
