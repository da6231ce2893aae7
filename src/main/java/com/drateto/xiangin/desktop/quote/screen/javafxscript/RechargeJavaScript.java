/*
 * Subclass of JavaFxScript that adds only its own unused logger.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RechargeJavaScript extends JavaFxScript{
	private static final Logger log=LoggerFactory.getLogger(RechargeJavaScript.class);
}
