/*
 * Turns a FailureHandling directive into a KeywordUtil outcome. STOP_ON_FAILURE fails and stops,
 * CONTINUE_ON_FAILURE marks the step failed and continues, OPTIONAL only warns, and any other
 * value fails and stops.
 */
package mk.katalon.helper

import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.util.KeywordUtil

/**
 * Utility class for handling test step failures based on FailureHandling directives
 */
public class FailureHandler {

	private static void FailureHandlingHandling(FailureHandling failureHandling) {
		switch (failureHandling) {
			case FailureHandling.STOP_ON_FAILURE:
				KeywordUtil.markFailedAndStop("Stop on failure as per directive.")
				break
			case FailureHandling.CONTINUE_ON_FAILURE:
				KeywordUtil.markFailed("Continuing on failure as per directive.")
				break
			case FailureHandling.OPTIONAL:
				KeywordUtil.markWarning("Skipped failure as marked optional.")
				break
			default:
				KeywordUtil.markFailedAndStop("Failure as per directive.")
				break
		}
	}
}
