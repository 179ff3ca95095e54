/*
 * Bundles a device id, feedback text and an email, all set once in the constructor. toJson writes
 * all three to JSON, using Gson's field names as keys.
 */
package com.project.gugu.music.service.entity;

import com.google.gson.Gson;

public class FeedbackModel {
    private String deviceId;
    private String content;
    private String email;

    public FeedbackModel(String deviceId, String content, String email) {
        this.deviceId = deviceId;
        this.content = content;
        this.email = email;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
