/*
 * Tests the UIWeb keywords against TestSupport's page in a Checkout test case. Each fallback
 * keyword is tried where its preferred way works, where it must fall back and where every way
 * fails. The fallback log must gain a line exactly when a fallback was used. One project serves
 * the class, and each test gets a fresh page and an empty log.
 */
import static com.kms.katalon.core.model.FailureHandling.CONTINUE_ON_FAILURE
import static com.kms.katalon.core.model.FailureHandling.OPTIONAL
import static org.junit.jupiter.api.Assertions.*

import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.driver.DriverFactory

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class UIWebTest extends TestSupport {

	@BeforeAll
	static void project() {
		newProject()
		startTestCase('Checkout')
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
	void clickReachesHiddenButtonThroughFallbackAndLogsIt() {
		UIWeb.click(byId('hidden'))

		assertEquals('hidden clicked', status())
		assertEquals(['TestCase: Checkout | Element: Page/hidden | Preferred: click | Working: executeJavaScript'], fallbackLines())
	}

	@Test
	void passThroughKeywordsDriveThePage() {
		UIWeb.maximizeWindow()
		assertTrue(UIWeb.waitForElementPresent(byId('text'), 1))
		// A timeout of 0 still checks once; the hidden button is present but not displayed.
		assertFalse(UIWeb.waitForElementVisible(byId('hidden'), 0))
		assertTrue(UIWeb.verifyElementPresent(byId('text'), 1))
		assertFalse(UIWeb.verifyElementVisible(byId('hidden'), OPTIONAL))
		// Without a FailureHandling, the stop-on-failure default throws.
		assertThrows(StepFailedException) { UIWeb.verifyElementVisible(byId('hidden')) }
		UIWeb.mouseOver(byId('link'))
		assertEquals('over link', status())
		assertTrue(UIWeb.getAttribute(byId('link'), 'href').endsWith('second.html'))
		UIWeb.setEncryptedText(byId('field'), 'czNjcmV0')
		assertEquals('s3cret', UIWeb.getAttribute(byId('field'), 'value'))
		UIWeb.delay(0.1)
		UIWeb.refresh()
		assertEquals('', UIWeb.getAttribute(byId('field'), 'value'))
		assertTrue(output { UIWeb.comment('a note') }.contains('a note'))

		// The new browser is expected to stay blank even though the old page's URL is passed.
		UIWeb.openBrowser(DriverFactory.getWebDriver().currentUrl)
		assertEquals('about:blank', DriverFactory.getWebDriver().currentUrl)
	}

	@Test
	void setTextFallsBackToJsSetValueOnlyWhereKeystrokesCannotType() {
		UIWeb.setText(byId('field'), 'typed')
		assertEquals('typed', UIWeb.getAttribute(byId('field'), 'value'))
		// Typing works on a plain field, so nothing is logged.
		assertEquals([], fallbackLines())

		UIWeb.setText(byId('locked'), 'new')
		assertEquals('new', UIWeb.getAttribute(byId('locked'), 'value'))
		assertEquals(['TestCase: Checkout | Element: Page/locked | Preferred: setText | Working: jsSetValue'], fallbackLines())
	}

	@Test
	void verifyElementTextFallsBackThenAppliesFailureHandling() {
		UIWeb.verifyElementText(byId('text'), 'Hello World')
		// The exact comparison fails on letter case, so the case-insensitive one passes and is
		// logged.
		UIWeb.verifyElementText(byId('text'), 'hello world')
		// Only a substring, so both exact and case-insensitive comparisons fail and the contains
		// comparison passes.
		UIWeb.verifyElementText(byId('text'), 'llo Wor')
		assertEquals(['TestCase: Checkout | Element: Page/text | Preferred: exact | Working: caseInSensitive',
			'TestCase: Checkout | Element: Page/text | Preferred: exact | Working: contains'], fallbackLines())

		// When every comparison fails, the default handling throws without marking the test case
		// failed.
		assertThrows(StepFailedException) { UIWeb.verifyElementText(byId('text'), 'Nope') }
		assertFalse(KeywordUtil.testCaseFailed)
		// The third argument names the preferred comparison; CONTINUE_ON_FAILURE marks the test
		// case failed and goes on, while OPTIONAL only prints a warning.
		UIWeb.verifyElementText(byId('text'), 'Nope', 'exact', CONTINUE_ON_FAILURE)
		assertTrue(KeywordUtil.testCaseFailed)
		KeywordUtil.testCaseFailed = false
		String optional = output { UIWeb.verifyElementText(byId('text'), 'Nope', 'exact', OPTIONAL) }
		assertTrue(optional.contains('WARNING: Skipped failure as marked optional.'))
		assertFalse(KeywordUtil.testCaseFailed)
	}

	@Test
	void selectOptionByLabelChecksTheLabelAndFallsBackToValue() {
		UIWeb.selectOptionByLabel(byId('color'), 'Green', false)
		assertEquals('gr', status())
		// With isRegex, 'R.d' matches the label Red, which selects the value red.
		UIWeb.selectOptionByLabel(byId('color'), 'R.d', true)
		assertEquals('red', status())
		assertEquals([], fallbackLines())
		// 'gr' is no label, so the value fallback selects Green and is logged.
		UIWeb.selectOptionByLabel(byId('color'), 'gr', false)
		assertEquals('gr', status())
		assertEquals(['TestCase: Checkout | Element: Page/color | Preferred: selectOptionByLabel | Working: selectOptionByValue'], fallbackLines())

		// 'Blue' is neither a label nor a value, so both ways fail and the step throws.
		assertThrows(StepFailedException) { UIWeb.selectOptionByLabel(byId('color'), 'Blue', false) }
	}

	@Test
	void nullTestObjectStopsBeforeAnyMethodRuns() {
		// Each keyword is expected to reject a null test object first, printing one FAILED line
		// before it throws.
		String log = output {
			assertThrows(StepFailedException) { UIWeb.click(null) }
			assertThrows(StepFailedException) { UIWeb.setText(null, 'x') }
			assertThrows(StepFailedException) { UIWeb.verifyElementText(null, 'x') }
			assertThrows(StepFailedException) { UIWeb.selectOptionByLabel(null, 'x', false) }
		}
		assertEquals(4, log.readLines().size())
		assertTrue(log.readLines().every { it.startsWith('FAILED: Test object is null.') })
	}
}
