// Stand-in for the Katalon Studio host's exception for a failed test step.
package com.kms.katalon.core.exception

class StepFailedException extends RuntimeException {
	StepFailedException(String message) {
		super(message)
	}
}
