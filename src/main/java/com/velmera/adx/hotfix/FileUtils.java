/*
 * Static file and stream helpers. Copy and read failures are rethrown unchecked through
 * sneakyThrow, while the other helpers return false or 0, log, or skip.
 */
package com.velmera.adx.hotfix;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class FileUtils {
    /**
     * Copies in 4096-byte chunks and flushes at the end of input. Both streams are closed in
     * finally, and a failure such as a missing source propagates as the original exception with no
     * throws clause.
     */
    public static void copyFile(File from, File to) {
        try {
            FileInputStream input = null;
            FileOutputStream output = null;
            try {
                input = new FileInputStream(from);
                output = new FileOutputStream(to);
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = input.read(buffer);
                    if (len != -1) {
                        output.write(buffer, 0, len);
                    } else {
                        output.flush();
                        return;
                    }
                }
            } finally {
                closeQuietly(input);
                closeQuietly(output);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns true if the path is or becomes a directory. An empty path gives false, and a plain
     * file at that path is deleted first so that mkdirs can create the directory.
     */
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            }
            dir.delete();
        }
        return dir.mkdirs();
    }

    /**
     * Decodes with the platform default charset and leaves inputStream open, so the caller must
     * close it.
     */
    public static String readStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            output.close();
            byte[] data = output.toByteArray();
            return new String(data);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Calls two no-argument StatFs methods by name and returns their product; for example, a block
     * size of 4096 times 1000 available blocks gives 4096000. They must return long on API 18 and
     * up and int below that. A missing method, a wrong return type or any other failure gives 0.
     */
    public static long getStatProduct(StatFs statFs, String blockSizeMethod, String availableBlocksMethod) {
        long result;
        try {
            Method getBlockSizeMethod = statFs.getClass().getMethod(blockSizeMethod);
            getBlockSizeMethod.setAccessible(true);
            Method getBlocksMethod = statFs.getClass().getMethod(availableBlocksMethod);
            getBlocksMethod.setAccessible(true);

            long blockSize;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = (Long) getBlockSizeMethod.invoke(statFs);
                availableBlocks = (Long) getBlocksMethod.invoke(statFs);
            } else {
                blockSize = (Integer) getBlockSizeMethod.invoke(statFs);
                availableBlocks = (Integer) getBlocksMethod.invoke(statFs);
            }
            result = blockSize * availableBlocks;
        } catch (Throwable ignored) {
            return 0;
        }
        return result;
    }

    /**
     * Null is ignored and a failing close is only logged, so the method can be used in finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtils.logWarning(e);
        }
    }

    /**
     * An existing file is deleted first; if that delete fails, createNewFile returns false because
     * the file still exists.
     */
    public static boolean createNewFile(File file) {
        if (file.exists()) {
            file.delete();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isWritable(String path) {
        return new File(path).canWrite();
    }

    /**
     * Deletes depth-first because a non-empty directory cannot be deleted. Null or missing targets
     * are ignored, and if listFiles returns null the final delete fails quietly.
     */
    public static void deleteRecursively(File target) {
        if (target != null && target.exists()) {
            File[] children;
            if (target.isFile()) {
                target.delete();
                return;
            }
            if (!target.isDirectory()) {
                return;
            }
            if ((children = target.listFiles()) != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            target.delete();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
