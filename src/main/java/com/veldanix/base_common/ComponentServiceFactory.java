/*
 * Static entry point that resolves a service interface to a provider instance through Java's
 * ServiceLoader.
 */
package com.veldanix.base_common;

import java.util.ServiceLoader;

public class ComponentServiceFactory {
    // 通过ServiceLoader加载第一个实现类实例，找不到时返回null
    public static <T> T load(Class<T> service) {
        try {
            // With no registered provider, next() throws NoSuchElementException, and the catch
            // turns it into null.
            return ServiceLoader.load(service).iterator().next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
