package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the permission library's callback marker: the method of the host called when the
 * request with this code is denied with "don't ask again" (String[] deniedList, String[] noShowList).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNoShowRationable {
    int value();
}
