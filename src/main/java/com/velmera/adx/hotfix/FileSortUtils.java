/*
 * Helpers for file caches: a comparator that orders files by last-modified time, oldest first, and
 * a check that a directory exists or can be created.
 */
package com.velmera.adx.hotfix;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

/** file utils. */
public final class FileSortUtils {



  public static final class ModifiedTimeComparator implements Comparator<File> {
    @Override
    public final int compare(File left, File right) {
      long leftModified = left.lastModified();
      long rightModified = right.lastModified();

      // Explicit branches return -1, 0 or 1; equal timestamps, including 0 for files that do not
      // exist, compare as equal.
      if (leftModified < rightModified) {
        return -1;
      } else //noinspection UseCompareMethod
      if (leftModified == rightModified) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   * Throws IOException when the path exists but is not a directory, or when mkdirs fails; an
   * existing directory returns unchanged.
   */
  public static void ensureDirectory(File directory) throws IOException {
    if (directory.exists()) {
      if (!directory.isDirectory()) {
        throw new IOException("File " + directory + " is not directory!");
      }
    } else {
      if (!directory.mkdirs()) {
        throw new IOException(
            String.format("Directory %s can't be created", directory.getAbsolutePath()));
      }
    }
  }
}
