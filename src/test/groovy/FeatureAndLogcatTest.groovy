/*
 * Tests JiraHelper and LogcatHelper in a temporary project made by newProject. The first test
 * checks that both overloads of addJiraDescriptionInFeatureFile write one .feature file per test
 * case, into Include/features by default or into the named folder. The second fakes macOS,
 * captures a device log and searches it, reading console text through output.
 */
import static org.junit.jupiter.api.Assertions.*

import com.kms.katalon.core.util.KeywordUtil

import java.util.concurrent.TimeUnit

import mk.katalon.helper.JiraHelper
import mk.katalon.helper.LogcatHelper

import org.junit.jupiter.api.Test

class FeatureAndLogcatTest extends TestSupport {

	@Test
	void bothOverloadsWriteFeatureFilesAndAMissingFolderWritesNothing() {
		newProject()
		File cases = new File(projectDir, 'Test Cases/Shop')
		cases.mkdirs()
		new File(cases, 'Pay.tc').text = '<testCase><description>SHOP-3 notes\nFeature: Pay\n  Scenario: by card</description></testCase>'
		new File(cases, 'Browse.tc').text = '<testCase><description>No scenario yet</description></testCase>'
		new File(projectDir, 'Include/features').mkdirs()
		new File(projectDir, 'specs').mkdirs()

		new JiraHelper().addJiraDescriptionInFeatureFile('Test Cases/Shop')
		new JiraHelper().addJiraDescriptionInFeatureFile('Test Cases/Shop', 'specs')
		for (String folder in ['Include/features', 'specs']) {
			// Only the text from the 'Feature:' line on is kept; the notes line before it is
			// dropped.
			assertEquals('Feature: Pay\n  Scenario: by card', new File(projectDir, "${folder}/Pay.feature").text)
			// A description with no 'Feature:' still gets its file, left empty.
			assertEquals('', new File(projectDir, "${folder}/Browse.feature").text)
		}

		String log = output { new JiraHelper().addJiraDescriptionInFeatureFile('Test Cases/None', 'specs') }
		assertEquals('Folder does not exist or is not a directory.', log.trim())
		// Four files, two in each folder from before, means the missing source folder added none.
		assertEquals(4, new File(projectDir, 'specs').list().size() + new File(projectDir, 'Include/features').list().size())
	}

	@Test
	void saveLogFileCapturesTheDeviceLogAndFindLogContentSearchesIt() {
		newProject()
		File folder = new File(projectDir, 'My Project')
		System.setProperty('os.name', 'Mac OS X')
		LogcatHelper logcat = new LogcatHelper()
		new File(folder, 'Logcat').mkdirs()
		new File(folder, 'Logcat/Log.txt').text = 'an earlier capture\n'
		logcat.saveLogFile(folder.path)
		// The capture runs as a process; waiting up to five seconds for it to end makes the file
		// complete before it is compared.
		assertTrue(logcat.process.waitFor(5, TimeUnit.SECONDS))
		// The earlier content is replaced: the file holds exactly the lines of the log named by
		// ADB_DEVICE_LOG.
		assertEquals(new File(System.getenv('ADB_DEVICE_LOG')).readLines(), new File(folder, 'Logcat/Log.txt').readLines())

		String line = new File(System.getenv('ADB_DEVICE_LOG')).readLines()[1]
		assertEquals("INFO: ${line}: Keyword found in the file.".toString(), output { logcat.findLogContent(folder.path, line) }.trim())
		assertEquals('FAILED: Keyword not found in the file.', output { logcat.findLogContent(folder.path, 'no such line') }.trim())
		assertTrue(KeywordUtil.testCaseFailed)
		KeywordUtil.testCaseFailed = false
	}
}
