package com.velmera.adx.model;

/**
 * App安装状态枚举
 * <p>
 * 状态码按状态流转的顺序递增。
 * <p>
 * 状态流转示例：
 * 1. 仅安装：UNKNOWN(0) → NOT_DOWNLOADED(10) → DOWNLOADING(20) → DOWNLOADED(30) 
 *           → INSTALLING(40) → INSTALLED(50)
 * 2. 安装并打开：UNKNOWN(0) → NOT_DOWNLOADED(10) → DOWNLOADING(20) → DOWNLOADED(30) 
 *               → INSTALLING(40) → INSTALLED(50) → OPENED(60)
 */
public enum AppInstallState {
    /** 未知状态。应用安装状态尚未确定 */
    UNKNOWN(0),
    /** 未下载。应用尚未开始下载 */
    NOT_DOWNLOADED(10),
    /** 下载中。应用正在下载过程中 */
    DOWNLOADING(20),
    /** 下载失败 */
    DOWNLOAD_FAILED(25),
    /** 已下载。应用下载完成，但尚未开始安装 */
    DOWNLOADED(30),
    /** 安装中。应用正在安装过程中 */
    INSTALLING(40),
    /** 安装失败 */
    INSTALL_FAILED(45),
    /** 已安装 */
    INSTALLED(50),
    /** 已打开。应用已安装并被打开 */
    OPENED(60);
    
    /** 状态码，数值越大表示状态越靠后 */
    public final int code;
    
    /**
     * 构造函数
     *
     * @param code 状态码
     */
    AppInstallState(int code) {
        // Failure codes sit between their neighbours, for example 20 < 25 < 30. Comparing codes
        // therefore places a failure after its in-progress state but before the success state.
        this.code = code;
    }
}
