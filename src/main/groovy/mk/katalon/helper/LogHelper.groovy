/*
 * Wraps Katalon's KeywordUtil for info, warning and error messages, and records action fallbacks
 * in a text file at the project root. Each fallback becomes one pipe-separated line with a
 * timestamp, the current test case ID from GlobalVariable, the element path and the preferred and
 * working methods. The file grows across runs, because entries are appended.
 */
package mk.katalon.helper

import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.util.KeywordUtil

import internal.GlobalVariable

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

public class LogHelper {

    /**
     * Fixed once, when the class loads, from the project directory of the current run.
     */
    private static final String ACTION_LOG_FILE_PATH = RunConfiguration.getProjectDir() + "/action_fallback_log.txt"

    static void logInfo(String message) {
        KeywordUtil.logInfo(message)
    }

    static void logWarning(String message) {
        KeywordUtil.markWarning(message)
    }

    static void logError(String message) {
        // markFailed marks the step as failed in the report rather than throwing.
        KeywordUtil.markFailed(message)
    }


    // Appends one line per fallback to the project's action log file
    private static void logActionFailure(String testObjectPath, String preferredMethod, String workingMethod) {
        // Shortens repository paths, e.g. "Object Repository/Page_Login/btn_Submit" becomes
        // "Page_Login/btn_Submit".
        String formattedObjectPath = testObjectPath.replace("Object Repository/", "")

        String timestamp = new Date().format("yyyy-MM-dd HH:mm:ss")
        StringBuilder logEntry = new StringBuilder()
        logEntry.append("${timestamp} | ")
        // The Elvis operator writes 'Unknown' when TestCaseId is null or empty.
        logEntry.append("TestCase: ${GlobalVariable.TestCaseId ?: 'Unknown'} | ")
        logEntry.append("Element: ${formattedObjectPath} | ")
        logEntry.append("Preferred: ${preferredMethod} | ")
        logEntry.append("Working: ${workingMethod}\n")

        try {
            Path path = Paths.get(ACTION_LOG_FILE_PATH)
            // CREATE makes the file on the first entry and APPEND keeps earlier lines; getBytes
            // uses the platform default charset.
            Files.write(path, logEntry.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
            KeywordUtil.logInfo("Logged Action fallback to file")
        } catch (IOException e) {
            // A write error becomes only a warning, so a logging problem does not fail the test.
            KeywordUtil.markWarning("Failed to log Action failure: " + e.getMessage())
        }
    }
}
