/*
 * Holds only this partner's type code, 3.
 */
package com.belvavo.carinternetradio.browse.partner;

public class Citadel {
    public static final int TYPE_CODE = 3;
}
