package org.renvivel.util.datatransfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * A class that represents a TRQ file, which is a plain text file with key =
 * value pairs, enclosed between a begin and an end marker.
 * <p>
 * Each supported keyword has a fixed type - STRING, INT, BOOLEAN - and the
 * class provides methods that return values of the specified type.
 * <p>
 * Client classes should use the specific get and set methods (i.e.
 * <code>getPropertyAsInt()</code>, <code>setProperty()</code>, etc) to ensure
 * that the requested/provided values are of the correct type, whereas the
 * default <code>put()</code> and <code>get()</code> methods provided by the base
 * <code>Hashtable</code> class do not guarantee this.
 * <b>Note</b> The implementation has to map both keywords and values to
 * <code>String</code> objects, so in principle it is not guaranteed that they
 * are well formed (using the specific get and set methods this is guaranteed).
 */
public class TransferRequest extends Hashtable<String, String> {

	private String requestFilename;

	/**
	 * The object responsible to validate the content of the TRQ file. The object
	 * must implement the <code>TransferRequestValidator</code> interface. By
	 * default this is set to <code>null</code>, in which case
	 * <code>isValid()</code> returns false.
	 */
	private TransferRequestValidator validator = null;
	/**
	 * The dictionary of the supported keywords and their types.
	 */
	private final static Hashtable<String, String> TransferRequestDictionary = new Hashtable<String, String>();
	/**
	 * Marker for the beginning of the file.
	 */
	private final static String BEGIN = "TRANSFER.REQUEST.BEGIN";
	/**
	 * Marker for the end of the file.
	 */
	private final static String END = "TRANSFER.REQUEST.END";
	/**
	 * Type identifier: string.
	 */
	private final static String TYPE_STRING = "STRING";
	/**
	 * Type identifier: integer.
	 */
	private final static String TYPE_INT = "INT";
	/**
	 * Type identifier: boolean.
	 */
	private final static String TYPE_BOOLEAN = "BOOLEAN";
	/**
	 * The system line separator.
	 */
	private final static String EOL = System.getProperty("line.separator");

	/**
	 * TRQ keyword: {@value}
	 */
	public final static String FILEID = "FILEID";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String FILENAME = "FILENAME";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String UNCOMPRESSED_FILENAME = "UNCOMPRESSED.FILENAME";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String TRANSFER_METHOD = "TRANSFER.METHOD";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String TRANSFER_PRIORITY = "TRANSFER.PRIORITY";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String COMPRESSION_METHOD = "COMPRESSION.METHOD";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String SIZE = "SIZE";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String UNCOMPRESSED_SIZE = "UNCOMPRESSED.SIZE";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String CHECKSUM = "CHECKSUM";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String TRANSFER_CATG = "TRANSFER.CATG";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String USER = "USER";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String DESTDIR = "DESTDIR";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String MULTI_FILE_COMPONENTS = "MULTI.FILE.COMPONENTS";
	/**
	 * TRQ keyword: {@value}
	 */
	public final static String FORMAT = "FORMAT";

	/**
	 * Possible value of the TRANSFER.CATG keyword: {@value}
	 */
	public static final String RAW_FILE_CATG = "rawfile";
	/**
	 * Possible value of the TRANSFER.CATG keyword: {@value}
	 */
	public static final String TOO_CATG = "too";
	/**
	 * Possible value of the TRANSFER.CATG keyword: {@value}
	 */
	public static final String MULTI_FILE_CATG = "multifile";
	/**
	 * Possible value of the TRANSFER.CATG keyword: {@value}
	 */
	public static final String HEADER_FILE_CATG = "header";
	/**
	 * Possible value of the TRANSFER.METHOD keyword: {@value}
	 */
	public static final String TRANSFER_METHOD_DISK = "disk";
	/**
	 * Possible value of the TRANSFER.METHOD keyword: {@value}
	 */
	public static final String TRANSFER_METHOD_NETWORK = "network";
	/**
	 * Possible value of the COMPRESSION.METHOD keyword: {@value}
	 */
	public static final String COMPRESSION_METHOD_NONE = "none";
	/**
	 * Possible value of the COMPRESSION.METHOD keyword: {@value}
	 */
	public static final String COMPRESSION_METHOD_UNIXCOMPRESS = "unixcompress";

