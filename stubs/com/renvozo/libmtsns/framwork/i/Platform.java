// Stand-in for the share SDK's platform base (one social platform); nothing shares through it here.
package com.renvozo.libmtsns.framwork.i;

public class Platform {
}
