// Stand-in for the push SDK's channel strategy answer (push/strategy/channel.json), read with Gson.
package com.renvozo.pushkit.sdk.info;

import java.util.List;
import java.util.Map;

public class StrategyBean {

    /** 1 = ok. */
    public int code;
    /** Channel ids to register; the first one is used. */
    public int[] channels;
    /** Register the plain channel together with the vendor one. */
    public boolean combine;
    /** New API host, ending with "/". */
    public String host;
    public List<WakeBean> listWakes;
    /** Delay before waking, ms. */
    public long t_then_wake;
    public Map<String, String> map;
}
