/* Stand-in for the maker's common device library (not served by any registry): only what the SDK calls. */
package com.velmera.common.serialize.gson;

/** Hands on to Google's Gson, which is final and so is wrapped. */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
