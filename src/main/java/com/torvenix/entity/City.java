/*
 * Plain holder for a city's name in a public field, with no accessors.
 */
package com.torvenix.entity;

public class City {
    /**
     * 城市
     */
    public String name;
}
