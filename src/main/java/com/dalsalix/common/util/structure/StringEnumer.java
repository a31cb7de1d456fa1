/*
 * Lets callers step through a sequence of String values without casting.
 */
package com.dalsalix.common.util.structure;

/**
 * String型专用枚举接口
 *
 */
public interface StringEnumer
{
    public boolean hasMoreElements();
    public String nextString();
}
