// Stand-in for the share SDK's platform listener: action started / action finished with a result.
package com.renvozo.libmtsns.framwork.i;

import com.renvozo.libmtsns.framwork.b.b_2;

public class d {

    public void a(c platform, int action) {
    }

    public void a(c platform, int action, b_2 result, Object... objects) {
    }
}
