// Stand-in for the mbccore JNI that hands the effect renderer a table of native image functions.
// No native library here: the table handle is 0.
package com.renvozo.core.mbccore;

public class RegisterMBCFunctionsJni {

    public static long getCallBackFunctions() {
        return 0L;
    }
}
