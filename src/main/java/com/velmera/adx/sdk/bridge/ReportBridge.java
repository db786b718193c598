package com.velmera.adx.sdk.bridge;

import com.velmera.media.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event-log queue: each log is stored first, then sent in batches through the channel's upload
 * task. A batch is deleted once the server has it and kept for the next try when the upload fails.
 */
public final class ReportBridge {

    private static final int BATCH_SIZE = 20;
    /**
     * One worker thread runs every store access and flush, so uploading and flushPending are only
     * ever touched on it.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Map<Integer, Channel> CHANNELS = new ConcurrentHashMap<>();

    private ReportBridge() {
    }

    private static final class Channel {
        final int priority;
        volatile BridgeAdLogTask uploadTask;
        volatile BridgeSQLiteHelper db;
        boolean uploading;
        /** Logs came while a batch was in flight: flush again once it ends, however it ends. */
        boolean flushPending;

        Channel(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Sets up a channel and sends what an earlier run left in its store. Set up again, the channel
     * keeps its state, so a batch still in flight is not sent twice.
     */
    public static synchronized void initSQL(int channel, BridgeAdLogTask uploadTask, BridgeSQLiteHelper db) {
        // computeIfAbsent keeps an existing channel together with its uploading state.
        Channel c = CHANNELS.computeIfAbsent(channel, Channel::new);
        c.uploadTask = uploadTask;
        c.db = db;
        WORKER.execute(() -> flush(c));
    }

    /** Logs sent before the channel is set up have no store and are dropped. */
    public static void logNormPriority(int channel, AdLog log) {
        Channel c = CHANNELS.get(channel);
        if (c == null || log == null) {
            return;
        }
        WORKER.execute(() -> {
            // The log is stored before any send, so it survives a failed upload.
            c.db.insert(log);
            flush(c);
        });
    }

    /** Runs on the worker; one batch is in flight at a time. */
    private static void flush(Channel c) {
        // While a batch is in flight, the request is only noted, and that batch's outcome triggers
        // the next flush.
        if (c.uploading) {
            c.flushPending = true;
            return;
        }
        c.flushPending = false;
        BridgeSQLiteHelper db = c.db;
        // A batch holds up to 20 logs. For example, 45 stored logs go out as 20, then 20, then 5.
        List<AdLog> batch = db.query(BATCH_SIZE);
        if (batch.isEmpty()) {
            return;
        }
        c.uploading = true;
        c.uploadTask.onLogCallback(batch, c.priority, new BridgeAdLogTask.OnUploadCallback() {
            @Override
            public void onSuccess(List logs) {
                // The upload callback may come on any thread. Moving back to the worker keeps
                // channel state on one thread.
                WORKER.execute(() -> {
                    List<Long> ids = new ArrayList<>();
                    for (Object log : logs) {
                        ids.add(((AdLog) log).id);
                    }
                    // Only the logs the upload task hands back are deleted. Any log from the batch
                    // it leaves out stays stored and is sent again.
                    db.delete(ids);
                    c.uploading = false;
                    flush(c);
                });
            }

            @Override
            public void onFailure() {
                WORKER.execute(() -> {
                    c.uploading = false;
                    // After a failure the batch stays stored, and it is sent again only when
                    // another flush has been requested.
                    if (c.flushPending) {
                        flush(c);
                    }
                });
            }
        });
    }
}
