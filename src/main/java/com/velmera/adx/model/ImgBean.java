/*
 * Holds an image's URL and pixel size read from JSON; missing keys give an empty URL and zero
 * sizes, and a null object leaves url null.
 */
package com.velmera.adx.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ImgBean implements Serializable {
    public String url;
    public int width;
    public int height;

    public ImgBean(JSONObject object) {
        if (object != null) {
            url = object.optString("url");
            width = object.optInt("width");
            height = object.optInt("height");
        }
    }

    @Override
    public final String toString() {
        return "ImgBean{" +
               "url='" + url + '\'' +
               ", width=" + width +
               ", height=" + height +
               '}';
    }
}
