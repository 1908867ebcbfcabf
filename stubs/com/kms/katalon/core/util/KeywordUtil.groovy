// Stand-in for the Katalon Studio host's step log: prints each message with its level.
package com.kms.katalon.core.util

import com.kms.katalon.core.exception.StepFailedException

class KeywordUtil {

	/** Set by markFailed; the runner reads it as the running test case's result and resets it. */
	static boolean testCaseFailed = false

	static void logInfo(String message) {
		println("INFO: ${message}")
	}

	static void markWarning(String message) {
		println("WARNING: ${message}")
	}

	static void markPassed(String message) {
		println("PASSED: ${message}")
	}

	static void markFailed(String message) {
		testCaseFailed = true
		println("FAILED: ${message}")
	}

	static void markFailedAndStop(String message) {
		println("FAILED: ${message}")
		throw new StepFailedException(message)
	}
}
