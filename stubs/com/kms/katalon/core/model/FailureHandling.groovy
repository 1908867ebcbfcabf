// Stand-in for the Katalon Studio host's choice of what a failed step does.
package com.kms.katalon.core.model

enum FailureHandling {
	STOP_ON_FAILURE, CONTINUE_ON_FAILURE, OPTIONAL
}
