package com.velmera.adx.hotfix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The downloader the download workers share: fetches a task's URL through the network client
 * into the file getFileName() in the folder getDirectory(), reporting to the task's TaskCallback.
 */
public final class FileDownloader {
    public static FileDownloader instance;
    public final NetworkClient client;

    public FileDownloader(NetworkClient client) {
        this.client = client;
    }

    /**
     * onComplete when the transfer starts (with the headers and the total size, -1 if unknown),
     * onProgress on each new percent, onStatus with the file path at the end, onError on failure.
     */
    public void download(DownloadRequest task) {
        TaskCallback callback = task.getCallback();
        HttpResponse response = client.connect(task);
        File file = null;
        try {
            if (response.exception != null) {
                throw response.exception;
            }
            ResponseHeaders headers = (ResponseHeaders) response.headers;
            String code = (String) headers.getFirst("ResponseCode");
            if (!code.startsWith("2")) {
                throw new IOException("The server response code " + code);
            }
            String length = (String) headers.getFirst("Content-Length");
            long total = length == null ? -1 : Long.parseLong(length);
            callback.onComplete(false, total, headers, 0);
            file = new File(task.getDirectory(), task.getFileName());
            file.getParentFile().mkdirs();
            InputStream input = response.stream;
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                for (int n; (n = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        callback.onProgress(percent, done, total);
                    }
                }
            }
            callback.onStatus(file.getAbsolutePath());
        } catch (Exception e) {
            // A part-written file would pass for the download at its path: drop it.
            if (file != null) {
                file.delete();
            }
            callback.onError(e);
        } finally {
            FileUtils.closeQuietly(response);
        }
    }
}
