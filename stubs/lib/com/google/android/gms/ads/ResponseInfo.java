// Stand-in for Google Mobile Ads ResponseInfo: each stand-in load gets its own response id.
package com.google.android.gms.ads;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }
}
