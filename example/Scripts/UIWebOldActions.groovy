/*
 * Exercises UIWeb_Old on the shop page: its click must reach the hidden quick-save button and its
 * setText must fill the name field, and UIWeb's plain reads check both before the browser closes.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import mk.katalon.helper.UIWeb_Old

TestObject byId(String id) {
	TestObject testObject = new TestObject("Object Repository/Page_Shop/${id}")
	testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
	return testObject
}

UIWeb.openBrowser('')
UIWeb.navigateToUrl(new File(RunConfiguration.getProjectDir(), 'page.html').toURI().toString())

UIWeb_Old.click(byId('quick-save'))
UIWeb.verifyElementText(byId('status'), 'Saved quietly')
UIWeb_Old.setText(byId('name'), 'Carol')
assert UIWeb.getAttribute(byId('name'), 'value') == 'Carol'
UIWeb.closeBrowser()
