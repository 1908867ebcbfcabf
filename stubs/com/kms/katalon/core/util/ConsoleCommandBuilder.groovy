// Stand-in for the Katalon Studio host's console command helper: runs a command as a process.
package com.kms.katalon.core.util

class ConsoleCommandBuilder {
	private List<String> command
	private File directory
	private boolean mergeError

	static ConsoleCommandBuilder create(String command) {
		return new ConsoleCommandBuilder(command: command.tokenize())
	}

	ConsoleCommandBuilder workingDir(String dir = null) {
		directory = dir ? new File(dir) : null
		return this
	}

	ConsoleCommandBuilder redirectError() {
		mergeError = true
		return this
	}

	/** Runs the command to its end and returns the lines it printed. */
	List<String> execSync() {
		Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(mergeError).start()
		List<String> lines = process.inputStream.readLines()
		process.waitFor()
		return lines
	}
}
