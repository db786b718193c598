package com.velmera.adx.hotfix;

import java.io.File;

/** file ready callback */
public interface FileReadyCallback {

  /**
   * callback when cache is available
   *
   * @param cacheFile file
   * @param errorCode error code
   */
  void onCacheAvailable(File cacheFile, int errorCode);
}
