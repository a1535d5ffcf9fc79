/*
 * A single-method callback that passes an int position to whoever implements it.
 */
package com.torvenix.util;

public interface MyListener {
	public void onclick(int position);
}
