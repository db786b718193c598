/*
 * Records timing and outcome for one ad load identified by a request id. The constructor stamps
 * the load start. markRequestStart and markResponse bracket the network request, and markCallback
 * or markErrorCallback stamp the end together with a ResultType. setCacheInfo is independent of
 * that order. toString derives total, request and processing durations from whichever stamps are
 * present.
 */
package com.velmera.adx.model;

/**
 * 广告加载过程中的指标数据。
 * <p>
 * 用于统一管理请求生命周期中的各项指标，包括：
 * <ul>
 *   <li>时间指标：总加载时间、请求耗时、处理耗时等</li>
 *   <li>结果指标：成功、失败、超时等</li>
 *   <li>缓存指标：是否来自缓存、缓存原始时间</li>
 * </ul>
 */
public final class AdLoadMetrics {
    
    /** 用于标记未记录的时间戳 */
    public static final long TIME_NOT_RECORDED = -1L;
    
    private String requestId;
    private ResultType resultType;
    private String errorMessage;
    private boolean isFromCache;
    /**
     * Stored by setCacheInfo but not printed by toString, which shows only isFromCache.
     */
    private long cacheOriginalTime;
    
    // 时间戳字段
    private long loadStartTime;
    /**
     * These stamps stay 0 until their mark method runs, and toString treats 0 as not recorded.
     */
    private long requestStartTime;
    private long responseTime;
    private long callbackTime;
    
    /**
     * 获取请求ID。
     * @return 请求ID
     */
    public String getRequestId() {
        return requestId;
    }
    
    /**
     * 创建广告加载指标对象。
     * @param requestId 请求ID
     */
    public AdLoadMetrics(String requestId) {
        this.requestId = requestId;
        // The load start is stamped here, so the total duration counts from construction, not from
        // markRequestStart.
        this.loadStartTime = System.currentTimeMillis();
    }
    
    /**
     * 记录回调（不含错误信息）。
     * @param resultType 结果类型
     */
    public void markCallback(ResultType resultType) {
        // Leaves any errorMessage from an earlier markErrorCallback in place, so toString would
        // still print it.
        this.callbackTime = System.currentTimeMillis();
        this.resultType = resultType;
    }
    
    /**
     * 记录错误回调（含错误信息）。
     * @param resultType 结果类型
     * @param errorMessage 错误信息
     */
    public void markErrorCallback(ResultType resultType, String errorMessage) {
        this.callbackTime = System.currentTimeMillis();
        this.resultType = resultType;
        this.errorMessage = errorMessage;
    }
    
    /**
     * 设置缓存信息。
     * @param isFromCache 是否来自缓存
     * @param cacheOriginalTime 缓存原始时间
     */
    public void setCacheInfo(boolean isFromCache, long cacheOriginalTime) {
        this.isFromCache = isFromCache;
        this.cacheOriginalTime = cacheOriginalTime;
    }
    
    /**
     * 标记请求开始时间。
     * <p>
     * 此时间到 {@link #markResponse()} 时间之间的差值即为请求耗时。
     * </p>
     */
    public void markRequestStart() {
        this.requestStartTime = System.currentTimeMillis();
    }
    
    /**
     * 标记响应完成时间。
     * <p>
     * 此时间到回调时间之间的差值即为处理耗时。
     * </p>
     */
    public void markResponse() {
        this.responseTime = System.currentTimeMillis();
    }
    
    /**
     * 广告加载结果类型枚举。
     */
    public enum ResultType {
        /** 加载成功 */
        SUCCESS,
        /** 无填充（无可用广告） */
        NO_FILL,
        /** 加载超时 */
        TIMEOUT,
        /** 加载错误 */
        ERROR
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdLoadMetrics{");
        sb.append("requestId='").append(requestId).append('\'');
        sb.append(", resultType=").append(resultType);
        
        // 总耗时
        long totalDuration = (loadStartTime != 0 && callbackTime != 0) ? 
            (callbackTime - loadStartTime) : TIME_NOT_RECORDED;

        // 请求耗时
        long requestDuration = (requestStartTime != 0 && responseTime != 0) ? 
            (responseTime - requestStartTime) : TIME_NOT_RECORDED;
        
        // 处理耗时（响应完成到回调）
        long processDuration = (responseTime != 0 && callbackTime != 0) ? 
            (callbackTime - responseTime) : TIME_NOT_RECORDED;
        
        // A difference that itself equals -1 also prints N/A, because it matches
        // TIME_NOT_RECORDED.
        sb.append(", totalDuration=").append(totalDuration == TIME_NOT_RECORDED ? "N/A" : totalDuration + "ms");
        sb.append(", requestDuration=").append(requestDuration == TIME_NOT_RECORDED ? "N/A" : requestDuration + "ms");
        sb.append(", processDuration=").append(processDuration == TIME_NOT_RECORDED ? "N/A" : processDuration + "ms");
        sb.append(", isFromCache=").append(isFromCache);
          
        if (errorMessage != null) {
            sb.append(", error=").append(errorMessage);
        }
        sb.append('}');
        return sb.toString();
    }
}
