// Stand-in for the glx SDK's application marker: the host (a fragment) that owns the GL view.
package com.renvozo.glx;

public interface Application {
}
