// Stand-in for the Katalon Studio host's test case lookup: reads <project dir>/<id>.tc, an XML
// file whose description element holds the test case's description.
package com.kms.katalon.core.testcase

import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.exception.StepFailedException

import javax.xml.parsers.DocumentBuilderFactory

class TestCaseFactory {

	static TestCase findTestCase(String testCaseId) {
		File file = new File(RunConfiguration.getProjectDir(), testCaseId + '.tc')
		if (!file.isFile()) {
			throw new StepFailedException("Test case '${testCaseId}' not found")
		}
		def descriptions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName('description')
		return new TestCase(description: descriptions.length ? descriptions.item(0).textContent : '')
	}
}
