/*
 * Drives WebListener's hooks through two suites in one project. beforeTestSuite publishes the
 * suite id in GlobalVariable.TestSuiteId. Fallbacks are logged under the running test case's name,
 * and the history file, kept across both suites, maps each object id to the method that worked,
 * even 'exact' where no fallback was needed.
 */
import static org.junit.jupiter.api.Assertions.*

import com.kms.katalon.core.context.TestCaseContext
import com.kms.katalon.core.context.TestSuiteContext

import internal.GlobalVariable
import org.junit.jupiter.api.Test

class WebListenerTest extends TestSupport {

	@Test
	void hooksPublishEachIdAndKeepTheHistoryAcrossSuites() {
		newProject()
		WebListener listener = new WebListener()
		listener.beforeTestSuite(new TestSuiteContext(testSuiteId: 'Test Suites/Nightly'))
		assertEquals('Test Suites/Nightly', GlobalVariable.TestSuiteId)
		// openPage clears the fallback log, so it must run before anything is recorded.
		openPage()
		startTestCase('Login/Valid')
		UIWeb.click(byId('hidden'))
		listener.afterTestCase(new TestCaseContext(testCaseId: 'Test Cases/Login/Valid.tc'))
		startTestCase('Checkout')
		UIWeb.setText(byId('locked'), 'new')
		listener.afterTestSuite(new TestSuiteContext(testSuiteId: 'Test Suites/Nightly'))
		// The name is the id's last segment, without folders or the .tc ending.
		assertEquals(['TestCase: Valid | Element: Page/hidden | Preferred: click | Working: executeJavaScript',
			'TestCase: Checkout | Element: Page/locked | Preferred: setText | Working: jsSetValue'], fallbackLines())

		listener.beforeTestSuite(new TestSuiteContext(testSuiteId: 'Test Suites/Smoke'))
		assertEquals('Test Suites/Smoke', GlobalVariable.TestSuiteId)
		UIWeb.verifyElementText(byId('text'), 'Hello World')
		listener.afterTestSuite(new TestSuiteContext(testSuiteId: 'Test Suites/Smoke'))
		UIWeb.closeBrowser()

		Properties history = new Properties()
		new File(projectDir, 'element_success_history.properties').withInputStream { history.load(it) }
		assertEquals(['Object Repository/Page/hidden': 'executeJavaScript', 'Object Repository/Page/locked': 'jsSetValue',
			'Object Repository/Page/text': 'exact'], history)
	}
}
