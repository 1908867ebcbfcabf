// Stand-in for the Katalon Studio host's context of a running test suite.
package com.kms.katalon.core.context

class TestSuiteContext {
	String testSuiteId
}
