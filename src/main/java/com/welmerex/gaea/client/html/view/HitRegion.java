/*
 * Names three regions a hit can fall in: RIGHTTEXTRECT, VIEWRC and NOCLICK.
 */
package com.welmerex.gaea.client.html.view;

public enum HitRegion {
    RIGHTTEXTRECT,
    VIEWRC,
    NOCLICK
}
