/*
 * Wraps Katalon web keywords for clicking, typing, checking text and picking dropdown options so
 * that each action can fall back to other ways of doing it. The public entry points click,
 * verifyElementText, setText and selectOptionByLabel all follow one pattern. They try the
 * preferred technique, walk the remaining ones in list order, append a line to a project log file
 * through logActionFailure when a different technique succeeded, and pass the FailureHandling value
 * to FailureHandlingHandling if none worked. The per-technique executors turn caught step failures
 * into false plus a warning, which lets the loop move on. Typing techniques confirm success by
 * reading back the field's value attribute.
 */
package mk.katalon.helper

import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import internal.GlobalVariable

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

import org.openqa.selenium.Keys
import org.openqa.selenium.WebElement

public class UIWeb3 {

	private static final int DEFAULT_TIMEOUT = 5
	/**
	 * Used as the loop bound in all four input handlers; with a value of 1 each handler makes a
	 * single attempt, and its "retrying" branch (attempt < 1) is never reached.
	 */
	private static final int MAX_RETRY_ATTEMPTS = 1
	/**
	 * Resolved once when the class loads, so every fallback from any entry point appends to this
	 * same file under the project directory.
	 */
	private static final String ACTION_LOG_FILE_PATH = RunConfiguration.getProjectDir() + "/action_fallback_log.txt"


	/**
	 * A preferred name outside clickMethods is silently skipped, and all four techniques are then
	 * tried in list order. Returns null after the null check and after a total failure.
	 */
	public static def click(TestObject testObject, String preferredMethod = "click", FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		if (testObject == null) {
			KeywordUtil.markFailedAndStop("Test object is null. Cannot proceed with click action.")
			return null
		}

		boolean clicked = false
		String workingMethod = ""
		String testObjectPath = testObject.getObjectId()

		// Define all possible click methods
		List<String> clickMethods = ["click", "enhancedClick", "clickOffset", "executeJavaScript"]

		// First try the preferred method if valid
		if (preferredMethod in clickMethods) {
			clicked = executeClickMethod(preferredMethod, testObject)
			if (clicked) {
				workingMethod = preferredMethod
			}
		}

		// If preferred method failed, try other methods
		if (!clicked) {
			// The preferred method is skipped here so it is not run twice. For example, a
			// preferred "clickOffset" that fails leads to "click", then "enhancedClick", then
			// "executeJavaScript".
			for (String method : clickMethods) {
				if (method != preferredMethod) {
					clicked = executeClickMethod(method, testObject)
					if (clicked) {
						workingMethod = method
						break
					}
				}
			}
		}

		// Log if fallback method was used
		if (workingMethod && workingMethod != preferredMethod) {
			// Runs only when some technique succeeded and it differs from the preferred one. An
			// unknown preferred name that is rescued by a fallback is logged as well.
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		// Handle final failure state
		if (!clicked) {
			// Reached only when every technique returned false; how hard the test stops is left to
			// the caller's FailureHandling.
			FailureHandlingHandling(failureHandling)
			return null
		}
	}


	/**
	 * Falling back here relaxes the comparison. With preferred "exact", actual "Hello" and
	 * expected "hello", exact fails, caseInSensitive passes, and the change is written to the
	 * fallback log.
	 */
	public static def verifyElementText(TestObject testObject, String expectedText, String preferredMethod = "exact", FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		if (testObject == null) {
			KeywordUtil.markFailedAndStop("Test object is null. Cannot proceed with click action.")
			return null
		}

		boolean matched = false
		String workingMethod = ""
		String testObjectPath = testObject.getObjectId()

		// Define all possible comparison methods
		List<String> comparisonMethods = ["exact", "caseInSensitive", "contains", "startsWith", "endsWith"]

		// First try the preferred method if valid
		if (preferredMethod in comparisonMethods) {
			matched = verifyTextMethod(preferredMethod, testObject, expectedText)
			if (matched) {
				workingMethod = preferredMethod
			}
		}

		// If preferred method failed, try other methods
		if (!matched) {
			// The order runs from strictest to loosest, so the first mode that passes is the one
			// recorded as working.
			for (String method : comparisonMethods) {
				if (method != preferredMethod) {
					matched = verifyTextMethod(method, testObject, expectedText)
					if (matched) {
						workingMethod = method
						break
					}
				}
			}
		}

		// Log if fallback method was used
		if (workingMethod && workingMethod != preferredMethod) {
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		// Handle final failure state
		if (!matched) {
			FailureHandlingHandling(failureHandling)
			return null
		}
	}

	/**
	 * Returns true for the first mode whose check does not throw. A StepFailedException from a
	 * failed verifyMatch, or an AssertionError from a failed assert, becomes false with a warning.
	 */
	public static def verifyTextMethod(String comparisonType, TestObject testObject, String expectedText) {

		// Read outside the try, so a failure to locate the element or read its text is not
		// converted to false here.
		String actualText = WebUiBuiltInKeywords.getText(testObject)

		try {
			switch (comparisonType) {
				case "exact":
					WebUiBuiltInKeywords.verifyMatch(actualText, expectedText, false)
					return true

				case "caseInSensitive":
					WebUiBuiltInKeywords.verifyMatch(actualText.toLowerCase(), expectedText.toLowerCase(), false)
					return true

				case "contains":
					// This mode and the next two rely on Groovy's assert rather than a Katalon
					// verify keyword.
					assert actualText.contains(expectedText)
					return true

				case "startsWith":
					assert actualText.startsWith(expectedText)
					return true

				case "endsWith":
					assert actualText.endsWith(expectedText)
					return true
			}

			KeywordUtil.markWarning("Unknown method: " + comparisonType)
			return false
		}

		catch (StepFailedException | AssertionError e) {
			KeywordUtil.markWarning(comparisonType.capitalize() + " Method failed: " + e.getMessage())
			return false
		}
	}

	/**
	 * Any known name that completes without a StepFailedException counts as a successful click.
	 * Other exception types are not caught here and leave the method.
	 */
	public static def executeClickMethod(String method, TestObject testObject) {


		try {
			switch (method) {
				case "click":
					WebUiBuiltInKeywords.click(testObject)
					KeywordUtil.logInfo("standard click succeeded")
					return true

				case "enhancedClick":
					WebUiBuiltInKeywords.enhancedClick(testObject)
					KeywordUtil.logInfo("enhanced click succeeded")
					return true

				case "clickOffset":
					// An offset of 0,0 passes zero for both offsets of clickOffset.
					WebUiBuiltInKeywords.clickOffset(testObject, 0, 0)
					KeywordUtil.logInfo("offset click succeeded")
					return true

				case "executeJavaScript":
					// Clicks through the DOM instead of a simulated pointer, so overlays or
					// visibility checks that block a normal click do not apply.
					String jsClickScript = "arguments[0].click();"
					WebUiBuiltInKeywords.executeJavaScript(jsClickScript, Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject)))
					KeywordUtil.logInfo("javascript click succeeded")
					return true
			}

			KeywordUtil.markWarning("Unknown click method: " + method)
			return false
		}

		catch (StepFailedException e) {
			// Turning the failure into false plus a warning lets the caller's loop go on to the
			// next technique instead of ending the test.
			KeywordUtil.markWarning(method.capitalize() + " click failed: " + e.getMessage())
			StackTraceElement[] stackTrace = e.getStackTrace()
			println "Line: " +    stackTrace
			return false
		}
	}

