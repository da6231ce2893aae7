/*
 * Empty holder class; its private constructor prevents any instance from being created.
 */
package com.drateto.xiangin.desktop.quote.res;

public final class Res {
	private Res() {
	}
}
