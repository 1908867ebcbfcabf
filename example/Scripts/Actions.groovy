import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject

TestObject byId(String id) {
	TestObject testObject = new TestObject("Object Repository/Page_Shop/${id}")
	testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
	return testObject
}

UIWeb.openBrowser('')
UIWeb.navigateToUrl(new File(RunConfiguration.getProjectDir(), 'page.html').toURI().toString())

UIWeb.click(byId('save'))
UIWeb.verifyElementText(byId('status'), 'Saved')
// A hidden button: the native clicks fail and the JavaScript click reaches it
UIWeb.click(byId('quick-save'))
UIWeb.verifyElementText(byId('status'), 'Saved quietly')

UIWeb.setText(byId('name'), 'Alice')
assert UIWeb.getAttribute(byId('name'), 'value') == 'Alice'
// A read-only field takes no keystrokes; the JavaScript value setter fills it
UIWeb.setText(byId('code'), 'B-2')
assert UIWeb.getAttribute(byId('code'), 'value') == 'B-2'

// Passes through the case-insensitive comparison
UIWeb.verifyElementText(byId('greeting'), 'hello world')

// 'gr' is no label, only the value of Green
UIWeb.selectOptionByLabel(byId('color'), 'gr', false)
UIWeb.verifyElementText(byId('status'), 'Color: gr')
UIWeb.selectOptionByLabel(byId('color'), 'Red', false)
UIWeb.verifyElementText(byId('status'), 'Color: red')
UIWeb.closeBrowser()