	/**
	 * Sends keys/text to an element with fallback to alternative input methods
	 *
	 * @param testObject The TestObject representing the web element
	 * @param text The text/keys to send
	 * @param preferredMethod The preferred method to try first
	 * @param failureHandling Determines the action to take if specified in step of test case or test suite 
	 * @return Nothing, but performs the send keys action
	 */
	public static def setText(TestObject testObject, String text, String preferredMethod = "setText", FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		// Same fallback pattern as click, but success also requires the field's value to read back
		// as the requested text.
		if (testObject == null) {
			KeywordUtil.markFailedAndStop("Test object is null. Cannot send keys.")
			return null
		}

		boolean inputDone = false
		String workingMethod = ""
		String testObjectPath = testObject.getObjectId()
		// Order matters for fallback: the plain Katalon setText comes first and the JavaScript
		// value assignment comes last.
		List<String> inputMethods = ["setText", "sendKeys", "clearAndSetText", "jsSetValue"]

		// First try the preferred method if valid
		if (preferredMethod in inputMethods) {
			inputDone = executeInputMethod(preferredMethod, testObject, text)
			if (inputDone) {
				workingMethod = preferredMethod
			}
		}

		// If preferred method failed, try other methods
		if (!inputDone) {
			for (String method : inputMethods) {
				if (method != preferredMethod) {
					inputDone = executeInputMethod(method, testObject, text)
					if (inputDone) {
						workingMethod = method
						break
					}
				}
			}
		}

		// Log if fallback method was used
		if (workingMethod && workingMethod != preferredMethod) {
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		// Handle final failure state
		if (!inputDone) {
			FailureHandlingHandling(failureHandling)
			return null
		}
	}

	/**
	 * Catches every Exception, not only step failures, so any error in a handler only moves the
	 * caller on to the next technique.
	 */
	private static boolean executeInputMethod(String method, TestObject testObject, String text) {
		try {
			switch (method) {
				case "setText":
					return handleSetText(testObject, text)
				case "sendKeys":
					return handleSendKeys(testObject, text)
				case "clearAndSetText":
					return handleClearAndSetText(testObject, text)
				case "jsSetValue":
					return handleJavaScriptSetValue(testObject, text)
			}

			KeywordUtil.markWarning("Unknown input method: " + method)
			return false

		} catch (StepFailedException e) {
			KeywordUtil.markWarning(method.capitalize() + " input failed: " + e.getMessage())
			return false
		} catch (Exception e) {
			KeywordUtil.markWarning("Unexpected error during " + method + " input: " + e.getMessage())
			return false
		}
	}

	/**
	 * With MAX_RETRY_ATTEMPTS at 1, this makes one clear-then-type attempt. A typing exception is
	 * swallowed and ends in the warning below.
	 */
	private static boolean handleSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// OPTIONAL keeps a failed clear from stopping the step, so typing is still
				// attempted on fields that refuse clearText.
				WebUiBuiltInKeywords.clearText(testObject, FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.setText(testObject, text)

				if (validateInput(testObject, text, "setText succeeded")) {
					KeywordUtil.logInfo("setText succeeded on attempt ${attempt}")
					return true
				}

				// Validation failure and exception share this retry path; neither is reported
				// until all attempts are used.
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

	private static boolean handleSendKeys(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				WebUiBuiltInKeywords.clearText(testObject, FailureHandling.OPTIONAL)
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject, text, "sendKeys succeeded")) {
					KeywordUtil.logInfo("sendKeys succeeded on attempt ${attempt}")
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

	private static boolean handleClearAndSetText(TestObject testObject, String text) {
		for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
			try {
				// Clears by keyboard instead of clearText, which can empty fields whose script
				// ignores a programmatic clear. The pause gives the page time to settle before
				// typing.
				selectAllAndDelete(testObject)
				WebUiBuiltInKeywords.delay(0.5)
				WebUiBuiltInKeywords.sendKeys(testObject, text)

				if (validateInput(testObject, text, "clearAndSetText succeeded")) {
					KeywordUtil.logInfo("clearAndSetText succeeded on attempt ${attempt}")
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
				// Empties the value, assigns the new text, then fires change and input events so
				// page scripts listening for edits see the new value.
				String jsScript = 'arguments[0].value=\'\'; arguments[0].value=arguments[1]; ' +
						'arguments[0].dispatchEvent(new Event(\'change\')); ' +
						'arguments[0].dispatchEvent(new Event(\'input\'));'

				WebUiBuiltInKeywords.executeJavaScript(jsScript,
						Arrays.asList(WebUiBuiltInKeywords.findWebElement(testObject), text))

				if (validateInput(testObject, text, "javaScriptSetValue succeeded")) {
					KeywordUtil.logInfo("jsSetValue succeeded on attempt ${attempt}")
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

	private static void selectAllAndDelete(TestObject testObject) {
		String osName = System.getProperty("os.name").toLowerCase()
		// Mac hosts use Command+A to select all and other systems use Control+A; the choice
		// follows the machine running the test, not the browser.
		Keys modifierKey = osName.contains("mac") ? Keys.COMMAND : Keys.CONTROL

		try {
			// Select all
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(modifierKey, "a"))
			WebUiBuiltInKeywords.delay(1)

			// Delete
			WebUiBuiltInKeywords.sendKeys(testObject, Keys.chord(Keys.DELETE))
			WebUiBuiltInKeywords.delay(1)
		} catch (Exception e) {
			KeywordUtil.markWarning("Select all and delete failed: " + e.getMessage())
		}
	}


	private static boolean validateInput(TestObject to, String text, String successMessage) {
		String textval = WebUiBuiltInKeywords.getAttribute(to, "value")
		println("Text value is: "+textval)
		// The comparison ignores case, so typing "ABC" into a field that shows "abc" counts as
		// success.
		if (textval.equalsIgnoreCase(text)) {
			KeywordUtil.logInfo(successMessage)
			return true
		}
		return false
	}
	/**
	 * Selects an option from a dropdown with fallback methods
	 *
	 * @param testObject The dropdown element's TestObject
	 * @param optionLabel The visible text of the option to select
	 * @param preferredMethod Primary selection method to try first
	 * @param failureHandling Determines the action to take if specified in step of test case or test suite 
	 * @return Nothing, but performs the selection action
	 */
	public static def selectOptionByLabel(TestObject testObject, String optionLabel, String preferredMethod = "selectOptionByLabel", FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		// Tries "selectOptionByLabel" and then "clickSelectclick". Because executeSelectMethod
		// picks its path from the element's tag and not from the method name, both names run the
		// same steps.
		if (testObject == null) {
			KeywordUtil.markFailedAndStop("Test object is null. Cannot proceed with selectOptionByLabel action.")
			return null
		}

		boolean isSelected = false
		String workingMethod = ""
		String testObjectPath = testObject.getObjectId()

		// Define all possible selection methods
		List<String> selectionMethods = ["selectOptionByLabel", "clickSelectclick"]

		// First try the preferred method if valid
		if (selectionMethods.contains(preferredMethod)) {
			isSelected = executeSelectMethod(preferredMethod, testObject, optionLabel)
			if (isSelected) {
				workingMethod = preferredMethod
			}
		}

		// If preferred method failed, try other methods
		if (!isSelected) {
			for (String method : selectionMethods) {
				if (method != preferredMethod) {
					isSelected = executeSelectMethod(method, testObject, optionLabel)
					if (isSelected) {
						workingMethod = method
						break
					}
				}
			}
		}

		// Log if fallback method was used
		if (workingMethod && workingMethod != preferredMethod) {
			logActionFailure(testObjectPath, preferredMethod, workingMethod)
		}

		// Handle final failure state
		if (!isSelected) {
			FailureHandlingHandling(failureHandling)
			return null
		}
	}

	/**
	 * Executes a specific selection method
	 */
	public static boolean executeSelectMethod(String method, TestObject testObject, String optionLabel) {


		try {

			// The tag name decides the path: a native select element gets Katalon's label
			// selection, and anything else is treated as a custom dropdown.
			WebElement dropdownElement = WebUiBuiltInKeywords.findWebElement(testObject)
			String tagName = dropdownElement.getTagName()

			if (tagName.equalsIgnoreCase("select")) {
				// False means the label is matched as plain text, not as a regular expression.
				WebUiBuiltInKeywords.selectOptionByLabel(testObject, optionLabel, false)
				KeywordUtil.logInfo("Successfully selected '${optionLabel}' from standard <select> dropdown using '${method}'.")
				return true
			}

			else {
				// Uses this class's click with its own fallbacks and STOP_ON_FAILURE default. Any
				// exception thrown from these nested clicks is caught below and turns into false.
				click(testObject)

				TestObject optionObject = new TestObject("option")
				// The option is looked up by an exact text match in any tag, quoted with " when
				// the label holds an apostrophe. The label "Blue" gives //*[text()='Blue'].
				String quote = optionLabel.contains("'") ? '"' : "'"
				optionObject.addProperty("xpath", ConditionType.EQUALS, "//*[text()=${quote}${optionLabel}${quote}]")

				click(optionObject)
				KeywordUtil.logInfo("Successfully selected '${optionLabel}' from custom dropdown using '${method}'.")
				return true
			}
		}

		catch (Exception e) {
			// Failures are logged as info, not as warnings, so only the caller's final
			// FailureHandling marks the step.
			KeywordUtil.logInfo("Method '${method}' failed: ${e.message}")
			return false
		}
	}

	/**
	 * Turns the caller's FailureHandling into the matching KeywordUtil result: a stopping failure,
	 * a failure that continues, or just a warning.
	 */
	private static void FailureHandlingHandling(FailureHandling failureHandling) {
		switch (failureHandling) {
			case FailureHandling.STOP_ON_FAILURE:
				KeywordUtil.markFailedAndStop("Stop on failure as per directive.")
				break
			case FailureHandling.CONTINUE_ON_FAILURE:
				KeywordUtil.markFailed("Continuing on failure as per directive.")
				break
			case FailureHandling.OPTIONAL:
				KeywordUtil.markWarning("Skipped failure as marked optional.")
				break
			default:
				KeywordUtil.markFailedAndStop("Failure as per directive.")
		}
	}

	//Logging of the fallback method called for the verification
	private static void logActionFailure(String testObjectPath, String preferredMethod, String workingMethod) {
		// Clean up test object path name (removing "Object Repository/")
		String formattedPath = testObjectPath.replace("Object Repository/", "")

		// Each entry is one line: timestamp, test case id, element path, preferred method and
		// working method, separated by " | ".
		String timestamp = new Date().format("yyyy-MM-dd HH:mm:ss")

		StringBuilder logEntry = new StringBuilder()
		logEntry.append("${timestamp} | ")
		// The Elvis operator writes "Unknown" when the global TestCaseId is null or empty.
		logEntry.append("TestCase: ${GlobalVariable.TestCaseId ?: "Unknown"} | ")
		logEntry.append("Element: ${formattedPath} | ")
		logEntry.append("Preferred: ${preferredMethod} | ")
		logEntry.append("Working: ${workingMethod}\n")

		// Append the log entry to the file in the project directory
		try {
			Path logFilePath = Paths.get(ACTION_LOG_FILE_PATH)
			// CREATE with APPEND makes the file on first use and adds to it afterwards. An
			// IOException only produces a warning and never fails the test.
			Files.write(logFilePath, logEntry.toString().getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND)
			KeywordUtil.logInfo("Logged click fallback to file")
		} catch (IOException e) {
			KeywordUtil.markWarning("Failed to log click failure: " + e.getMessage())
		}
	}
}