	// initialize the dictionary
	static {
		TransferRequestDictionary.put(FILEID, TYPE_STRING);
		TransferRequestDictionary.put(FILENAME, TYPE_STRING);
		TransferRequestDictionary.put(UNCOMPRESSED_FILENAME, TYPE_STRING);
		TransferRequestDictionary.put(TRANSFER_METHOD, TYPE_STRING);
		TransferRequestDictionary.put(TRANSFER_PRIORITY, TYPE_INT);
		TransferRequestDictionary.put(COMPRESSION_METHOD, TYPE_STRING);
		TransferRequestDictionary.put(SIZE, TYPE_INT);
		TransferRequestDictionary.put(UNCOMPRESSED_SIZE, TYPE_INT);
		TransferRequestDictionary.put(CHECKSUM, TYPE_INT);
		TransferRequestDictionary.put(TRANSFER_CATG, TYPE_STRING);
		TransferRequestDictionary.put(USER, TYPE_STRING);
		TransferRequestDictionary.put(DESTDIR, TYPE_STRING);
		TransferRequestDictionary.put(MULTI_FILE_COMPONENTS, TYPE_STRING);
		TransferRequestDictionary.put(FORMAT, TYPE_STRING);
	}

	/**
	 * Log4j logger
	 */
	static Logger logger = Logger.getLogger(TransferRequest.class);
	/**
	 * A string representing the current class's name, also used when logging lines.
	 */
	private static final String classLogName = "TransferRequest";

	/**
	 * Constructor.
	 * <p>
	 * No TRQ file is loaded automatically.
	 */
	public TransferRequest() {
		super();
		logger.trace(classLogName + "::TransferRequest()");
	}

	/**
	 * Copy constructor.
	 * <p>
	 * The validator object is not copied.
	 *
	 * @param request
	 *            The TransferRequest to be copied.
	 */
	public TransferRequest(final TransferRequest request) {
		super(request);
		logger.trace(classLogName + "::TransferRequest(TransferRequest)");
		this.requestFilename = request.requestFilename;
	}

	/**
	 * Constructor. <b>Note</b> The content of the file is not validated, only
	 * loaded.
	 *
	 * @param requestFilename
	 * @throws TransferRequestException
	 */
	public TransferRequest(final String requestFilename) throws TransferRequestException {
		super();
		logger.trace(classLogName + "::TransferRequest(String)");
		load(requestFilename);
	}

