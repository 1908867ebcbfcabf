// Stand-in for the Katalon Studio host's run configuration: only the project folder of the run.
package com.kms.katalon.core.configuration

class RunConfiguration {

	/** The folder of the project under test; the runner or a test points it elsewhere. */
	static String projectDir = new File('.').canonicalPath

	static String getProjectDir() {
		return projectDir
	}
}
