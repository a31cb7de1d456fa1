/*
 * Demonstrates Guava's TreeMultimap: keys and each key's values are kept in natural sorted order,
 * and a repeated key-value pair is stored only once. The asMap view is a sorted map, which the
 * code walks in full and then through a key range.
 */
package com.dalsalix.common.db;

import com.google.common.collect.TreeMultimap;

import java.util.Collection;
import java.util.Map;
import java.util.NavigableMap;

/**
 * 一个key可以对应多个值, 且key相同的多个值会被表示为一个值
 * 多个键值对的key会按照自然顺序排序, 支持部分取出部分的键
 *
 */
public class Sample {

    public static void main(String[] args)
    {
        TreeMultimap<Long, Integer> multimap1 = TreeMultimap.create();

        multimap1.put(2L, 2);
        // Putting 4, 3 and 1 under key 1 makes that key's values iterate as 1, 3, 4.
        multimap1.put(1L, 4);
        multimap1.put(1L, 3);
        multimap1.put(1L, 1);

        Map<Long, Collection<Integer>> map1 = multimap1.asMap();

        for (Map.Entry<Long, Collection<Integer>> entry : map1.entrySet()) {
            Long key = entry.getKey();

            Collection<Integer> values = multimap1.get(key);
            for (int value : values) {
                System.out.println("same key value111==> " + value);
            }
        }

        NavigableMap<Long, Collection<Integer>> map2 = multimap1.asMap();
        // The lower bound is inclusive and the upper bound exclusive, so [1, 1) holds no key and
        // the loop below prints nothing.
        Map<Long, Collection<Integer>> subMap = map2.subMap(1L, 1L);

        for (Map.Entry<Long, Collection<Integer>> entry : subMap.entrySet()) {
            Long key = entry.getKey();

            Collection<Integer> values = subMap.get(key);
            for (int value : values) {
                System.out.println("same key value==> " + value);
            }
        }

    }
}
