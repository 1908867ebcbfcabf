/*
 * Gives the helper tests a temporary project with a test page, plus static helpers to open the
 * page fresh, start a test case through WebListener, locate elements by id, and read the status
 * text, fallback lines and console output. Each call to newProject replaces projectDir.
 */
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.context.TestCaseContext
import com.kms.katalon.core.testobject.ConditionType
import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords

import java.nio.file.Files

/** A project folder with a test page, set up the way the host would before the keywords run. */
abstract class TestSupport {
	/**
	 * Set by newProject; every other helper builds its paths from it.
	 */
	static File projectDir

	/**
	 * Each element drives one case: a hidden button, a read-only input, a select whose values
	 * differ from its labels, and a div menu with a list as a non-select dropdown. The show
	 * function writes each event's result into the status paragraph.
	 */
	static final String PAGE = '''<html><head><title>First</title></head><body>
<input id="field"><input id="locked" readonly value="old">
<button id="hidden" style="display:none" onclick="show('hidden clicked')">Hidden</button>
<select id="color" onchange="show(this.value)"><option value="red">Red</option><option value="gr">Green</option></select>
<div id="menu" onclick="document.getElementById('items').style.display = 'block'">Menu</div>
<ul id="items" style="display:none" onclick="show('picked ' + event.target.textContent)"><li>Blue</li><li>Men's</li></ul>
<p id="text">Hello World</p><p id="status"></p>
<a id="link" href="second.html" onmouseover="show('over link')">Second</a>
<script>function show(text) { document.getElementById('status').textContent = text }</script>
</body></html>'''

	/** Call before LogHelper, UIWeb3 or UIWeb_Old load: they read the project dir once. */
	static void newProject() {
		projectDir = Files.createTempDirectory('project').toFile()
		RunConfiguration.projectDir = projectDir.path
		new File(projectDir, 'page.html').text = PAGE
		new File(projectDir, 'second.html').text = '<html><head><title>Second</title></head><body>Second</body></html>'
	}

	static void openPage() {
		UIWeb.openBrowser('')
		UIWeb.navigateToUrl(new File(projectDir, 'page.html').toURI().toString())
		// The fallback log and the failure flag are cleared after the page loads, so each test
		// starts with none.
		new File(projectDir, 'action_fallback_log.txt').delete()
		KeywordUtil.testCaseFailed = false
	}

	static void startTestCase(String name) {
		// Fallback lines take their test case name from this hook; for example, 'Test
		// Cases/Login/Valid.tc' gives 'Valid'.
		new WebListener().beforeTestCase(new TestCaseContext(testCaseId: "Test Cases/${name}.tc"))
	}

	static TestObject byId(String id) {
		TestObject testObject = new TestObject("Object Repository/Page/${id}")
		testObject.addProperty('xpath', ConditionType.EQUALS, "//*[@id='${id}']")
		return testObject
	}

	static String status() {
		return WebUiBuiltInKeywords.getText(byId('status'))
	}

	/** Each fallback line without its timestamp. */
	static List<String> fallbackLines() {
		File log = new File(projectDir, 'action_fallback_log.txt')
		// Only the first ' | ' is split on, so the separators inside the entry stay; with no log
		// file the result is an empty list.
		return log.exists() ? log.readLines().collect { it.split(' \\| ', 2)[1] } : []
	}

	static String output(Closure action) {
		PrintStream original = System.out
		ByteArrayOutputStream buffer = new ByteArrayOutputStream()
		System.setOut(new PrintStream(buffer, true))
		try {
			action()
		} finally {
			// Restored in finally so that a throwing action does not leave System.out captured.
			System.setOut(original)
		}
		return buffer.toString()
	}
}
