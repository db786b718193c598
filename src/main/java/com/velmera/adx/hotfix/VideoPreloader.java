package com.velmera.adx.hotfix;

import android.text.TextUtils;
import android.util.Log;

import com.velmera.adx.sdk.bridge.ThreadBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频缓存下载管理器
 * <p>
 * 以任务标识去重，同一标识同时只执行一个下载任务。
 */
public final class VideoPreloader {
    
    /**
     * The holder class is only initialised on first access, so the instance is created lazily. The
     * JVM makes that initialisation thread-safe.
     */
    public static final class SingletonHolder {
        public static final VideoPreloader INSTANCE = new VideoPreloader();
    }
    
    // 最大缓存大小（1MB = 1024 * 1024 字节）
    public long maxFileSize = 1048576L;
    
    // 当前正在进行的异步下载任务
    public final HashMap<String, VideoCacheLoadTask> downloadTasks = new HashMap<String, VideoCacheLoadTask>();

    // 任务执行期间再次请求同一标识的监听器，任务结束时一并通知
    public final HashMap<String, ArrayList<VideoCacheLoadTask.CacheLoadListener>> waitingListeners = new HashMap<String, ArrayList<VideoCacheLoadTask.CacheLoadListener>>();
    
    /**
     * 开始下载视频的方法
     * 1. 检查缓存文件是否已存在
     * 2. 检查 .download 临时文件是否存在
     * 3. 检查视频URL是否为本地文件
     * 4. 创建异步下载任务（如果需要）
     */
    public synchronized void startDownload(VideoCacheProxy proxy, String url, String tag, VideoCacheLoadTask.CacheLoadListener loadListener) {
        // 获取视频URL
        String videoUrl = proxy.getUrl(true, url);
        
        // 缓存文件及下载临时文件
        File videoFileCache = new File(proxy.cacheConfig.cacheDir, FileNameUtils.buildFileName(url));
        // The partial download sits next to the cache file and has the ".download" suffix added.
        File downloadFile = new File(videoFileCache.getParentFile(), videoFileCache.getName() + ".download");

        // 检查缓存是否已存在
        if(videoFileCache.exists()){
            // 检查文件大小是否达到最大限制
            if(videoFileCache.length() >= maxFileSize){
                // A file only counts as cached once it reaches maxFileSize. A shorter file falls
                // through and is downloaded again.
                Log.i("videoCache",tag+":file exist or download exists--"+videoUrl);
                // This listener runs while the startDownload lock is held. With maxFileSize
                // 1048576, a 600000-byte cache file is not counted and the download runs again.
                loadListener.onResult(true, null);
                return;
            }
        }

        // 检查下载临时文件是否存在
        if(downloadFile.exists()){
            // A partial file at least maxFileSize long also counts as done.
            if(downloadFile.length() >= maxFileSize){
                Log.i("videoCache",tag+":file exist or download exists--"+videoUrl);
                loadListener.onResult(true, null);
                return;
            }
        }
        
        // 如果视频URL不是http/https开头，说明是本地文件
        if(!videoUrl.startsWith("http")){
            // startsWith("http") also covers https. Any other scheme or path is reported as
            // success without downloading.
            Log.i("videoCache",tag+":is local file-- "+videoUrl);
            loadListener.onResult(true, null);
            return;
        }

        // 任务标识：取 MD5，为空时退回 hashCode
        String taskId = UrlHasher.md5(url);
        // The cache name and the task id both come from url, not from videoUrl. If url
        // is null, the id becomes "0".
        if (TextUtils.isEmpty(taskId)) {
            taskId = String.valueOf(url == null ? 0 : url.hashCode());
        }
        // The completion callback needs an effectively final copy of the id.
        final String finalTaskId = taskId;

        // 创建异步下载任务
        VideoCacheLoadTask videoCacheLoadTask = new VideoCacheLoadTask(videoUrl, maxFileSize,
                (success, e) -> {
                    // 任务完成回调：更新日志和移除任务
                    onTaskFinished(tag, finalTaskId, loadListener, success, e);
                },
                tag
        );

        // 如果没有相同的任务正在执行，则执行新任务
        if(!downloadTasks.containsKey(taskId)){
            // startDownload is synchronized, so the check and the put happen as one step for
            // callers of this method.
            Log.i("videoCache",tag+":"+taskId+" task add");
            // Only the first caller's task is queued. For a later caller with the same id, the
            // task built above is dropped and its listener waits instead.
            downloadTasks.put(taskId, videoCacheLoadTask);
            // 在 HTTP 线程池中执行视频下载
            ThreadBridge.getHttpPool().execute(videoCacheLoadTask);
        } else {
            // The running task's result is handed to this listener as well when it finishes.
            ArrayList<VideoCacheLoadTask.CacheLoadListener> waiting = waitingListeners.get(taskId);
            // Waiting listeners are kept per id and are handed the result together in
            // onTaskFinished.
            if (waiting == null) {
                waiting = new ArrayList<VideoCacheLoadTask.CacheLoadListener>();
                waitingListeners.put(taskId, waiting);
            }
            waiting.add(loadListener);
        }
    }

    /**
     * 任务完成时的回调处理
     * 输出日志、通知监听器并从 downloadTasks 中移除
     */
    private void onTaskFinished(String tag, String taskId, VideoCacheLoadTask.CacheLoadListener listener, boolean success, Exception e) {
        // The listener is notified before the task id is removed. A matching startDownload during
        // that window still finds the old id and waits for this result.
        Log.i("videoCache",tag+":"+taskId+" task finish");
        // The task's own listener runs without this object's lock held.
        listener.onResult(success, e);
        ArrayList<VideoCacheLoadTask.CacheLoadListener> waiting;
        // The id and its waiting list are removed together under the lock, so a later
        // startDownload with this id starts a new task instead of joining the finished one.
        synchronized (this) {
            downloadTasks.remove(taskId);
            waiting = waitingListeners.remove(taskId);
        }
        // Waiting listeners get the same success flag and exception as the first listener, outside
        // the lock.
        if (waiting != null) {
            for (VideoCacheLoadTask.CacheLoadListener waitingListener : waiting) {
                waitingListener.onResult(success, e);
            }
        }
    }
}
