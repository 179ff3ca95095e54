// Stand-in for the InMobi SDK's SdkInitializationListener: told when the stand-in SDK is ready.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
