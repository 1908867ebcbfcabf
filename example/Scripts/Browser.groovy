/*
 * Drives the shop page through UIWeb's pass-through keywords: it waits for and verifies elements,
 * hovers over a link and logs its target, types encoded text, then refreshes and closes the
 * browser. A check that fails with OPTIONAL only warns, so the script goes on to the next step.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.model.FailureHandling

TestObject byId(String id) {
	TestObject testObject = new TestObject("Object Repository/Page_Shop/${id}")
	testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
	return testObject
}

UIWeb.openBrowser('')
UIWeb.navigateToUrl(new File(RunConfiguration.getProjectDir(), 'page.html').toURI().toString())
UIWeb.maximizeWindow()
UIWeb.waitForElementPresent(byId('name'), 5)
UIWeb.waitForElementVisible(byId('save'), 5)
UIWeb.verifyElementPresent(byId('greeting'), 5)
UIWeb.verifyElementVisible(byId('greeting'))
// The quick save button is hidden: this only warns
UIWeb.verifyElementVisible(byId('quick-save'), FailureHandling.OPTIONAL)

// The page is expected to report the hover by writing into its status element.
UIWeb.mouseOver(byId('next'))
UIWeb.verifyElementText(byId('status'), 'Pointing at the link')
UIWeb.comment('The link goes to ' + UIWeb.getAttribute(byId('next'), 'href'))

// "s3cret" in the encoded form that setEncryptedText takes
UIWeb.setEncryptedText(byId('name'), 'czNjcmV0')
assert UIWeb.getAttribute(byId('name'), 'value') == 's3cret'
UIWeb.delay(1)
UIWeb.refresh()
// Refresh reloads the page, so the text typed before is gone and the field reads empty.
assert UIWeb.getAttribute(byId('name'), 'value') == ''
UIWeb.closeBrowser()
