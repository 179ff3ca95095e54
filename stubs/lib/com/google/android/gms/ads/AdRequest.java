// Stand-in for Google Mobile Ads (pre-v20) AdRequest: the stand-in ads need nothing from a request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
