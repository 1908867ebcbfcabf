/*
 * Runs the shop page through UIWeb3. It clicks the hidden quick-save button, types a name, and
 * picks from a native select and from a div-based dropdown, checking each result with UIWeb3 or
 * UIWeb reads.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import mk.katalon.helper.UIWeb3

TestObject byId(String id) {
	TestObject testObject = new TestObject("Object Repository/Page_Shop/${id}")
	testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
	return testObject
}

UIWeb.openBrowser('')
UIWeb.navigateToUrl(new File(RunConfiguration.getProjectDir(), 'page.html').toURI().toString())

UIWeb3.click(byId('quick-save'))
UIWeb3.verifyElementText(byId('status'), 'Saved quietly')
UIWeb3.setText(byId('name'), 'Bob')
assert UIWeb.getAttribute(byId('name'), 'value') == 'Bob'

UIWeb3.selectOptionByLabel(byId('color'), 'Green')
// Green's option value is 'gr', and the page shows the selected value rather than the label.
UIWeb3.verifyElementText(byId('status'), 'Color: gr')
// A dropdown made of div elements: opened by a click, then its option is clicked
UIWeb3.selectOptionByLabel(byId('size'), 'Large')
UIWeb3.verifyElementText(byId('size'), 'Size: Large')
UIWeb.closeBrowser()
