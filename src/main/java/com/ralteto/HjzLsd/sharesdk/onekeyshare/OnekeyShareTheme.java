/*
 * Two named theme choices, CLASSIC and SKYBLUE, with no fields or methods.
 */
package com.ralteto.HjzLsd.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
