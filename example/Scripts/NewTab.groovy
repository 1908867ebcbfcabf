/*
 * Checks that ClickHelper.openClickNewTab opens the link in a second window while the driver stays
 * on the first one, which keeps the shop page's title.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.webui.driver.DriverFactory
import mk.katalon.helper.ClickHelper

TestObject byId(String id) {
	TestObject testObject = new TestObject("Object Repository/Page_Shop/${id}")
	testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
	return testObject
}

UIWeb.openBrowser('')
UIWeb.navigateToUrl(new File(RunConfiguration.getProjectDir(), 'page.html').toURI().toString())

new ClickHelper().openClickNewTab(byId('next'))
def driver = DriverFactory.getWebDriver()
assert driver.windowHandles.size() == 2
assert driver.title == 'Example shop'
// Subtracting the current handle from the set of handles leaves only the new window's handle.
driver.switchTo().window((driver.windowHandles - driver.windowHandle)[0])
assert driver.title == 'Next page'
UIWeb.closeBrowser()
