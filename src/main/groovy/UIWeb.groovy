/*
 * Wraps Katalon's WebUiBuiltInKeywords in static methods, most of which pass their arguments
 * straight through and return the keyword's result. The four action methods click, setText,
 * verifyElementText and selectOptionByLabel share one fallback scheme. Each first tries the
 * caller's preferred strategy from its own fixed list, then tries the remaining strategies in list
 * order until one reports success. A success through a strategy other than the preferred one is
 * logged through LogHelper, and the case where none succeeds is passed to FailureHandler. A null
 * test object stops the test through KeywordUtil before any strategy runs. Each success is
 * recorded in the element success history, which maps the element's object id to the strategy
 * that last worked for it; the history only records and does not change the order of strategies.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.model.FailureHandling
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import mk.katalon.helper.ClickHelper
import mk.katalon.helper.FailureHandler
import mk.katalon.helper.InputHelper
import mk.katalon.helper.LogHelper
import mk.katalon.helper.SelectHelper
import mk.katalon.helper.UIWeb3

class UIWeb {

	private static Map<String, String> successHistory = [:]

	private static File historyFile() {
		return new File(RunConfiguration.getProjectDir(), 'element_success_history.properties')
	}

	// Loads the history that earlier runs saved in the project dir; empty when there is none
	static void initializeCache() {
		successHistory = [:]
		if (historyFile().isFile()) {
			Properties saved = new Properties()
			historyFile().withInputStream { saved.load(it) }
			successHistory.putAll(saved)
		}
	}

	static void saveSuccessHistory() {
		Properties history = new Properties()
		history.putAll(successHistory)
		historyFile().withOutputStream { history.store(it, 'object id = method that last succeeded') }
	}

	// Opens an empty browser; the url argument is not used here
	static def openBrowser(String url) {
		return WebUiBuiltInKeywords.openBrowser('')
	}

	/**
	 * Because openBrowser starts on an empty page, this call is what actually loads a page.
	 */
	static def navigateToUrl(String url) {
		return WebUiBuiltInKeywords.navigateToUrl(url)
	}

	static def maximizeWindow() {
		return WebUiBuiltInKeywords.maximizeWindow()
	}

	static def closeBrowser() {
		return WebUiBuiltInKeywords.closeBrowser()
	}

	static def setEncryptedText(TestObject testObject, String encryptedText) {
		return WebUiBuiltInKeywords.setEncryptedText(testObject, encryptedText)
	}

	static def waitForElementPresent(TestObject testObject, int timeOut) {
		return WebUiBuiltInKeywords.waitForElementPresent(testObject, timeOut)
	}

	static def waitForElementVisible(TestObject testObject, int timeOut) {
		return WebUiBuiltInKeywords.waitForElementVisible(testObject, timeOut)
	}

	static String getAttribute(TestObject testObject, String attributeName) {
		return WebUiBuiltInKeywords.getAttribute(testObject, attributeName)
	}

	static def mouseOver(TestObject testObject) {
		return WebUiBuiltInKeywords.mouseOver(testObject)
	}

	static def comment(String commentText) {
		return WebUiBuiltInKeywords.comment(commentText)
	}

	static def delay(Number second) {
		return WebUiBuiltInKeywords.delay(second)
	}

	static def refresh() {
		return WebUiBuiltInKeywords.refresh()
	}

	// verify
	static boolean verifyElementPresent(TestObject testObject, int timeOut, FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		// Gọi method verifyElementPresent của WebUiBuiltInKeywords
		return WebUiBuiltInKeywords.verifyElementPresent(testObject, timeOut, failureHandling)
	}

	static boolean verifyElementVisible(TestObject testObject, FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		return WebUiBuiltInKeywords.verifyElementVisible(testObject, failureHandling)
	}

	/**
	 * Returns null on success, otherwise whatever FailureHandler returns for failureHandling. For
	 * example, with preferredMethod 'clickOffset' failing, the order is click, enhancedClick,
	 * executeJavaScript. If enhancedClick succeeds, the log gets (objectId, 'clickOffset',
	 * 'enhancedClick'). An unknown preferredMethod skips step one, so all four strategies are
	 * tried in list order.
	 */
	static def click(TestObject testObject, String preferredMethod = 'click', FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		// Checked first because getObjectId below would otherwise be called on null.
		if (testObject == null) {
			KeywordUtil.markFailedAndStop('Test object is null. Cannot proceed with click action.')
			return null
		}

		boolean isClicked = false
		String methodUsed = ''
		// Identifies the element in the fallback log entry and the success history.
		String objectPath = testObject.getObjectId()

		List<String> methods = ['click', 'enhancedClick', 'clickOffset', 'executeJavaScript']

		// Bước 1: Thử preferredMethod trước
		if (preferredMethod in methods) {
			isClicked = ClickHelper.executeClickMethod(preferredMethod, testObject)
			if (isClicked) {
				methodUsed = preferredMethod
			}
		}

		// Bước 2: Nếu thất bại, dùng danh sách dự phòng
		if (!isClicked) {
			for (String method in methods) {
				// Skips the preferred strategy so it is not run a second time after it already
				// failed.
				if (method != preferredMethod) {
					isClicked = ClickHelper.executeClickMethod(method, testObject)
					if (isClicked) {
						methodUsed = method
						break
					}
				}
			}
		}

		// Ghi log nếu có dùng method thay thế
		if (methodUsed && methodUsed != preferredMethod) {
			LogHelper.logActionFailure(objectPath, preferredMethod, methodUsed)
		}

		if (!isClicked) {
			// Whether this stops, continues or only warns is decided by FailureHandler from
			// failureHandling, not here.
			return FailureHandler.FailureHandlingHandling(failureHandling)
		}

		successHistory[objectPath] = methodUsed
		return null
	}

	/**
	 * Follows the same order as click over setText, sendKeys, clearAndSetText and jsSetValue,
	 * passing the same text to each attempt. With the default 'setText' failing, sendKeys is tried
	 * next.
	 */
	static def setText(TestObject testObject, String text, String preferredMethod = 'setText', FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		if (testObject == null) {
			KeywordUtil.markFailedAndStop('Test object is null. Cannot send keys.')
			return null
		}

		boolean isInput = false
		String methodUsed = ''
		String objectPath = testObject.getObjectId()

		List<String> methods = ['setText', 'sendKeys', 'clearAndSetText', 'jsSetValue']

		// Bước 1: Thử preferredMethod trước
		if (preferredMethod in methods) {
			isInput = InputHelper.executeInputMethod(preferredMethod, testObject, text)
			if (isInput) {
				methodUsed = preferredMethod
			}
		}

		// Bước 2: Duyệt qua các method dự phòng nếu cần
		if (!isInput) {
			for (String method in methods) {
				if (method != preferredMethod) {
					isInput = InputHelper.executeInputMethod(method, testObject, text)
					if (isInput) {
						methodUsed = method
						break
					}
				}
			}
		}

		// Ghi log nếu có sử dụng phương thức thay thế
		if (methodUsed && methodUsed != preferredMethod) {
			LogHelper.logActionFailure(objectPath, preferredMethod, methodUsed)
		}

		if (!isInput) {
			return FailureHandler.FailureHandlingHandling(failureHandling)
		}

		successHistory[objectPath] = methodUsed
		return null
	}

	/**
	 * A failed 'exact' check falls back to the other comparison modes in list order. The check
	 * therefore passes if any listed mode accepts the element's text, and only a log entry shows
	 * that the preferred mode did not match.
	 */
	static def verifyElementText(TestObject testObject, String expectedText, String preferredMethod = 'exact', FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
		if (testObject == null) {
			KeywordUtil.markFailedAndStop('Test object is null. Cannot proceed with click action.')
			return null
		}

		boolean isMatched = false
		String methodUsed = ''
		String objectPath = testObject.getObjectId()

		List<String> methods = ['exact', 'caseInSensitive', 'contains', 'startsWith', 'endsWith']

		// Bước 1: Thử preferredMethod trước
		if (preferredMethod in methods) {
			isMatched = UIWeb3.verifyTextMethod(preferredMethod, testObject, expectedText)
			if (isMatched) {
				methodUsed = preferredMethod
			}
		}

		// Bước 2: Nếu thất bại, dùng danh sách dự phòng
		if (!isMatched) {
			for (String method in methods) {
				if (method != preferredMethod) {
					isMatched = UIWeb3.verifyTextMethod(method, testObject, expectedText)
					if (isMatched) {
						methodUsed = method
						break
					}
				}
			}
		}

		// Ghi log nếu có dùng method thay thế
		if (methodUsed && methodUsed != preferredMethod) {
			LogHelper.logActionFailure(objectPath, preferredMethod, methodUsed)
		}

		if (!isMatched) {
			return FailureHandler.FailureHandlingHandling(failureHandling)
		}

		successHistory[objectPath] = methodUsed
		return null
	}
		/**
		 * Only two strategies exist, and the same optionLabel and isRegex are handed to
		 * selectOptionByValue when falling back. A label that fails as a label is therefore
		 * retried as an option value.
		 */
		static def selectOptionByLabel(TestObject testObject, String optionLabel, boolean isRegex, String preferredMethod = 'selectOptionByLabel', FailureHandling failureHandling = FailureHandling.STOP_ON_FAILURE) {
			if (testObject == null) {
				KeywordUtil.markFailedAndStop('Test object is null. Cannot proceed with selectOptionByLabel action.')
				return null
			}

			boolean isSelected = false
			String methodUsed = ''
			String objectPath = testObject.getObjectId()

			List<String> methods = ['selectOptionByLabel', 'selectOptionByValue' ]

			// Bước 1: Thử preferredMethod trước
			if (methods.contains(preferredMethod)) {
				isSelected = SelectHelper.executeSelectMethod(preferredMethod, testObject, optionLabel, isRegex)
				if (isSelected) {
					methodUsed = preferredMethod
				}
			}

			// Bước 2: Nếu thất bại, dùng danh sách dự phòng
			if (!isSelected) {
				for (String method in methods) {
					if (method != preferredMethod) {
						isSelected = SelectHelper.executeSelectMethod(method, testObject, optionLabel, isRegex)
						if (isSelected) {
							methodUsed = method
							break
						}
					}
				}
			}

			// Ghi log nếu có sử dụng fallback
			if (methodUsed && methodUsed != preferredMethod) {
				LogHelper.logActionFailure(objectPath, preferredMethod, methodUsed)
			}

			// Nếu không thành công, xử lý lỗi
			if (!isSelected) {
				// Reached only when both label and value selection report failure.
				return FailureHandler.FailureHandlingHandling(failureHandling)
			}

			successHistory[objectPath] = methodUsed
			return null
		}
}
