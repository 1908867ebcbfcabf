/*
 * Performs clicks on a TestObject using one of four strategies, chosen by name: standard,
 * enhanced, offset and JavaScript. Each returns a boolean rather than throwing, so a caller can
 * try strategies in turn. A separate keyword opens a link in a new tab by clicking it while
 * holding the platform's modifier key.
 */
package mk.katalon.helper

import com.kms.katalon.core.annotation.Keyword
import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.driver.DriverFactory
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import org.openqa.selenium.Keys
import org.openqa.selenium.WebDriver
import org.openqa.selenium.WebElement
import org.openqa.selenium.interactions.Actions

public class ClickHelper {

	/**
	 * Returns true once the chosen click completes. It returns false for an unrecognised method
	 * name or a StepFailedException. Any other exception type propagates to the caller.
	 */
	static executeClickMethod(String method, TestObject testObject) {
		try {
			switch (method) {
				case 'click':
					WebUiBuiltInKeywords.click(testObject)
					KeywordUtil.logInfo("standard click succeeded")
					return true
				case 'enhancedClick':
					WebUiBuiltInKeywords.enhancedClick(testObject)
					KeywordUtil.logInfo("enhanced click succeeded")
					return true
				case 'clickOffset':
					WebUiBuiltInKeywords.clickOffset(testObject, 0, 0)
					KeywordUtil.logInfo("offset click succeeded")
					return true
				case 'executeJavaScript':
					String jsClickScript = "arguments[0].click();"
					// The element is clicked by a script run in the page, which does not go
					// through WebDriver's native click and its checks for visibility and overlap.
					WebUiBuiltInKeywords.executeJavaScript(jsClickScript, Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject)))
					KeywordUtil.logInfo("javascript click succeeded")
					return true
				default:
					KeywordUtil.markWarning("Unknown click method: " + method)
					return false
			}
		} catch (StepFailedException e) {
			KeywordUtil.markWarning(method.capitalize() + " click failed: " + e.getMessage())
			StackTraceElement[] stackTrace = e.getStackTrace()
			println("Line: " + stackTrace)
			return false
		}
	}

	/**
	 * An example of how to open a link in a new tab using keyboard actions.
	 */
	@Keyword
	def openClickNewTab(TestObject to) {
		try {
			// Find the link to interact with
			WebUiBuiltInKeywords.waitForElementPresent(to, 10)
			WebElement element = WebUiBuiltInKeywords.findWebElement(to, 10)

			// Use WebDriver actions to hold 'Ctrl/Cmd' and click the link
			WebDriver driver = DriverFactory.getWebDriver()
			Actions actions = new Actions(driver)

			// For Linux/Windows, use CONTROL. For Mac, use COMMAND.
			Keys modifierKey = System.getProperty("os.name").toLowerCase().contains("mac") ? Keys.COMMAND : Keys.CONTROL

			actions.keyDown(modifierKey).
					click(element).
					keyUp(modifierKey).
					perform()

			KeywordUtil.logInfo("Link opened in new tab successfully.")
		} catch (Exception e) {
			KeywordUtil.logInfo("Failed to open link in new tab: ${e.message}")
			// The exception is logged and then rethrown, so the keyword still fails the calling
			// step.
			throw e
		}
	}
}
