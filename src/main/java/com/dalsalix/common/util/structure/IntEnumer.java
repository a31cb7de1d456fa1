/*
 * Lets callers step through a sequence of primitive int values without boxing.
 */
package com.dalsalix.common.util.structure;

/**
 * int型专用枚举接口
 *
 */
public interface IntEnumer
{
    public boolean hasMoreElements();
    public int nextInt();
}