	/**
	 * Constructor. The file is loaded and then checked with the given validator;
	 * if the check is not successful a <code>TransferRequestException</code> is
	 * thrown.
	 *
	 * @param requestFilename
	 *            The name of the TRQ file.
	 * @param validator
	 *            The validator to be used to validate the file.
	 * @throws TransferRequestException
	 */
	public TransferRequest(final String requestFilename, final TransferRequestValidator validator)
			throws TransferRequestException {
		super();
		logger.trace(classLogName + "::TransferRequest(String,TransferRequestValidator)");
		if (requestFilename == null) {
			String message = classLogName + "::TransferRequest(String,TransferRequestValidator)"
					+ " - filename must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		if (validator == null) {
			String message = classLogName + "::TransferRequest(String,TransferRequestValidator)"
					+ " - validator must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		this.validator = validator;
		load(requestFilename);
		if (!validator.isValid(this)) {
			String message = "TransferRequest file is not valid.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
	}

	/**
	 * Set the object responsible of validating the TRQ content.
	 *
	 * @param validator
	 *            The validator object.
	 */
	public void setValidator(final TransferRequestValidator validator) {
		logger.trace(classLogName + "::setValidator(TransferRequestValidator)");
		if (validator == null) {
			String message = classLogName + "::setValidator(TransferRequestValidator)"
					+ " - validator must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		this.validator = validator;
	}

	/**
	 * Validate the TRQ, i.e. check if it follows a certain set of rules.
	 *
	 * @return A boolean value, true if the TRQ is valid, false otherwise.
	 * @see TransferRequestValidator#isValid(TransferRequest)
	 */
	public boolean isValid() {
		if (validator == null) {
			logger.error("The TransferRequestValidator is not set.");
			return false;
		}
		return validator.isValid(this);
	}

	/**
	 * Get the name of the TRQ file (with path).
	 *
	 * @return The name of the file or <code>null</code> if no TRQ file load was
	 *         performed yet.
	 */
	public String getRequestFilename() {
		return requestFilename;
	}

	/**
	 * The method <code>save()</code> set this value, it is not intended to be set
	 * by other classes.
	 *
	 * @param requestFilename
	 */
	public void setRequestFilename(final String requestFilename) {
		this.requestFilename = requestFilename;
	}

	/**
	 * Load a TRQ file. Both the beginning and the end markers are required.
	 *
	 * @param requestFilename
	 * @throws TransferRequestException
	 */
	private void load(final String requestFilename) throws TransferRequestException {
		String method = classLogName + "::load(String)";
		logger.trace(method);
		if (requestFilename == null) {
			throw new IllegalArgumentException(method + " - filename must not be null");
		}
		BufferedReader reader;
		try {
			logger.debug(method + " - Opening file " + requestFilename);
			reader = new BufferedReader(new FileReader(requestFilename));
		} catch (FileNotFoundException e) {
			String message = "Could not open file " + requestFilename;
			logger.error(method + " - " + message);
			throw new TransferRequestException(message, e);
		}
		this.requestFilename = requestFilename;
		String line;
		boolean endSeen = false;
		try {
			line = reader.readLine();
			if (line == null) {
				String message = "File " + this.requestFilename + " is empty.";
				logger.error(method + " - " + message);
				throw new TransferRequestException(message);
			}
			if (!line.equals(BEGIN)) {
				String message = "File " + this.requestFilename + " is not a valid TransferRequest" + " because it"
						+ " doesn't start with '" + BEGIN + "'.";
				logger.error(method + " - " + message);
				throw new TransferRequestException(message);
			}
			while ((line = reader.readLine()) != null) {
				logger.debug(method + " - Parsing line: " + line);
				if (endSeen) {
					String message = "File '" + this.requestFilename + "' is not a valid TransferRequest"
							+ " because it doesn't end with '" + END + "'.";
					logger.error(method + " - " + message);
					throw new TransferRequestException(message);
				} else {
					// check if it is the END marker
					if (line.equals(END)) {
						endSeen = true;
					} else {
						// skip empty lines (i.e. containing only spaces)
						if (line.trim().equals("")) {
							continue;
						}
						// parse the line and save the property
						String[] items = line.split("=", 2);
						if (items.length != 2) {
							String message = "Could not parse line " + line;
							logger.error(method + " - " + message);
							throw new TransferRequestException(message);
						}
						super.put(items[0].trim(), items[1].trim());
					}
				}
			}
			if (!endSeen) {
				String message = "File '" + this.requestFilename + "' is not a valid TransferRequest"
						+ " because it doesn't end with '" + END + "'.";
				logger.error(method + " - " + message);
				throw new TransferRequestException(message);
			}
		} catch (IOException e) {
			String message = "An IO error occurred whilst reading from TRQ file '" + this.requestFilename + "'.";
			logger.error(method + " - " + message);
			throw new TransferRequestException(message, e);
		} finally {
			try {
				logger.debug(method + " - Closing file " + requestFilename);
				reader.close();
			} catch (IOException e) {
				String message = "Could not close file " + requestFilename;
				logger.error(method + " - " + message);
				throw new TransferRequestException(message, e);
			}
		}
	}

	/**
	 * Save a TRQ to a file. An empty TRQ is not saved.
	 *
	 * @param requestFilename
	 *            The name of the file (with full path).
	 * @throws TransferRequestException
	 */
	public void save(final String requestFilename) throws TransferRequestException {
		String method = classLogName + "::save()";
		if (requestFilename == null) {
			throw new IllegalArgumentException(method + " - filename must not be null");
		}
		if (this.isEmpty()) {
			String message = "Could not save empty TransferRequest.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		try (FileWriter writer = new FileWriter(new File(requestFilename))) {
			writer.write(BEGIN);
			writer.write(EOL);
			for (String key : this.keySet()) {
				String value = super.get(key);
				writer.write(key + " = " + value);
				writer.write(EOL);
			}
			writer.write(END);
			writer.close();
		} catch (IOException e) {
			String message = "Could not open TRQ file " + requestFilename;
			logger.error(message);
			throw new TransferRequestException(message, e);
		}
		this.requestFilename = requestFilename;
	}

	/**
	 * Get the value of a <code>INT</code> property.
	 *
	 * @param keyword
	 * @return The value of the keyword, or null if the value was not specified in
	 *         the TRQ.
	 * @throws TransferRequestException
	 *             This is thrown when the keyword is not allowed, or if the
	 *             keyword's type is not <code>INT</code>.
	 */
	public Integer getPropertyAsInt(final String keyword) throws TransferRequestException {
		if (!TransferRequestDictionary.containsKey(keyword)) {
			String message = "Keyword '" + keyword + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		String type = TransferRequestDictionary.get(keyword);
		if (type != TYPE_INT) {
			String message = "Requested " + TYPE_INT + " value for keyword '" + keyword + "', which has type " + type;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		if (this.containsKey(keyword)) {
			return new Integer(super.get(keyword));
		} else {
			return null;
		}
	}

	/**
	 * Get the value of a <code>STRING</code> property.
	 *
	 * @param keyword
	 * @return The value of the keyword, or null if the value was not specified in
	 *         the TRQ.
	 * @throws TransferRequestException
	 *             This is thrown when the keyword is not allowed, or if the
	 *             keyword's type is not <code>STRING</code>.
	 */
	public String getPropertyAsString(final String keyword) throws TransferRequestException {
		if (!TransferRequestDictionary.containsKey(keyword)) {
			String message = "Keyword '" + keyword + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		String type = TransferRequestDictionary.get(keyword);
		if (type != TYPE_STRING) {
			String message = "Requested " + TYPE_STRING + " value for keyword '" + keyword + "', which has type "
					+ type;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		return super.get(keyword);
	}

	/**
	 * Get the value of a <code>BOOLEAN</code> property.
	 *
	 * @param keyword
	 * @return The value of the keyword, or null if the value was not specified in
	 *         the TRQ.
	 * @throws TransferRequestException
	 *             This is thrown when the keyword is not allowed, or if the
	 *             keyword's type is not <code>BOOLEAN</code>.
	 */
	public Boolean getPropertyAsBoolean(final String keyword) throws TransferRequestException {
		if (!TransferRequestDictionary.containsKey(keyword)) {
			String message = "Keyword '" + keyword + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		String type = TransferRequestDictionary.get(keyword);
		if (type != TYPE_BOOLEAN) {
			String message = "Requested " + TYPE_BOOLEAN + " value for keyword '" + keyword + "', which has type "
					+ type;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		if (this.containsKey(keyword)) {
			return new Boolean(super.get(keyword));
		} else {
			return null;
		}
	}

	/**
	 * Check whether the value of a property matches its type; only
	 * <code>INT</code> values are checked.
	 *
	 * @param keyword
	 * @return true if the value is valid, false otherwise.
	 * @throws TransferRequestException
	 *             This is thrown when the keyword is not allowed.
	 */
	public Boolean isValidProperty(final String keyword) throws TransferRequestException {
		Boolean valid = true;
		if (!TransferRequestDictionary.containsKey(keyword)) {
			String message = "Keyword '" + keyword + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		// check the type
		String type = TransferRequestDictionary.get(keyword);
		String value = super.get(keyword);
		if (type == TYPE_INT) {
			try {
				Integer.valueOf(value);
			} catch (NumberFormatException e) {
				String message = "NumberFormatException " + e.getMessage() + " " + keyword
						+ " value is not a valid integer";
				logger.error(message);
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Puts a string property into the TRQ dictionary.
	 *
	 * @param keyword
	 *            The keyword
	 * @param value
	 *            The value
	 * @throws TransferRequestException
	 */
	public void setProperty(final String keyword, final String value) throws TransferRequestException {
		setProperty(keyword, TYPE_STRING, value);
	}

	/**
	 * Puts an integer property into the TRQ dictionary.
	 *
	 * @param keyword
	 *            The keyword
	 * @param value
	 *            The value
	 * @throws TransferRequestException
	 */
	public void setProperty(final String keyword, final int value) throws TransferRequestException {
		setProperty(keyword, TYPE_INT, Integer.valueOf(value));
	}

	/**
	 * Puts a property into the TRQ dictionary after checking its type.
	 *
	 * @param keyword
	 * @param type
	 * @param value
	 * @throws TransferRequestException
	 */
	private void setProperty(final String keyword, final String type, final Object value)
			throws TransferRequestException {
		if (!TransferRequestDictionary.containsKey(keyword)) {
			String message = "Keyword '" + keyword + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		String expectedType = TransferRequestDictionary.get(keyword);
		if (expectedType != type) {
			String message = "Keyword '" + keyword + "' must have type '" + expectedType + "' not '" + type + "'.";
			logger.error(message);
			throw new TransferRequestException(message);
		} else {
			super.put(keyword, value.toString());
		}
	}

	/**
	 * Just to be able to test the class.
	 *
	 * @param args
	 */
	public static void main(final String[] args) {
		BasicConfigurator.configure();
		TransferRequest r = new TransferRequest();
		String file = "c:\\temp\\pippo.trq";
		String file2 = "c:\\temp\\pippo2.trq";
		try {
			r.setProperty(FILENAME, "/tmp/pippo");
			r.setProperty(FILEID, "pippo");
			r.setProperty(SIZE, 999);
			r.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TransferRequest r2 = new TransferRequest(file);
			logger.debug(r2.getRequestFilename());
			logger.debug(r2.getPropertyAsString(FILENAME));
			logger.debug(r2.getPropertyAsInt(SIZE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			new TransferRequest(file2, new DefaultTransferRequestValidator());
		} catch (TransferRequestException e) {
			e.printStackTrace();
		}
	}
}
