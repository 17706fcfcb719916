/* Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (com.google.firebase.database), written for this project:
   the stand-in ignores unknown keys when it fills a bean in any case. */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
