/*
 * Types text into a web element using one of four named strategies and reports the outcome as a
 * boolean instead of throwing. executeInputMethod dispatches on the strategy name to a handler.
 * Each handler makes up to MAX_RETRY_ATTEMPTS tries and checks every try by reading the element's
 * value attribute back through validateInput. Failures are logged as Katalon warnings and turned
 * into false. The class holds no state beyond the retry constant.
 */
package mk.katalon.helper

import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords
import org.openqa.selenium.Keys

public class InputHelper {
	/**
	 * With a value of 2, a handler tries once, pauses one second if that fails, tries once more,
	 * then warns and returns false.
	 */
	private static final int MAX_RETRY_ATTEMPTS = 2

	/**
	 * Returns false for an unknown strategy name or any exception that escapes a handler. A
	 * StepFailedException is reported with the name capitalized, so 'setText' appears as 'SetText'
	 * in the warning.
	 */
	private static boolean executeInputMethod(String method, TestObject testObject, String text) {
		try {
			switch (method) {
				case 'setText':
					return handleSetText(testObject, text)
				case 'sendKeys':
					return handleSendKeys(testObject, text)
				case 'clearAndSetText':
					return handleClearAndSetText(testObject, text)
				case 'jsSetValue':
					return handleJavaScriptSetValue(testObject, text)
				default:
					KeywordUtil.markWarning("Unknown input method: ${method}")
					return false
			}
		} catch (StepFailedException e) {
			KeywordUtil.markWarning("${method.capitalize()} input failed: ${e.getMessage()}")
			return false
		} catch (Exception e) {
			KeywordUtil.markWarning("Unexpected error during ${method} input: ${e.getMessage()}")
			return false
		}
	}

	/**
	 * The clear runs with OPTIONAL failure handling, so a field that cannot be cleared does not
	 * abort the attempt. A thrown exception and a value mismatch both count as a failed attempt,
	 * and the pause comes only before a next attempt.
	 */
	private static boolean handleSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				WebUiBuiltInKeywords.clearText(testObject, FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.setText(testObject, text)

				if (validateInput(testObject,text, "setText succeeded on attempt ${attempt}")) {
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("setText validation failed on attempt ${attempt}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			} catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("setText failed on attempt ${attempt}: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("setText failed after ${MAX_RETRY_ATTEMPTS} attempts")
		return false
	}

	/**
	 * Follows the same retry pattern as handleSetText, but the text is typed as keystrokes with
	 * sendKeys instead of being set with setText.
	 */
	private static boolean handleSendKeys(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				WebUiBuiltInKeywords.clearText(testObject, FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject,text, "sendKeys succeeded on attempt ${attempt}")) {
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("sendKeys validation failed on attempt ${attempt}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			} catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("sendKeys failed on attempt ${attempt}: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("sendKeys failed after ${MAX_RETRY_ATTEMPTS} attempts")
		return false
	}

	/**
	 * Clears the field with select-all and Delete keystrokes instead of clearText, then waits half
	 * a second before typing. selectAllAndDelete swallows its own errors, so a failed clear only
	 * shows up later as a validation mismatch.
	 */
	private static boolean handleClearAndSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				selectAllAndDelete(testObject)
				WebUiBuiltInKeywords.delay(0.5)
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject,text, "clearAndSetText succeeded on attempt ${attempt}")) {
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("clearAndSetText validation failed on attempt ${attempt}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			} catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("clearAndSetText failed on attempt ${attempt}: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("clearAndSetText failed after ${MAX_RETRY_ATTEMPTS} attempts")
		return false
	}

	private static boolean handleJavaScriptSetValue(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// Set the value directly and fire change/input events so page listeners notice it
				String jsScript = "arguments[0].value=''; arguments[0].value=arguments[1]; " +
						"arguments[0].dispatchEvent(new Event('change')); " +
						"arguments[0].dispatchEvent(new Event('input'));"
				// The element is passed as arguments[0] and the text as arguments[1], so the text
				// is never spliced into the script source.
				WebUiBuiltInKeywords.executeJavaScript(jsScript,
						Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject), text))

				if (validateInput(testObject,text, "jsSetValue succeeded on attempt ${attempt}")) {
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("jsSetValue validation failed on attempt ${attempt}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			} catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("jsSetValue failed on attempt ${attempt}: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("jsSetValue failed after ${MAX_RETRY_ATTEMPTS} attempts")
		return false
	}

	/**
	 * The comparison ignores case, so typing "abc" into a field that shows "ABC" counts as
	 * success. If the value attribute comes back null, calling equalsIgnoreCase on it throws, and
	 * the calling handler's catch treats that as a failed attempt.
	 */
	private static boolean validateInput(TestObject to, String text, String successMessage) {
		String textval = WebUiBuiltInKeywords.getAttribute(to, 'value')
		println("Text value is: " + textval )
		if (textval.equalsIgnoreCase(text)) {
			KeywordUtil.logInfo(successMessage)
			return true
		}
		return false
	}

	/**
	 * Errors are only warned about and never rethrown, so callers rely on validateInput to detect
	 * a clear that did not work.
	 */
	private static void selectAllAndDelete(TestObject testObject) {
		String osName = System.getProperty("os.name").toLowerCase()
		// Command on macOS, Control elsewhere
		Keys modifierKey = osName.contains("mac") ? Keys.COMMAND : Keys.CONTROL

		try {
			// Keys.chord holds the modifier down while 'a' is pressed, which selects all the text
			// in the element. Each keystroke is followed by a one-second pause.
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(modifierKey, 'a'))
			WebUiBuiltInKeywords.delay(1)
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(Keys.DELETE))
			WebUiBuiltInKeywords.delay(1)
		} catch (Exception e) {
			KeywordUtil.markWarning("Select all and delete failed: ${e.getMessage()}")
		}
	}
}
