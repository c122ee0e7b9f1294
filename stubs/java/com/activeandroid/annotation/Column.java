/*
 * Stand-in for ActiveAndroid's @Column (the ActiveAndroid ORM is not served on Maven Central).
 * Part of the small replacement in com.activeandroid: names the SQLite column a field is stored in.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * Required here, whereas ActiveAndroid's has a default and further options.
	 */
	String name();
}
