// Stand-in for the Katalon Studio host's context of a running test case.
package com.kms.katalon.core.context

class TestCaseContext {
	String testCaseId
}
