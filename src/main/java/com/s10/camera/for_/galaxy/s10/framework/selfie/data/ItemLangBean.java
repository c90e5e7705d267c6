/*
 * Bean pairing a language key with a display name. Both fields are strings, and it can be cloned.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class ItemLangBean extends BaseBean implements Cloneable {
    private String lang_key;

    private String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the superclass clone. Its two fields are immutable strings, so a copy can change
        // its own fields without affecting the source object.
        return super.clone();
    }

    public String getLangKey() {
        return lang_key;
    }

    public void setLangKey(String langKey) {
        lang_key = langKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
