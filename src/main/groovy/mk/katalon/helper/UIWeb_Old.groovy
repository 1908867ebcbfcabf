/*
 * Wraps Katalon WebUI keywords so that a click or text entry on a TestObject falls back through
 * other techniques when one fails. click and setText try the caller's preferred technique first,
 * then the rest of a fixed list in order, and stop at the first success. executeClickMethod and
 * executeInputMethod map a technique name to a keyword call and turn failures into false. Text
 * techniques read the element's value attribute back through validateInput to confirm the entry.
 * When a technique other than the preferred one succeeds, logActionFailure appends a line to a text
 * file under the project directory; when none succeeds, FailureHandlingHandling applies the
 * caller's FailureHandling.
 */
package mk.katalon.helper

import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import internal.GlobalVariable

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

import org.openqa.selenium.Keys

/**
 * All members are static, and the class keeps no state between calls apart from its constants.
 */
public class UIWeb_Old {
	private static final int DEFAULT_TIMEOUT = 5
	/**
	 * Sets how many passes each input handler's loop makes; at 1, each handler makes a single
	 * attempt before it returns false.
	 */
	private static final int MAX_RETRY_ATTEMPTS = 1

	/**
	 * Resolved once when the class loads; every fallback record from both click and setText is
	 * appended to this one file.
	 */
	private static final String ACTION_LOG_FILE_PATH = RunConfiguration.getProjectDir() + "/action_fallback_log.txt"

