/*
 * Keeps each MemoryTrimmable that Fresco registers, so that one trim call can pass a trim level to
 * all of them.
 */
package com.talnonia.android.base;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 收集 Fresco 注册的可回收对象，内存紧张时由 BMApplication.onTrimMemory 统一回收
 */
public class FrescoMemoryTrimmableRegistry implements MemoryTrimmableRegistry {
    /**
     * Copy-on-write, so registrations can change while trim iterates over a snapshot; a duplicate
     * registration is stored once.
     */
    private final Set<MemoryTrimmable> trimmables = new CopyOnWriteArraySet<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }

    /**
     * Passes the same trim type to each registered object; with none registered it does nothing.
     */
    public void trim(MemoryTrimType trimType) {
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(trimType);
        }
    }
}
