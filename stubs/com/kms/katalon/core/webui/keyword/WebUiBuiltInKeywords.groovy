// Stand-in for the Katalon Studio host's web keywords, doing each step on Selenium's
// HtmlUnitDriver. An element is found by its test object's 'xpath' property. A failed step
// throws StepFailedException; where a FailureHandling is passed, CONTINUE_ON_FAILURE marks the
// test case failed and OPTIONAL warns, and both return false. setEncryptedText takes Base64 text
// in place of the host's encrypted form.
package com.kms.katalon.core.webui.keyword

import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.driver.DriverFactory

import org.openqa.selenium.By
import org.openqa.selenium.WebElement
import org.openqa.selenium.htmlunit.HtmlUnitDriver
import org.openqa.selenium.interactions.Actions
import org.openqa.selenium.support.ui.Select

class WebUiBuiltInKeywords {

	static void openBrowser(String url) {
		DriverFactory.webDriver = new HtmlUnitDriver(true)
		if (url) {
			navigateToUrl(url)
		}
	}

	static void navigateToUrl(String url) {
		step("navigate to '${url}'") { DriverFactory.getWebDriver().get(url) }
	}

	static void maximizeWindow() {
		DriverFactory.getWebDriver().manage().window().maximize()
	}

	static void refresh() {
		DriverFactory.getWebDriver().navigate().refresh()
	}

	static void closeBrowser() {
		DriverFactory.getWebDriver()?.quit()
		DriverFactory.webDriver = null
	}

	static void comment(String message) {
		KeywordUtil.logInfo(message)
	}

	static void delay(Number second) {
		Thread.sleep((second * 1000) as long)
	}

	static boolean waitForElementPresent(TestObject to, int timeOut) {
		return waitUntil(timeOut) { elements(to) }
	}

	static boolean waitForElementVisible(TestObject to, int timeOut) {
		return waitUntil(timeOut) { elements(to).any { it.displayed } }
	}

	static boolean verifyElementPresent(TestObject to, int timeOut, FailureHandling handling) {
		return step("verify object '${to.objectId}' is present", handling) {
			if (!waitForElementPresent(to, timeOut)) {
				throw new StepFailedException('it is not on the page')
			}
			return true
		}
	}

	static boolean verifyElementVisible(TestObject to, FailureHandling handling) {
		return step("verify object '${to.objectId}' is visible", handling) {
			if (!findWebElement(to).displayed) {
				throw new StepFailedException('it is hidden')
			}
			return true
		}
	}

	/**
	 * This stub waits at most one second by default, unlike Katalon, which waits the project's
	 * default timeout.
	 */
	static WebElement findWebElement(TestObject to, int timeOut = 1) {
		if (!waitForElementPresent(to, timeOut)) {
			throw new StepFailedException("Object '${to.objectId}' not found")
		}
		return elements(to)[0]
	}

	static void click(TestObject to) {
		step("click on object '${to.objectId}'") { findWebElement(to).click() }
	}

	/** Scrolls the element into view before the click. */
	static void enhancedClick(TestObject to) {
		step("enhanced click on object '${to.objectId}'") {
			WebElement element = findWebElement(to)
			DriverFactory.getWebDriver().executeScript('arguments[0].scrollIntoView(true);', element)
			element.click()
		}
	}

	static void clickOffset(TestObject to, int offsetX, int offsetY) {
		step("click on object '${to.objectId}' at offset") {
			new Actions(DriverFactory.getWebDriver()).moveToElement(findWebElement(to), offsetX, offsetY).click().perform()
		}
	}

	static Object executeJavaScript(String script, List arguments) {
		return step('execute JavaScript') { DriverFactory.getWebDriver().executeScript(script, *(arguments ?: [])) }
	}

	static void mouseOver(TestObject to) {
		step("move the mouse over object '${to.objectId}'") {
			new Actions(DriverFactory.getWebDriver()).moveToElement(findWebElement(to)).perform()
		}
	}

