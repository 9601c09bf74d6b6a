// Replacement for the ActiveAndroid ORM: marks a model field stored as a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/** SQLite conflict clause used with UNIQUE. */
	enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

	String name();

	boolean notNull() default false;

	boolean unique() default false;

	ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
