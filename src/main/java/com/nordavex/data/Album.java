/*
 * Serializable type with no fields or methods, carrying no data.
 */
package com.nordavex.data;

import java.io.Serializable;

public class Album implements Serializable {

}
