// Stand-in for the Katalon Studio host's test suite run. Given a project folder, it runs each test
// case script Scripts/<name>.groovy as the test case "Test Cases/<name>", with WebListener's hooks
// around each test case and the suite. A StepFailedException, another error or a
// KeywordUtil.markFailed fails that test case, and the run goes on to the next.
import com.kms.katalon.core.annotation.AfterTestCase
import com.kms.katalon.core.annotation.AfterTestSuite
import com.kms.katalon.core.annotation.BeforeTestCase
import com.kms.katalon.core.annotation.BeforeTestSuite
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.context.TestCaseContext
import com.kms.katalon.core.context.TestSuiteContext
import com.kms.katalon.core.util.KeywordUtil

class TestSuiteRunner {

	static void main(String[] args) {
		String summary = run(new File(args[0]))
		System.exit(summary.endsWith(' 0 failed') ? 0 : 1)
	}

	/** Runs the project's test cases and returns the closing line, "N passed, N failed". */
	static String run(File projectFolder) {
		RunConfiguration.projectDir = projectFolder.canonicalPath
		WebListener listener = new WebListener()
		TestSuiteContext suite = new TestSuiteContext(testSuiteId: "Test Suites/${projectFolder.canonicalFile.name}")
		callHooks(listener, BeforeTestSuite, suite)

		File scripts = new File(projectFolder, 'Scripts')
		List<String> names = []
		scripts.eachFileRecurse { if (it.name.endsWith('.groovy')) names << scripts.toPath().relativize(it.toPath()).toString() - ~/\.groovy$/ }
		List<String> failures = []
		for (String name in names.sort()) {
			TestCaseContext testCase = new TestCaseContext(testCaseId: "Test Cases/${name}")
			KeywordUtil.testCaseFailed = false
			String error = null
			callHooks(listener, BeforeTestCase, testCase)
			try {
				new GroovyShell(TestSuiteRunner.classLoader).evaluate(new File(scripts, name + '.groovy'))
			} catch (Throwable e) {
				error = e.toString()
			}
			callHooks(listener, AfterTestCase, testCase)
			if (error || KeywordUtil.testCaseFailed) {
				failures << name
				println("FAILED ${testCase.testCaseId}${error ? ': ' + error : ''}")
			} else {
				println("PASSED ${testCase.testCaseId}")
			}
		}

		callHooks(listener, AfterTestSuite, suite)
		String summary = "${names.size() - failures.size()} passed, ${failures.size()} failed"
		println(summary)
		return summary
	}

	private static void callHooks(Object listener, Class annotation, Object context) {
		listener.class.methods.findAll { it.isAnnotationPresent(annotation) }.each { it.invoke(listener, context) }
	}
}
