/*
 * Two integer status-word constants, named for success and for no record.
 */
package com.lannovio.obusdk.manage;

public class TransErrorCode {
    public static final int STATUS_OK  =0x9000;
    public static final int STATUS_NO_RECORD = 0x9406;
}
