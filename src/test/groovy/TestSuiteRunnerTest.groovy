/*
 * Copies the example project into a freshly emptied target/example-run and runs all its scripts
 * with TestSuiteRunner, expecting seven passes and the Jira feature file written.
 */
import static org.junit.jupiter.api.Assertions.*

import groovy.io.FileType

import org.junit.jupiter.api.Test

class TestSuiteRunnerTest {

	@Test
	void runsEveryExampleTestCase() {
		File project = new File('target/example-run')
		project.deleteDir()
		new File('example').eachFileRecurse(FileType.FILES) {
			File copy = new File(project, new File('example').toURI().relativize(it.toURI()).path)
			copy.parentFile.mkdirs()
			copy.bytes = it.bytes
		}

		assertEquals('7 passed, 0 failed', TestSuiteRunner.run(project))
		assertTrue(new File(project, 'Include/features/Login.feature').isFile())
	}
}
