/*
 * Callback that ShutdownManager runs on each registered component when shutting down.
 */
package com.dalsalix.common.shutdown;

public interface IShutdown
{
  /**
   * 开始执行shutdown
   */
  public void shutdown();
}
