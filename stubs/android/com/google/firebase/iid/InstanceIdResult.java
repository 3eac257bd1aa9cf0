/*
 * Stand-in for Firebase instance IDs (com.google.firebase.iid), which need Google Play services
 * that no machine here has: the result of getInstanceId(), holding the push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
