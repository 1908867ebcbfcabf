// Stand-in for the Katalon Studio host's test case, as read from its .tc file.
package com.kms.katalon.core.testcase

class TestCase {
	String description
}
