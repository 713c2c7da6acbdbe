/*
 * Empty type for the analytics reply's data, so Gson ignores its JSON fields.
 */
package com.veldanix.jmb.logic.analytics.payload;

public class AnalyticsPayload {
}
