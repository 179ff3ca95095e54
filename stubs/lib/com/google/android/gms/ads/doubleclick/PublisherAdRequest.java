// Stand-in for Google Mobile Ads (pre-v20) doubleclick.PublisherAdRequest: the stand-in ads need nothing from a request.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
