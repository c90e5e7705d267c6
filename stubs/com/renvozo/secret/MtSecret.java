// Stand-in for the native crypto library's string transform: returns the input unchanged.
package com.renvozo.secret;

public class MtSecret {

    public static String ToolMtEncode(String value, boolean flag) {
        return value;
    }
}
