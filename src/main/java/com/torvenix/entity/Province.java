/*
 * A plain holder for a province name and its list of cities, with public fields and no accessors
 * or defaults.
 */
package com.torvenix.entity;

import java.util.LinkedList;

public class Province {
	public String name;
	public LinkedList<City> cities;
}
