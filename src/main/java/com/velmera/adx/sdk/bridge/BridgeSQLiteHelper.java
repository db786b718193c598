package com.velmera.adx.sdk.bridge;

import com.velmera.media.AdLog;

import java.util.List;

/** The store the report queue keeps its logs in until the server has them. */
public interface BridgeSQLiteHelper {
    void insert(AdLog log);

    /**
     * Returns at most number logs. An empty list means there is nothing to send.
     */
    List<AdLog> query(int number);

    /**
     * The ids are AdLog.id values.
     */
    void delete(List<Long> ids);
}
