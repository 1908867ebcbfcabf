/*
 * Picks a dropdown option by label or by value, then checks that the selected option's label or
 * the element's value attribute matches the requested text.
 */
package mk.katalon.helper

import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import org.openqa.selenium.support.ui.Select

public class SelectHelper {

	/**
	 * Cases have no break. If the label select does not validate, it falls into the value select,
	 * then into default, which warns and returns false.
	 */
	public static boolean executeSelectMethod(String method, TestObject testObject, String optionLabel, boolean isRegex) {
		try {
			switch (method) {
				case 'selectOptionByLabel':
					WebUiBuiltInKeywords.selectOptionByLabel(testObject, optionLabel, isRegex)
					if (validateSelect(testObject, optionLabel, isRegex, true, 'selectOptionByLabel succeeded')) return true
				case 'selectOptionByValue':
					WebUiBuiltInKeywords.selectOptionByValue(testObject, optionLabel, isRegex)
					if (validateSelect(testObject, optionLabel, isRegex, false, 'selectOptionByValue succeeded')) return true
				default:
					KeywordUtil.markWarning("Unknown select method: " + method)
					return false
			}
		} catch (StepFailedException e) {
			KeywordUtil.markWarning(method.capitalize() + " select failed: " + e.getMessage())
			return false
		}
	}

	private static boolean validateSelect(TestObject to, String text, boolean isRegex, boolean byLabel, String successMessage) {
		String textval = byLabel ? new Select(WebUiBuiltInKeywords.findWebElement(to)).firstSelectedOption.text : WebUiBuiltInKeywords.getAttribute(to, 'value')
		println("Text value is: " + textval)
		// A regular expression must match the whole text; plain text ignores case but needs an
		// exact match.
		if (isRegex ? textval ==~ text : textval.equalsIgnoreCase(text)) {
			KeywordUtil.logInfo(successMessage)
			return true
		}
		return false
	}
}
