/*
 * Integer codes under SELPERSON that mark which feature started a person selection. The values 2
 * and 4 through 8 are each distinct.
 */
package com.cn7782.safe.android.constrant;

public class FromConstant {

	public static final class SELPERSON {

		public static final int FROM_XJ = 2;
		
		public static final int FROM_SELAPPR = 4;
		
		public static final int FROM_SELXZ = 5;

		public static final int FROM_SELCF = 6;

		public static final int FROM_TASK = 7;
		
		public static final int FROM_CUSADD = 8;
	}
}
