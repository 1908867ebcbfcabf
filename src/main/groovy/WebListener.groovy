/*
 * Hooks into the Katalon test lifecycle to publish the running test case and test suite IDs on
 * GlobalVariable and to drive the UIWeb element success history. Before a suite, it stores the
 * suite ID and calls UIWeb.initializeCache. After each test case and again after the suite, it
 * calls UIWeb.saveSuccessHistory. UIWeb is looked up by name at run time, so the hooks do nothing
 * when that class is absent. Errors are only logged as warnings and never fail a test.
 */
import com.kms.katalon.core.annotation.AfterTestCase
import com.kms.katalon.core.annotation.AfterTestSuite
import com.kms.katalon.core.annotation.BeforeTestCase
import com.kms.katalon.core.annotation.BeforeTestSuite
import com.kms.katalon.core.context.TestCaseContext
import com.kms.katalon.core.context.TestSuiteContext
import com.kms.katalon.core.util.KeywordUtil

import internal.GlobalVariable

class WebListener {

	/**
	 * Executes before every test case starts. Sets the TestCase ID automatically.
	 * @param testCaseContext related information of the executed test case.
	 */
	@BeforeTestCase
	def beforeTestCase(TestCaseContext testCaseContext) {
		try {
			String testCaseId = testCaseContext.getTestCaseId()
			if (testCaseId) {
				// The greedy pattern strips everything up to the last slash or backslash, then a
				// trailing ".tc" is removed. For example, "Test Cases/Login/Valid.tc" becomes
				// "Valid".
				testCaseId = testCaseId.replaceAll("^.+[/\\\\]", "").replaceAll("\\.tc\$", "")
				
				// Add TestCaseId through the metaclass when GlobalVariable does not declare it
				if (!GlobalVariable.metaClass.hasProperty(GlobalVariable, 'TestCaseId')) {
					// Assigning an undeclared static property would throw
					// MissingPropertyException, so a static getter is added through the
					// metaclass. Later reads of GlobalVariable.TestCaseId then resolve to the
					// current id, each test case replacing the getter of the last.
					GlobalVariable.metaClass.static.getTestCaseId = { -> testCaseId }
				} else {
					GlobalVariable.TestCaseId = testCaseId
				}
				KeywordUtil.logInfo("Set current TestCase ID: ${testCaseId}")
			}
		} catch (Exception e) {
			KeywordUtil.markWarning("Failed to set TestCase ID: ${e.getMessage()}")
		}
	}

	/**
	 * Executes after every test case ends. Saves element success history.
	 */
	@AfterTestCase
	def afterTestCase(TestCaseContext testCaseContext) {
		try {
			// Try to load UIWeb class and save element history
			Class uiWebClass = this.class.classLoader.loadClass('UIWeb')
			if (uiWebClass) {
				// With an empty argument-type array this matches only a no-argument static method.
				// It returns null when there is none, and then nothing is invoked or logged.
				def method = uiWebClass.metaClass.getStaticMetaMethod('saveSuccessHistory', [] as Class[])
				if (method) {
					method.invoke(uiWebClass)
					KeywordUtil.logInfo("Element success history saved after test case")
				}
			}
		} catch (ClassNotFoundException e) {
			// UIWeb class not available, ignore
		} catch (Exception e) {
			KeywordUtil.markWarning("Failed to save element success history: ${e.getMessage()}")
		}
	}

	/**
	 * Executes before every test suite starts. Sets the TestSuite ID and loads element history.
	 */
	@BeforeTestSuite
	def beforeTestSuite(TestSuiteContext testSuiteContext) {
		try {
			String testSuiteId = testSuiteContext.getTestSuiteId()
			if (testSuiteId) {
				// Add TestSuiteId through the metaclass when GlobalVariable does not declare it
				if (!GlobalVariable.metaClass.hasProperty(GlobalVariable, 'TestSuiteId')) {
					GlobalVariable.metaClass.static.getTestSuiteId = { -> testSuiteId }
				} else {
					GlobalVariable.TestSuiteId = testSuiteId
				}
			}
			
			// Try to load UIWeb class and initialize element history
			Class uiWebClass = this.class.classLoader.loadClass('UIWeb')
			if (uiWebClass) {
				def method = uiWebClass.metaClass.getStaticMetaMethod('initializeCache', [] as Class[])
				if (method) {
					method.invoke(uiWebClass)
					KeywordUtil.logInfo("Element success history loaded before test suite")
				}
			}
		} catch (ClassNotFoundException e) {
			// UIWeb class not available, ignore
		} catch (Exception e) {
			KeywordUtil.markWarning("Failed to initialize element success history: ${e.getMessage()}")
		}
	}

	/**
	 * Executes after every test suite ends. Saves element success history.
	 */
	@AfterTestSuite
	def afterTestSuite(TestSuiteContext testSuiteContext) {
		try {
			// Try to load UIWeb class and save element history
			Class uiWebClass = this.class.classLoader.loadClass('UIWeb')
			if (uiWebClass) {
				def method = uiWebClass.metaClass.getStaticMetaMethod('saveSuccessHistory', [] as Class[])
				if (method) {
					method.invoke(uiWebClass)
					KeywordUtil.logInfo("Element success history saved after test suite")
				}
			}
		} catch (ClassNotFoundException e) {
			// UIWeb class not available, ignore
		} catch (Exception e) {
			KeywordUtil.markWarning("Failed to save element success history: ${e.getMessage()}")
		}
	}
}
