// Stand-in for the push SDK's in-app popup part of a message.
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

public class PopInfo implements Serializable {

    public String title;
    public String desc;
    public String[] buttons;
}
