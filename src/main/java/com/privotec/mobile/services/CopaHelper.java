package com.privotec.mobile.services;

import com.google.inject.Injector;
import com.privotec.mobile.services.di.DI;

/**
 * Reports the child-directed (COPPA) status of the ads to analytics.
 */
public class CopaHelper {

	public static final String EVENT_COPPA = "COPPA Status";
	public static final String PARAM_CHILD_DIRECTED = "Child Directed Treatment";

	/**
	 * Child-directed unless "adsForChildDirectedTreatment" is "no" in any letter case, the rule
	 * the ad requests follow.
	 */
	public void writeAnalitics() {
		// DI.createInjector must have run, since getRootInjector is null before that.
		Injector injector = DI.getRootInjector();
		String value = injector.getInstance(ConfigurationService.class).get("adsForChildDirectedTreatment");
		// A missing key counts as child-directed. "No" or "NO" give not child-directed; any other
		// text, such as "false", counts as child-directed.
		boolean childDirected = value == null || !value.equalsIgnoreCase("no");
		injector.getInstance(AnalyticsService.class).logEventWithParam(EVENT_COPPA, PARAM_CHILD_DIRECTED, childDirected ? "yes" : "no", false);
	}
}
