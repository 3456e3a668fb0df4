/*
 * Declares a public class in this package with no members.
 */
package com.cn7782.safe.android.activity.common;

public class GetDakaStatusCommon {
}
