package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cache file of one video. Until the whole video is written the data sits in
 * "name.download"; complete() then renames it to the final name and reopens it read-only. Each
 * close and completion refreshes the file's time and lets the trimmer trim the folder.
 */
public final class DiskCache implements ProxyCacheStorage {

    private static final String TEMP_SUFFIX = ".download";

    public final FileCacheTrimmer trimmer;
    public File file;
    private RandomAccessFile dataFile;

    public DiskCache(File file, FileCacheTrimmer trimmer) throws ProxyCacheException {
        this.trimmer = Preconditions.requireNonNull(trimmer);
        try {
            FileSortUtils.ensureDirectory(file.getParentFile());
            boolean completed = file.exists();
            this.file = completed ? file : new File(file.getParentFile(), file.getName() + TEMP_SUFFIX);
            this.dataFile = new RandomAccessFile(this.file, completed ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    @Override
    public synchronized long available() throws ProxyCacheException {
        try {
            return dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            return dataFile.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + buffer.length + " bytes at " + offset + " from " + file, e);
        }
    }

    /** Appends to the end of the file. */
    @Override
    public synchronized void write(byte[] data, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) {
                throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
            }
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing " + length + " bytes to " + file, e);
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException {
        try {
            dataFile.close();
            touch();
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    /** Marks the cache complete: the temp file takes the final name. */
    @Override
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        close();
        String name = file.getName();
        File completed = new File(file.getParentFile(), name.substring(0, name.length() - TEMP_SUFFIX.length()));
        if (!file.renameTo(completed)) {
            throw new ProxyCacheException("Error renaming file " + file + " to " + completed + " for completion!");
        }
        file = completed;
        try {
            dataFile = new RandomAccessFile(file, "r");
            touch();
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        return !file.getName().endsWith(TEMP_SUFFIX);
    }

    private void touch() {
        trimmer.executor.submit(trimmer.new TrimCacheTask(file));
    }
}