	static String getText(TestObject to) {
		return step("get the text of object '${to.objectId}'") { findWebElement(to).text }
	}

	/** Reads the DOM property first, as a browser does for 'value', then the attribute. */
	static String getAttribute(TestObject to, String name) {
		return step("get attribute '${name}' of object '${to.objectId}'") {
			WebElement element = findWebElement(to)
			return element.getDomProperty(name) ?: element.getAttribute(name)
		}
	}

	static boolean clearText(TestObject to, FailureHandling handling) {
		return step("clear the text of object '${to.objectId}'", handling) {
			findWebElement(to).clear()
			return true
		}
	}

	static void setText(TestObject to, String text) {
		step("set text of object '${to.objectId}'") {
			WebElement element = findWebElement(to)
			element.clear()
			element.sendKeys(text)
		}
	}

	/** Types nothing into a read-only field, as a browser does; HtmlUnit alone would type. */
	static void sendKeys(TestObject to, String keys) {
		step("send keys to object '${to.objectId}'") {
			WebElement element = findWebElement(to)
			if (element.getDomProperty('readOnly') != 'true') {
				element.sendKeys(keys)
			}
		}
	}

	static void setEncryptedText(TestObject to, String encryptedText) {
		setText(to, new String(Base64.decoder.decode(encryptedText), 'UTF-8'))
	}

	static void selectOptionByLabel(TestObject to, String label, boolean isRegex) {
		selectOption(to, "label '${label}'") { WebElement option -> matches(option.text, label, isRegex) }
	}

	static void selectOptionByValue(TestObject to, String value, boolean isRegex) {
		selectOption(to, "value '${value}'") { WebElement option -> matches(option.getAttribute('value'), value, isRegex) }
	}

	/** Passes on equal texts, or with isRegex when the pattern matches the whole text. */
	static boolean verifyMatch(String actualText, String expectedText, boolean isRegex) {
		return step('verify match') {
			if (!matches(actualText, expectedText, isRegex)) {
				throw new StepFailedException("actual text '${actualText}' and expected text '${expectedText}' do not match")
			}
			return true
		}
	}

	private static void selectOption(TestObject to, String wanted, Closure<Boolean> isWanted) {
		step("select the option with ${wanted} of object '${to.objectId}'") {
			Select select = new Select(findWebElement(to))
			int index = select.options.findIndexOf(isWanted)
			if (index < 0) {
				throw new StepFailedException('there is no such option')
			}
			select.selectByIndex(index)
		}
	}

	private static boolean matches(String actualText, String expectedText, boolean isRegex) {
		return isRegex ? actualText ==~ expectedText : actualText == expectedText
	}

	private static List<WebElement> elements(TestObject to) {
		return DriverFactory.getWebDriver().findElements(By.xpath(to.propertyValues['xpath']))
	}

	private static boolean waitUntil(int timeOut, Closure condition) {
		long deadline = System.currentTimeMillis() + timeOut * 1000L
		while (!condition()) {
			if (System.currentTimeMillis() >= deadline) {
				return false
			}
			Thread.sleep(100)
		}
		return true
	}

	/**
	 * With the default handling, this stub throws without printing a FAILED line, whereas Katalon
	 * logs the failed step before it throws.
	 */
	private static def step(String action, FailureHandling handling = FailureHandling.STOP_ON_FAILURE, Closure work) {
		try {
			return work()
		} catch (Exception e) {
			String message = "Unable to ${action}: ${(e.message ?: e.class.simpleName).readLines()[0]}"
			switch (handling) {
				case FailureHandling.CONTINUE_ON_FAILURE:
					KeywordUtil.markFailed(message)
					return false
				case FailureHandling.OPTIONAL:
					KeywordUtil.markWarning(message)
					return false
				default:
					throw new StepFailedException(message)
			}
		}
	}
}
