/*
 * Runs UIWeb3, UIWeb_Old, ClickHelper and LogHelper against TestSupport's page. One project and
 * one test case named Helpers serve the whole class. Each test gets a fresh browser, an empty
 * fallback log and a cleared failure flag from openPage, so the fallback lines checked here carry
 * the Helpers name.
 */
import static com.kms.katalon.core.model.FailureHandling.CONTINUE_ON_FAILURE
import static org.junit.jupiter.api.Assertions.*

import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.driver.DriverFactory

import mk.katalon.helper.ClickHelper
import mk.katalon.helper.LogHelper
import mk.katalon.helper.UIWeb3
import mk.katalon.helper.UIWeb_Old

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class HelpersTest extends TestSupport {

	@BeforeAll
	static void project() {
		newProject()
		startTestCase('Helpers')
	}

	@BeforeEach
	void open() {
		openPage()
	}

	@AfterEach
	void close() {
		UIWeb.closeBrowser()
	}

	@Test
	void uiWeb3ClicksTypesVerifiesAndSelectsFromBothDropdowns() {
		UIWeb3.click(byId('hidden'))
		assertEquals('hidden clicked', status())
		// The native click cannot reach a hidden element, so the JavaScript click does it, and
		// that switch is logged once.
		assertEquals(['TestCase: Helpers | Element: Page/hidden | Preferred: click | Working: executeJavaScript'], fallbackLines())
		UIWeb3.setText(byId('field'), 'typed')
		assertEquals('typed', UIWeb.getAttribute(byId('field'), 'value'))
		UIWeb3.verifyElementText(byId('text'), 'Hello World')

		UIWeb3.selectOptionByLabel(byId('color'), 'Green')
		assertEquals('gr', status())
		// menu is a div, not a select: the helper is expected to open it by a click and then click
		// the item with that text.
		UIWeb3.selectOptionByLabel(byId('menu'), 'Blue')
		assertEquals('picked Blue', status())
		// The apostrophe in the label must not stop the item from being found.
		UIWeb3.selectOptionByLabel(byId('menu'), "Men's")
		assertEquals("picked Men's", status())
	}

	@Test
	void uiWebOldClicksAndTypesThroughItsOwnLists() {
		UIWeb_Old.click(byId('hidden'))
		assertEquals('hidden clicked', status())
		assertEquals(['TestCase: Helpers | Element: Page/hidden | Preferred: click | Working: executeJavaScript'], fallbackLines())
		UIWeb_Old.setText(byId('field'), 'typed')
		assertEquals('typed', UIWeb.getAttribute(byId('field'), 'value'))

		// With CONTINUE_ON_FAILURE a missing element marks the test case failed instead of
		// throwing.
		UIWeb_Old.click(byId('missing'), 'click', CONTINUE_ON_FAILURE)
		assertTrue(KeywordUtil.testCaseFailed)
	}

	@Test
	void openClickNewTabLeavesTheFirstWindowOnItsPage() {
		new ClickHelper().openClickNewTab(byId('link'))
		def driver = DriverFactory.getWebDriver()
		assertEquals(2, driver.windowHandles.size())
		assertEquals('First', driver.title)
		driver.switchTo().window((driver.windowHandles - driver.windowHandle)[0])
		assertEquals('Second', driver.title)
	}

	@Test
	void logHelperReachesKeywordUtil() {
		String log = output {
			LogHelper.logInfo('note')
			LogHelper.logWarning('careful')
			// A warning leaves the failure flag unset; only logError sets it.
			assertFalse(KeywordUtil.testCaseFailed)
			LogHelper.logError('broken')
		}
		assertEquals(['INFO: note', 'WARNING: careful', 'FAILED: broken'], log.readLines())
		assertTrue(KeywordUtil.testCaseFailed)
	}
}
