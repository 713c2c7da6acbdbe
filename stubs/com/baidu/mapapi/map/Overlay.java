/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.*), whose native code cannot run here.
 * Something drawn on the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
