/*
 * Keeps a cache directory under a size limit after one of its files is used. The file's modified
 * time is refreshed first. Then every file in the parent directory is sorted with
 * ModifiedTimeComparator and deleted in that order until the summed length is no more than
 * maxSize. TrimCacheTask wraps one trimCache call for submission to the single-thread executor and
 * drops any Exception it throws.
 */
package com.velmera.adx.hotfix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Refreshes a cache file's time, then deletes sibling files until the directory fits maxSize. This
 * only works when the instance is a MaxSizeTrimmer, otherwise the cast throws.
 */
public abstract class FileCacheTrimmer implements Marker2 {

    /**
     * A single thread runs submitted trims one after another, so two trims never walk the
     * directory at once.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final class TrimCacheTask implements Callable {

        public final File file;

        @Override
        public final Object call() {
            try {
                trimCache(this.file);
            } catch (Exception e) {
                //fail silently
            }

            return null;
        }

        public TrimCacheTask(File file) {
            this.file = file;
        }
    }

    public final void trimCache(File file) throws IOException {
        if (file.exists()) {
            // 无法更新修改时间时，通过重写最后一个字节来刷新文件时间
            if (!file.setLastModified(System.currentTimeMillis())) {
                long length = file.length();
                // An empty file has no byte to rewrite, so it is deleted and recreated to get a
                // new timestamp. If either step fails, an IOException is thrown.
                if (length == 0L) {
                    if (!file.delete() || !file.createNewFile()) {
                        throw new IOException("Error recreate zero-size file " + file);
                    }
                } else {
                    // Writing the last byte back with its own value leaves the content unchanged
                    // but updates the modified time. "rwd" makes the write reach the device
                    // synchronously.
                    RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
                    try {
                        accessFile.seek(length - 1L);
                        byte lastByte = accessFile.readByte();
                        accessFile.seek(length - 1L);
                        accessFile.write(lastByte);
                    } finally {
                        accessFile.close();
                    }
                }
            }
        }

        // Trimming runs even when the file does not exist. The listing includes the file itself,
        // so it can be deleted too.
        File parentFile = file.getParentFile();
        List files = new LinkedList();
        // If listFiles returns null, the list stays empty, the total is 0 and nothing is deleted.
        File[] children = parentFile.listFiles();
        if (children != null) {
            files = Arrays.asList(children);
            Collections.sort(files, new FileSortUtils.ModifiedTimeComparator());
        }

        long totalSize = 0L;
        Iterator sizeIterator = files.iterator();

        while (sizeIterator.hasNext()) {
            File child = ((File) sizeIterator.next());
            totalSize += child.length();
        }

        // 按排序顺序删除文件，直到总大小不超过上限
        long fileSize;
        Iterator iterator;
        // Only bytes actually deleted are subtracted, and a failed delete counts as 0. Example:
        // sizes 5, 3, 4 (total 12) with maxSize 6: deleting 5 leaves 7, deleting 3 leaves 4, and
        // the loop stops.
        for (iterator = files.iterator(); iterator.hasNext(); totalSize -= fileSize) {
            File child = ((File) iterator.next());
            if (totalSize <= ((MaxSizeTrimmer) this).maxSize) {
                break;
            }

            fileSize = child.length();
            if (!child.delete()) {
                fileSize = 0L;
            }
        }
    }
}
