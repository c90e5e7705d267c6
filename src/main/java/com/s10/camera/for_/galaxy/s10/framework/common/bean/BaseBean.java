package com.s10.camera.for_.galaxy.s10.framework.common.bean;

import java.io.Serializable;

/**
 * Base of the app's data beans (parsed from JSON, passed between screens).
 */
public class BaseBean implements Serializable {
}
