/*
 * Contract for running an HTTP request from a URL and two string maps, reporting through a
 * RequestCallback and returning the body string.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces;

import java.util.HashMap;

public abstract interface HttpExecutor {

    public abstract String execute(String url, HashMap<String, String> map1, HashMap<String, String> map2, RequestCallback requestCallback);
}
