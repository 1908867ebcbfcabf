import com.kms.katalon.core.configuration.RunConfiguration
import mk.katalon.helper.LogcatHelper

// LogcatHelper runs on macOS and Windows; here the shell runs it as on macOS
String osName = System.getProperty('os.name')
System.setProperty('os.name', 'Mac OS X')
try {
	LogcatHelper logcat = new LogcatHelper()
	// Captures the device log into Logcat/Log.txt of the project for ten seconds
	logcat.saveLogFile(RunConfiguration.getProjectDir())
	logcat.findLogContent(RunConfiguration.getProjectDir(), 'Payment service timed out')
} finally {
	System.setProperty('os.name', osName)
}
