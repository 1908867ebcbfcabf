/*
 * Picks a dropdown option by label or by value, then checks that the element's value attribute
 * equals the requested text.
 */
package mk.katalon.helper

import com.kms.katalon.core.exception.StepFailedException
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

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
					if (validateSelect(testObject, optionLabel, 'selectOptionByLabel succeeded')) return true
				case 'selectOptionByValue':
					WebUiBuiltInKeywords.selectOptionByValue(testObject, optionLabel, isRegex)
					if (validateSelect(testObject, optionLabel, 'selectOptionByValue succeeded')) return true
				default:
					KeywordUtil.markWarning("Unknown select method: " + method)
					return false
			}
		} catch (StepFailedException e) {
			KeywordUtil.markWarning(method.capitalize() + " select failed: " + e.getMessage())
			return false
		}
	}

	private static boolean validateSelect(TestObject to, String text, String successMessage) {
		String textval = WebUiBuiltInKeywords.getAttribute(to, 'value')
		println("Text value is: " + textval)
		// The comparison ignores case but needs an exact match.
		if (textval.equalsIgnoreCase(text)) {
			KeywordUtil.logInfo(successMessage)
			return true
		}
		return false
	}
}
