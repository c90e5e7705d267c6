package com.renvozo.webcore;

/**
 * Stand-in for the web SDK's constants: which web engine to use.
 */
public class MTWebConst {

    public enum WebType {
        SYSTEM, X5
    }
}
