/*
 * Captures Android device logs through adb logcat into Logcat/Log.txt under a chosen folder, and
 * searches that file for text. saveLogFile finds adb with which on macOS or where on Windows and
 * works out the executable path and its folder. It then starts the capture on a background
 * thread, sleeps ten seconds while lines are written, and calls stopLogcat to end it. startLogcat
 * sets the process, thread and saveFilePath fields, which the capture thread shares.
 * findLogContent reads the file a previous capture wrote into the same base folder.
 */
package mk.katalon.helper

import com.kms.katalon.core.annotation.Keyword
import com.kms.katalon.core.configuration.RunConfiguration
import com.kms.katalon.core.util.ConsoleCommandBuilder
import com.kms.katalon.core.util.KeywordUtil

import java.nio.file.Files
import java.nio.file.Paths
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

public class LogcatHelper {

	/**
	 * Assigned on the capture thread once the shell starts, so it can still be null right after
	 * startLogcat returns.
	 */
	public Process process
	public Thread logcatThread
	public String saveFilePath

	@Keyword
	def saveLogFile(String downloadedFilePath = RunConfiguration.getProjectDir()) {
		String adbPath = null
		String adbPathFile = null

		try {
			def adbList = ConsoleCommandBuilder.create(System.getProperty("os.name").toLowerCase().contains("mac") ? 'which adb' : 'where adb').workingDir().redirectError().execSync()
			String dateTime = getCurrentDateTime()
			KeywordUtil.logInfo("Current Date Time: " + dateTime)
			KeywordUtil.logInfo("Where ADB: " + adbList)
			// If using macOS
			if (System.getProperty("os.name").toLowerCase().contains("mac")) {
				println(System.getProperty("os.name"))
				// On any operating system other than macOS or Windows, both paths stay null.
				adbPath = adbList[0]
				adbPathFile = adbList[0].replace("adb", "")
			}
			// If using Windows
			else if (System.getProperty("os.name").toLowerCase().contains("window")) {
				println(System.getProperty("os.name"))
				// Cutting at the last dot drops the extension, e.g. C:\sdk\adb.exe becomes
				// C:\sdk\adb.
				adbPath = adbList[0].substring(0, adbList[0].lastIndexOf('.'))
				adbPathFile = adbList[0].replace("adb.exe", "")
			}

			// Start Logcat
			startLogcat(adbPath, downloadedFilePath)

			// Stop Logcat after 10 seconds
			sleep(10000)

			// Stop Logcat
			stopLogcat(adbPathFile)
		} catch (Exception e) {
			// Failures are only printed, and the keyword returns without failing the test.
			e.printStackTrace()
		}
	}

	@Keyword
	def findLogContent(String filePath = RunConfiguration.getProjectDir(), String expectedText) {
		// Always reads <filePath>/Logcat/Log.txt; a missing file throws out of the keyword.
		BufferedReader reader = new BufferedReader(new FileReader(filePath + "/Logcat/Log.txt"))
		String line
		boolean found = false
		// Stops at the first line containing the text; matching is case-sensitive and per line.
		while ((line = reader.readLine()) != null) {
			if (line.contains(expectedText)) {
				found = true
				break
			}
		}
		reader.close()

		if (found) {
			return KeywordUtil.logInfo(expectedText + ": Keyword found in the file.")
		} else {
			// Text that is not found fails the test case, which goes on.
			return KeywordUtil.markFailed("Keyword not found in the file.")
		}
	}

	private String getCurrentDateTime() {
		LocalDateTime now = LocalDateTime.now()
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
		return now.format(formatter)
	}

	private void startLogcat(String adbPath, String downloadedFilePath) {
		// Recreate the Logcat folder
		String saveFolderPath = downloadedFilePath + "/Logcat/"
		ProcessBuilder processBuilder = null

		try {
			// Clearing the folder first means Log.txt holds only this capture.
			deleteFolder(new File(saveFolderPath))
		} catch (Exception e) {
			System.out.println("Failed to delete the folder.")
		}

		if (!Files.exists(Paths.get(saveFolderPath))) {
			try {
				Files.createDirectories(Paths.get(saveFolderPath))
			} catch (IOException e) {
				System.err.println("Failed to create the folder: " + e.getMessage())
			}
		}

		saveFilePath = saveFolderPath + "Log.txt"
		// The > redirection is done by the shell, which is why the command runs through sh -c or
		// cmd /c. Both paths are quoted, so they may hold spaces.
		String command = '"' + adbPath + '" logcat -v time > "' + saveFilePath + '"'
		KeywordUtil.logInfo("Command: " + command)

		// For macOS
		if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			processBuilder = new ProcessBuilder("sh", "-c", command)
			processBuilder.redirectErrorStream(true)
		}
		// For Windows
		else if (System.getProperty("os.name").toLowerCase().contains("window")) {
			// cmd /c drops the outer pair of quotes and keeps those around each path.
			processBuilder = new ProcessBuilder("cmd", "/c", '"' + command + '"')
			processBuilder.redirectErrorStream(true)
		}

		logcatThread = new Thread({
			try {
				// Since stdout goes into the file, the echoed lines are mostly stderr merged in by
				// redirectErrorStream.
				process = processBuilder.start()
				// Read the output stream of the command
				process.inputStream.eachLine { line ->
					println(line)
				}

				int exitCode = process.waitFor()
				if (exitCode != 0) {
					throw new RuntimeException("Failed to save the LogCat file. Exit code: ${exitCode}")
				}
			} catch (IOException e) {
				e.printStackTrace()
			} catch (InterruptedException e) {
				e.printStackTrace()
			}
		})

		// Start the Logcat thread
		logcatThread.start()
	}

	private void stopLogcat(String adbPathFile) {
		try {
			// Ends the shell and the adb logcat it started.
			process?.descendants()?.each { it.destroy() }
			process?.destroy()
		} catch (Exception e) {
			e.printStackTrace()
		}
	}

	/**
	 * Works depth-first and empties each subfolder before deleting the folder. A failed file
	 * delete returns false at once and leaves the remaining entries. If the folder does not exist,
	 * listFiles gives null and the final delete returns false.
	 */
	public static boolean deleteFolder(File folder) {
		File[] files = folder.listFiles()
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file)
				} else {
					if (!file.delete()) {
						System.out.println("Failed to delete file: " + file.getAbsolutePath())
						return false
					}
				}
			}
		}
		return folder.delete()
	}
}
