/*
 * Runtime-retained annotation that carries an array of type strings, readable by reflection.
 */
package com.aldelin.sgcp.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeList {
	String[] type();
}
