package com.velmera.adx.hotfix;

/**
 * 同时实现 ResultCallback 的 Runnable 任务
 */
public interface RunnableTask extends ResultCallback, Runnable {
}
