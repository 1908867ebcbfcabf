// Stand-in for the Katalon Studio host's driver holder: the browser that openBrowser opened.
package com.kms.katalon.core.webui.driver

import org.openqa.selenium.WebDriver

class DriverFactory {
	static WebDriver webDriver

	static WebDriver getWebDriver() {
		return webDriver
	}
}
