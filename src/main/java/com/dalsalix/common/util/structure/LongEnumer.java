/*
 * Lets callers step through a sequence of primitive long values without boxing.
 */
package com.dalsalix.common.util.structure;

/**
 * long型专用枚举接口
 *
 */
public interface LongEnumer
{
    public boolean hasMoreElements();
    public long nextLong();
}
