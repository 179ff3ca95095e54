// Stand-in for Google Mobile Ads (pre-v20) LoadAdError: the stand-in loads never fail, so none is made.
package com.google.android.gms.ads;

public class LoadAdError {
}
