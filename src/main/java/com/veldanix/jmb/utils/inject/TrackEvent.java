/*
 * Runtime-retained marker whose eventName, empty by default, names tracked events.
 */
package com.veldanix.jmb.utils.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TrackEvent {
    String eventName() default "";
}