	/**
	 * Click on an element with multiple fallback click methods
	 * @param testObject the entry to be clicked
	 * @param preferredMethod click method to try first; the others are tried if it fails
	 * @param failureHandling how to handle the case that no click method works
	 */
	public static Object click(TestObject testObject, String preferredMethod = 'click', FailureHandling failureHandling=FailureHandling.STOP_ON_FAILURE) {

		// Checked before getObjectId below, which would otherwise dereference null.
		if (testObject == null) {
			KeywordUtil.markFailedAndStop('Test object is null. Cannot proceed with click action.')
			return null
		}

		boolean clicked = false
		String workingMethod = ""
		// The object id appears in failure messages and in the element column of the fallback log.
		String testObjectPath = testObject.getObjectId()

		// Fallback order: after the preferred method, the remaining names are tried in this list
		// order.
		def clickMethods = ['click', 'enhancedClick', 'clickOffset', 'executeJavaScript']

		// Try preferred method first if specified
		if (preferredMethod in clickMethods) {
			// A preferredMethod outside the list is never run on its own, so the loop then tries
			// all four names; for example, 'foo' leads to click, enhancedClick, clickOffset and
			// executeJavaScript in turn.
			clicked = executeClickMethod(preferredMethod, testObject)
			if (clicked) workingMethod = preferredMethod
		}

		// If not clicked yet, try other methods
		if (!clicked) {
			for (method in clickMethods) {
				// Skip the preferred method if we already tried it
				if (method == preferredMethod) continue

				clicked = executeClickMethod(method, testObject)
				if (clicked) {
					workingMethod = method
					break
				}
			}
		}

		// Log which method worked if it differs from preferred
		if (workingMethod && workingMethod != preferredMethod) {
			// Writes only on a fallback success: nothing is recorded when the preferred method
			// worked or when every method failed, because workingMethod stays empty in those
			// cases.
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		if (!clicked) {
			KeywordUtil.logInfo('All click methods failed for element: ' + testObjectPath)
			FailureHandlingHandling(failureHandling)
			return null

		}
		// Returns null whether or not a click succeeded, so callers learn the outcome only through
		// the Katalon step status.
		return null
	}

	/**
	 * Reports success as true. Only StepFailedException is caught and turned into false, so any
	 * other exception propagates out through click.
	 */
	public static Object executeClickMethod(String method, TestObject testObject) {
		try {
			switch(method) {
				case 'click':
					WebUiBuiltInKeywords.click(testObject)
					KeywordUtil.logInfo('standard click succeeded')
					return true

				case 'enhancedClick':
					WebUiBuiltInKeywords.enhancedClick(testObject)
					KeywordUtil.logInfo('enhanced click succeeded')
					return true

				case 'clickOffset':
					// Offset 0,0 clicks the element with no shift from its reference point.
					WebUiBuiltInKeywords.clickOffset(testObject, 0, 0)
					KeywordUtil.logInfo('offset click succeeded')
					return true

				case 'executeJavaScript':
					def jsClickScript = "arguments[0].click();"
					// Locates the WebElement and passes it as arguments[0], so the script calls
					// the DOM click() on that element directly.
					WebUiBuiltInKeywords.executeJavaScript(jsClickScript, Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject)))
					KeywordUtil.logInfo('javascript click succeeded')
					return true

				default:
					KeywordUtil.markWarning('Unknown click method: ' + method)
					return false
			}
		}
		catch (StepFailedException e) {
			// The method name is capitalized into the warning; for example, 'clickOffset' gives
			// 'ClickOffset click failed: ...'.
			KeywordUtil.markWarning(method.capitalize() + ' click failed: ' + e.getMessage())

			StackTraceElement[] stackTrace = e.getStackTrace()
			println('Line: ' + stackTrace)
			return false
		}
	}

	/**
	 * Enter text into an element with fallback input methods
	 * @param testObject The element to input text into
	 * @param text The text to input
	 * @param preferredMethod input method to try first
	 * @param failureHandling how to handle the case that no input method works
	 */
	public static Object setText(TestObject testObject, String text, String preferredMethod = 'setText', FailureHandling failureHandling= FailureHandling.STOP_ON_FAILURE) {

		//check testObject is not null
		if (testObject == null) {
			KeywordUtil.markFailedAndStop('Test object is null. Cannot send keys.')
			return null
		}

		boolean inputDone = false
		String workingMethod = ""
		String testObjectPath = testObject.getObjectId()
		// setText tries only these two names: the preferred one first, then the other.
		def inputMethods = ['setText','sendKeys']

		//set given preferredMethod
		if (preferredMethod in inputMethods) {
			inputDone = executeInputMethod(preferredMethod, testObject, text)
			if (inputDone) {
				workingMethod = preferredMethod
			}
		}

		//else try different allowable methods
		if (!inputDone) {
			for (method in inputMethods) {
				if (method != preferredMethod) {
					inputDone = executeInputMethod(method, testObject, text)
					if (inputDone) {
						workingMethod = method
						break
					}
				}
			}
		}

		// Reuses the click fallback log, so the file also records input fallbacks, such as
		// preferred setText and working sendKeys.
		if (workingMethod && workingMethod != preferredMethod) {
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		if (!inputDone) {
			// Here the failure outcome is decided only by failureHandling; OPTIONAL ends with the
			// step marked passed.
			FailureHandlingHandling(failureHandling)
			return null
		}
		return null
	}

	/**
	 * Execute a specific input method on an element
	 * @param method Name of the input method to execute
	 * @param testObject The element to input text into
	 * @param text The text to input
	 * @return true if the method succeeded, false otherwise
	 */
	private static boolean executeInputMethod(String method, TestObject testObject, String text) {
		// Any exception, whether a Katalon step failure or another kind, becomes false so that
		// setText can move on to the next method.
		try {
			switch(method) {
				case 'setText':
					return handleSetText(testObject, text)

				case 'sendKeys':
					return handleSendKeys(testObject, text)

				case 'clearAndSetText':
					return handleClearAndSetText(testObject, text)

				case 'jsSetValue':
					return handleJavaScriptSetValue(testObject, text)

				default:
					KeywordUtil.markWarning('Unknown input method: ' + method)
					return false
			}
		}
		catch (StepFailedException e) {
			KeywordUtil.markWarning(method.capitalize() + ' input failed: ' + e.getMessage())
			return false
		}
		catch (Exception e) {
			KeywordUtil.markWarning('Unexpected error during ' + method + ' input: ' + e.getMessage())
			return false
		}
	}

	/**
	 * Handle standard setText input method with retry support
	 */
	private static boolean handleSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// Clearing is OPTIONAL, so a field that cannot be cleared does not end the attempt
				// before setText runs.
				WebUiBuiltInKeywords.clearText(testObject,FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.setText(testObject, text)

				// Success requires the value read back from the element to match the text, not
				// just the keyword returning without error.
				if (validateInput(testObject, text, "setText succeeded")) {
					KeywordUtil.logInfo("setText succeeded on attempt $attempt")
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("setText validation failed on attempt $attempt, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
			catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("setText failed on attempt $attempt: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("setText failed after $MAX_RETRY_ATTEMPTS attempts")
		return false
	}


	/**
	 * Handle sendKeys input method with retry support
	 */
	private static boolean handleSendKeys(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// The field is cleared first so that sendKeys, which types onto existing content,
				// starts from an empty field.
				WebUiBuiltInKeywords.clearText(testObject,FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject, text, "sendKeys succeeded")) {
					KeywordUtil.logInfo("sendKeys succeeded on attempt $attempt")
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("sendKeys validation failed on attempt $attempt, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
			catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("sendKeys failed on attempt $attempt: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("sendKeys failed after $MAX_RETRY_ATTEMPTS attempts")
		return false
	}

	/**
	 * Handle clear and sendKeys input method with retry support
	 */
	private static boolean handleClearAndSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {

				// Clears by keyboard selection instead of clearText. Failures there only raise a
				// warning, so typing goes ahead even if the field was not emptied.
				selectAllAndDelete(testObject)
				WebUiBuiltInKeywords.delay(0.5)

				//now enter text by sendKeys method
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject, text, "clearAndSetText succeeded")) {
					KeywordUtil.logInfo("clearAndSetText succeeded on attempt $attempt")
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("clearAndSetText validation failed on attempt $attempt, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
			catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("clearAndSetText failed on attempt $attempt: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("clearAndSetText failed after $MAX_RETRY_ATTEMPTS attempts")
		return false
	}

	/**
	 * Handle JavaScript setValue input method with retry support
	 */
	private static boolean handleJavaScriptSetValue(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// Sets the value property directly, then fires change and input events so that
				// listeners bound to those events run as they would after typing.
				def jsScript = "arguments[0].value=''; arguments[0].value=arguments[1]; " +
						"arguments[0].dispatchEvent(new Event('change')); " +
						"arguments[0].dispatchEvent(new Event('input'));"

				// The element is arguments[0] and the text is arguments[1] in the script above.
				WebUiBuiltInKeywords.executeJavaScript(jsScript, Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject), text))

				if (validateInput(testObject, text, "javaScriptSetValue succeeded")) {
					KeywordUtil.logInfo("jsSetValue succeeded on attempt $attempt")
					return true
				}

				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("jsSetValue validation failed on attempt $attempt, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
			catch (Exception e) {
				if (attempt < MAX_RETRY_ATTEMPTS) {
					KeywordUtil.logInfo("jsSetValue failed on attempt $attempt: ${e.getMessage()}, retrying...")
					WebUiBuiltInKeywords.delay(1)
				}
			}
		}
		KeywordUtil.markWarning("jsSetValue failed after $MAX_RETRY_ATTEMPTS attempts")
		return false
	}

	/**
	 * Select all text and delete it using keyboard shortcuts
	 * @param testObject The element to select all on
	 */
	private static void selectAllAndDelete(TestObject testObject) {
		// Reads the OS of the machine running the test: a name such as 'Mac OS X' contains 'mac'
		// and selects Command+A, and any other name selects Ctrl+A.
		String osName = System.getProperty("os.name").toLowerCase()
		Keys modifierKey = osName.contains("mac") ? Keys.COMMAND : Keys.CONTROL

		try {
			// Select all
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(modifierKey, "a"))
			WebUiBuiltInKeywords.delay(0.5)

			// Delete
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(Keys.DELETE))
			WebUiBuiltInKeywords.delay(0.5)
		}
		catch (Exception e) {
			// Failures are only warned, so the caller continues with its own typing and
			// validation.
			KeywordUtil.markWarning("Select all and delete failed: ${e.getMessage()}")
		}
	}


	/**
	 * Validate that the input value matches the expected text
	 * @param to The element to check
	 * @param text The expected text value
	 * @param successMessage Message to log on successful validation
	 * @return true if validation passes, false otherwise
	 */
	private static boolean validateInput(TestObject to, String text, String successMessage) {
		// Reads the value attribute, so this check suits input-like elements. The comparison
		// ignores case: expected 'Admin' passes when the field holds 'ADMIN'.
		String textval = WebUiBuiltInKeywords.getAttribute(to, 'value')
		println("Text value is: " + textval)
		if (textval.equalsIgnoreCase(text)) {
			KeywordUtil.logInfo(successMessage)
			return true
		}
		return false
	}

	/**
	 * Handle failure according to specified failure handling
	 * @param failureHandling The failure handling strategy
	 */
	private static void FailureHandlingHandling(FailureHandling failureHandling) {
		// STOP_ON_FAILURE stops the test, CONTINUE_ON_FAILURE marks it failed but lets it
		// continue, and OPTIONAL marks the step passed. Any other value stops the test like
		// STOP_ON_FAILURE.
		switch(failureHandling) {
			case FailureHandling.STOP_ON_FAILURE:
				KeywordUtil.markFailedAndStop('Stop on failure as per directive.')
				break
			case FailureHandling.CONTINUE_ON_FAILURE:
				KeywordUtil.markFailed('Continuing on failure as per directive.')
				break
			case FailureHandling.OPTIONAL:
				KeywordUtil.markPassed('Skipped failure as marked optional.')
				break
			default:
				KeywordUtil.markFailedAndStop('Failure as per directive.')
		}
	}


	/**
	 * Log click failures to a file for debugging purposes
	 * @param testObjectPath Path to the test object
	 * @param preferredMethod The initially preferred click method
	 * @param workingMethod The click method that worked
	 */
	private static void logActionFailure(String testObjectPath, String preferredMethod, String workingMethod) {
		// Format the path for better readability
		String formattedPath = testObjectPath.replace("Object Repository/", "")
		// Each entry is one pipe-separated line: timestamp, test case id, element id without the
		// 'Object Repository/' prefix, preferred method and working method. For example, 'Object
		// Repository/Login/btn' is written as 'Login/btn'.
		String timestamp = new Date().format("yyyy-MM-dd HH:mm:ss")

		// Create log entry
		StringBuilder logEntry = new StringBuilder()
		logEntry.append("${timestamp} | ")
		// The Elvis operator writes 'Unknown' when the global id is null or empty.
		logEntry.append("TestCase: ${GlobalVariable.TestCaseId ?: 'Unknown'} | ")
		logEntry.append("Element: ${formattedPath} | ")
		logEntry.append("Preferred: ${preferredMethod} | ")
		logEntry.append("Working: ${workingMethod}\n")

		try {
			// CREATE together with APPEND makes the file on first use and adds to it afterwards,
			// so entries build up across runs.
			Path logFilePath = Paths.get(ACTION_LOG_FILE_PATH)

			// Write the log entry using append mode
			Files.write(logFilePath, logEntry.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
			// An IOException only produces a warning, so a logging problem never changes the
			// outcome of the click or input that triggered it.
			KeywordUtil.logInfo("Logged click fallback to file")
		}
		catch (IOException e) {
			// Don't fail the test if logging fails, just warn
			KeywordUtil.markWarning("Failed to log click failure: ${e.getMessage()}")
		}
	}
}
