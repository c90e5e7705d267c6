package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the permission library's callback marker: the method of the host called when the
 * request with this code is denied (String[] deniedList).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDined {
    int value();
}
