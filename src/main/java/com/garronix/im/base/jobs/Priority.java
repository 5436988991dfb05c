/*
 * Two int task priority levels, where HIGH is ten times COMMON.
 */
package com.garronix.im.base.jobs;

/**
 * 任务执行优先级
 */
public class Priority {

  public static final int COMMON = 100;

  public static final int HIGH = 1000;
}
