/*
 * Receives a task's progress with offset and total, errors, status paths, completion details and
 * cancellation.
 */
package com.velmera.adx.hotfix;

public interface TaskCallback {
    void onProgress(int progress, long currentOffset, long total);

    void onError(Exception e);

    void onStatus(String filePath);

    void onComplete(boolean isFinished, long fileSize, HttpHeaders headers, long startOffset);

    void onCancel();

}
