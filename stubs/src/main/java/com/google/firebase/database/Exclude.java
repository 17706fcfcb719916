/* Stand-in for Firebase Realtime Database's @Exclude (com.google.firebase.database), written for this project:
   a bean property left out when the stand-in maps beans to and from the tree. */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
