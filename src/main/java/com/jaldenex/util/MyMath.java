package com.jaldenex.util;

import java.math.BigDecimal;

/**
 * Money arithmetic in decimal, so that sums of prices do not pick up binary rounding errors.
 */
public class MyMath {

	/**
	 * Plain text with two decimals and no grouping, e.g. 1234.5 gives "1234.50".
	 */
	public static String doubleFormat(double value) {
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static double doubleAdd(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double doubleMul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double doubleRound(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
