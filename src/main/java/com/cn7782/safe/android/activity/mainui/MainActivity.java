/*
 * Declares an empty class with no members or behavior.
 */
package com.cn7782.safe.android.activity.mainui;

public class MainActivity{
}
