package org.renvivel.util.datatransfer;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * Helper class which encapsulates unpack file commands.
 *
 *
 */
public class UnpackCommand extends SystemCommand {

	/**
	 * Log4j logger
	 */
	static final Logger logger = Logger.getLogger(UnpackCommand.class);

	/**
	 * A string representing the current class's name, also used when logging lines.
	 */
	private static final String classLogName = "UnpackCommand";
	/**
	 * The keyword for the path to the directory where the package has been saved.
	 */
	private final String DIR_KEYWORD = "\\$DIR";
	/**
	 * The keyword for the package name.
	 */
	private final String PACKAGE_KEYWORD = "\\$PACKAGE";

	/**
	 * Constructor.
	 *
	 * @param commandLine
	 *            The command line associated with the object.
	 * @param dir
	 *            The directory in which the package has been saved.
	 * @param packageName
	 *            The name of the package.
	 * @param timeout
	 *            The timeout value for the command to execute.
	 */
	public UnpackCommand(final String commandLine, final String dir, final String packageName, final long timeout) {
		if ((commandLine == null) || (commandLine.length() == 0) || (dir == null) || (packageName == null)) {
			String message = classLogName + "::UnpackCommand() - Some parameters are missing";
			logger.error(message);
			throw new IllegalStateException(message);
		}
		// insert the package name and the directory into the command line
		setCommandLine(commandLine.replaceAll(PACKAGE_KEYWORD, Matcher.quoteReplacement(packageName))
				.replaceAll(DIR_KEYWORD, Matcher.quoteReplacement(dir)));
		// set the timeout value
		setTimeout(timeout);
	}
}
