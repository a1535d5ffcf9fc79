/*
 * Declares an empty serializable type with no fields or accessors.
 */
package com.torvenix.entity;

import java.io.Serializable;

public class Joke implements Serializable {

}
