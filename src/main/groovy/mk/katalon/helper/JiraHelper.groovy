/*
 * Copies the Gherkin part of each test case's description into a .feature file, so that a feature
 * can be kept in a test case description and then written out for execution. Both keyword
 * overloads list the files directly inside a folder of the project, look up each one as a test
 * case, cut its description from the first "Feature:" onward and write that text to a feature file
 * named after the test case. They differ only in where the feature files go: Include/features by
 * default, or a folder the caller passes relative to the project directory.
 */
package mk.katalon.helper

import com.kms.katalon.core.annotation.Keyword
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.testcase.TestCaseFactory

public class JiraHelper{


	@Keyword
	void addJiraDescriptionInFeatureFile(String testCaseFolderPath) {
		// Resolves the folder against the project directory, so testCaseFolderPath must be
		// relative to it, for example "Test Cases/Login".
		String subTestFolder = testCaseFolderPath.substring(testCaseFolderPath.indexOf("Test Cases") + "Test Cases".length())

		String folderPath = RunConfiguration.getProjectDir()+"/"+testCaseFolderPath
		File folder = new File(folderPath)

		// listFiles returns null when the path is missing or is not a directory, which leads to
		// the else branch instead of an exception.
		File[] files = folder.listFiles()
		if (files != null) {
			for (File file : files) {
				// Subfolders are skipped, so nested test cases are not handled.
				if ( file.isFile()){

					// The test case ID is the folder path plus the file name without ".tc", e.g.
					// Login.tc in "Test Cases/Login" becomes "Test Cases/Login/Login".
					String description = TestCaseFactory.findTestCase(testCaseFolderPath +"/"+ file.getName()
								.replace(".tc", "")).getDescription()

					String testDescription = null
					// A description "notes\nFeature: Sign in" yields "Feature: Sign in"; with no
					// marker the feature file is written empty.
					int index = description.indexOf('Feature:')
					if (index != -1) {
						testDescription = description.substring(index)
					} else {
						testDescription = ""
					}
					def testFile = new File(RunConfiguration.getProjectDir() +'/Include/features/'+file.getName().replace(".tc", "")+".feature")
					// write replaces any existing file content, so rerunning regenerates every
					// feature file.
					testFile.write(testDescription)
				}
			}
		} else {
			System.out.println("Folder does not exist or is not a directory.")
		}
	}

	@Keyword
	void addJiraDescriptionInFeatureFile(String testCaseFolderPath, String featureFilePath) {
		String subTestFolder = testCaseFolderPath.substring(testCaseFolderPath.indexOf("Test Cases") + "Test Cases".length())

		String folderPath = RunConfiguration.getProjectDir()+"/"+testCaseFolderPath
		File folder = new File(folderPath)

		File[] files = folder.listFiles()
		if (files != null) {
			for (File file : files) {
				if ( file.isFile()){

					String description = TestCaseFactory.findTestCase(testCaseFolderPath +"/"+ file.getName()
								.replace(".tc", "")).getDescription()

					String testDescription = null
					int index = description.indexOf('Feature:')
					if (index != -1) {
						testDescription = description.substring(index)
					} else {
						testDescription = ""
					}
					// featureFilePath is relative to the project directory; a file Login.tc with
					// "Include/custom" goes to Include/custom/Login.feature.
					def testFile = new File(RunConfiguration.getProjectDir() +'/'+featureFilePath+'/'+file.getName().replace(".tc", "")+".feature")
					testFile.write(testDescription)
				}
			}
		} else {
			System.out.println("Folder does not exist or is not a directory.")
		}
	}
}
