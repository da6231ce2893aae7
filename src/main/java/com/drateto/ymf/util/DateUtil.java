/*
 * Names SimpleDateFormat patterns as enum constants, which Tools.date.formatDate reads; the
 * private constructor blocks instances.
 */
package com.drateto.ymf.util;

/**
 * Date format patterns.
 */
public class DateUtil {

	public enum FORMAT {
		/**
		 * 年月日时分秒, e.g. 20240131235959
		 */
		YYYYMMDDHHMMSS("yyyyMMddHHmmss");

		private final String pattern;

		FORMAT(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	private DateUtil() {}
}
