package org.renvivel.util.dal;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Concrete implementation of NgasDiskDAO interface for NGAS Disk DAO in an XML
 * format
 * 
 * 
 */
public class NgasDiskDAOXML implements NgasDiskDAO {

	static final Logger logger = Logger.getLogger(NgasDiskDAOXML.class);

	private Document document;

	private String filename;

	private List<NgasDisk> disks;

	/**
	 * Creates an DAO given an external XML file that follows the NgasDiskDAO
	 * format
	 * @param filename the XML file to use
	 * @throws DAOException thrown in case of any parsing error
	 */
	public NgasDiskDAOXML(String filename) throws DAOException {
		// The list must exist before parsing, because parseDocument clears and refills this same
		// list rather than replacing it.
		disks = new ArrayList<NgasDisk>();
		parseDocument(filename);
		this.filename = filename;
	}

	/**
	 * Refresh the DOM representation of the XML doc into memory
	 * @throws DAOException are thrown in case of any parsing error
	 */
	public void refreshView() throws DAOException {
		// Entries in memory are replaced by what is now on file. A list returned earlier by
		// findAll is the same object and changes with it.
		parseDocument(filename);
	}

	/**
	 * Get all the Disks currently archived
	 * @return All the disk entries in the archive
	 * @throws DAOException should not be thrown
	 */
	public List<NgasDisk> findAll() throws DAOException {
		// This is the live internal list, not a copy. Adding or removing through it skips the
		// one-entry rule and is not written to file.
		return disks;
	}

	/**
	 * Get the Disk information for the given Disk ID.
	 * @param diskId the disk ID
	 * @return The disk entries in the archive with the given ID
	 * @throws DAOException should not be thrown
	 */
	public List<NgasDisk> findByDiskId(String diskId) throws DAOException {
		List<NgasDisk> results = new ArrayList<NgasDisk>();
		for (NgasDisk disk : disks) {
			// Entries read from file always have a disk ID, since getNgasDisk rejects a missing
			// one. Several matches happen only if the file held repeated Disk elements.
			if (disk.getDiskId().equals(diskId)) {
				results.add(disk);
			}
		}
		return results;
	}

	/**
	 * Get the Disk information for the given Logical Name.
	 * @param logicalName The logical name of the disk
	 * @return The disk entries with the given disk logical name
	 * @throws DAOException should not be thrown
	 */
	public List<NgasDisk> findByLogicalName(String logicalName)
			throws DAOException {
		List<NgasDisk> results = new ArrayList<NgasDisk>();
		for (NgasDisk disk : disks) {
			if (disk.getLogicalName() != null && disk.getLogicalName().equals(logicalName)) {
				results.add(disk);
			}
		}
		return results;
	}

	/**
	 * Not implemented
	 * @throws DAOException always thrown as this method is not implemented
	 */
	public List<NgasFile> findFilesByDiskId(String diskId) throws DAOException {
		throw new DAOException("Method not implemented in this DAO");
	}

	/**
	 * Not implemented
	 * @throws DAOException always thrown as this method is not not implemented
	 */
	public NgasDisk findLastEntry() throws DAOException {
		// this method is not implemented for this DAO
		throw new DAOException("Method not implemented in this DAO");
	}

	/**
	 * Saves a new disk user on file
	 * @throws DAOException error during the save method
	 */
	public void save(NgasDisk ngasDisk) throws DAOException {
		// The duplicate test comes first, so a repeated ID is reported as such rather than as a
		// full file.
		List<NgasDisk> udisks = findByDiskId(ngasDisk.getDiskId());
		if (udisks.size() != 0)
			throw new DAOException("disk_id " + ngasDisk.getDiskId() + " is already in the file");
		
		if (disks.size() != 0) // the file can contain only one entry!!
			throw new DAOException("file already contains an entry, there can "
					+ "be at most one");

		// The entry is added before writing because saveToFile serializes the whole list.
		// If the write fails, saveToFile throws DAOException but the entry stays in memory.
		disks.add(ngasDisk);
		saveToFile();
	}

	/**
	 * Equivalent to calling {@link #save(NgasDisk)}
	 * 
	 * @param ngasDisk
	 *            the disk to be saved
	 * @throws DAOException thrown if the disk cannot be saved
	 */
	public void saveIfNotFound(NgasDisk ngasDisk) throws DAOException {
		// There is no separate lookup: save already throws when the ID exists, so this does not
		// return quietly for a known disk.
		save(ngasDisk);
	}

	/**
	 * Updates an existing disk entry on file
	 * @param ngasDisk representing the disk entry to be updated
	 * @throws DAOException error updating the external file
	 */
	public void update(NgasDisk ngasDisk) throws DAOException {
		List<NgasDisk> udisks = findByDiskId(ngasDisk.getDiskId());

		// Exactly one match is required. Zero matches, or several entries with the ID, are both
		// reported as not in the file.
		if (udisks.size() == 1) {
			// The new object takes the old one's position, so entry order in the file is kept.
			disks.set(disks.indexOf(udisks.get(0)), ngasDisk);
			saveToFile();
		} else
			throw new DAOException("disk_id " + ngasDisk.getDiskId() + " is not in the file");
	}

	/**
	 * Delete a stored Disk information
	 * @param ngasDisk the disk to be deleted
	 * @throws DAOException in case the disk does not exist in the archive
	 */
	public void delete(NgasDisk ngasDisk) throws DAOException {
		List<NgasDisk> udisks = findByDiskId(ngasDisk.getDiskId());
		// Same rule as update: the ID must match exactly one entry.
		if (udisks.size() == 1) {
			disks.remove(udisks.get(0));
			saveToFile();
		} else
			throw new DAOException("disk_id " + ngasDisk.getDiskId() + " is not in the file");
	}

	private void parseDocument(String filename) throws DAOException {

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder;

		try {
			// do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The file is parsed completely before the list is touched, so a file that cannot be
			// read, or that holds an invalid Disk, leaves the previous entries in place.
			document = documentBuilder.parse(filename);

			NodeList diskList = document.getDocumentElement()
					.getElementsByTagName("Disk");
			List<NgasDisk> parsed = new ArrayList<NgasDisk>();
			if (diskList != null && diskList.getLength() > 0) {
				for (int i = 0; i < diskList.getLength(); i++) {
					NgasDisk disk = getNgasDisk((Element) diskList.item(i));
					parsed.add(disk);
				}
			}
			disks.clear();
			disks.addAll(parsed);
		} catch (Exception e) {
			// Only the message is passed on. Every failure, including a Disk without disk_id,
			// surfaces as a DAOException.
			throw new DAOException(e.getMessage());
		}

	}

	private NgasDisk getNgasDisk(Element element) throws DAOException {

		NgasDisk ngasDisk = new NgasDisk();

		ngasDisk.setDiskId(getTextValue(element, "disk_id"));
		// disk_id is the only field required here. Every other field stays null when it is missing
		// or cannot be parsed.
		if (ngasDisk.getDiskId() == null)
			throw new DAOException("missing disk_id");

		ngasDisk.setArchive(getTextValue(element, "archive"));
		// Date.valueOf takes the yyyy-[m]m-[d]d form, e.g. 2010-3-7. A missing or malformed value
		// throws and leaves the date unset, as for the other parsed fields below.
		try {
			ngasDisk.setInstallationDate(Date.valueOf(getTextValue(element,
					"installation_date")));
		} catch (Exception e) {
		}

		ngasDisk.setType(getTextValue(element, "type"));
		ngasDisk.setManufacturer(getTextValue(element, "manufacturer"));
		ngasDisk.setLogicalName(getTextValue(element, "logical_name"));
		ngasDisk.setHostId(getTextValue(element, "host_id"));
		ngasDisk.setSlotId(getTextValue(element, "slot_id"));
		try {
			ngasDisk.setMounted(Short.parseShort(getTextValue(element,
					"mounted")));
		} catch (Exception e) {
		}
		ngasDisk.setMountPoint(getTextValue(element, "mount_point"));
		try {
			ngasDisk.setNumberOfFiles(Integer.parseInt(getTextValue(element,
					"number_of_files")));
		} catch (Exception e) {
		}

		try {
			ngasDisk.setAvailableMb(Integer.parseInt(getTextValue(element,
					"available_mb")));
		} catch (Exception e) {
		}

		try {
			ngasDisk.setBytesStored(new BigDecimal(
					getTextValue(element, "bytes_stored")));
		} catch (Exception e) {
		}

		try {
			ngasDisk.setCompleted(Short.parseShort(getTextValue(element,
					"completed")));
		} catch (Exception e) {
		}

		try {
			ngasDisk.setCompletionDate(Date.valueOf(getTextValue(element,
					"completion_date")));
		} catch (Exception e) {
		}

		ngasDisk.setChecksum(getTextValue(element, "checksum"));
		try {
			ngasDisk.setTotalDiskWriteTime(Float.parseFloat(getTextValue(
					element, "total_disk_write_time")));
		} catch (Exception e) {
		}
		try {
			ngasDisk.setLastCheck(Date.valueOf(getTextValue(element,
					"last_check")));
		} catch (Exception e) {
		}
		ngasDisk.setLastHostId(getTextValue(element, "last_host_id"));

		// Validation runs after every field is filled, so it sees the entry exactly as it will be
		// kept.
		NgasDisk.validate(ngasDisk);
		return ngasDisk;
	}

	private String getTextValue(Element element, String tag) {
		String textVal = null;
		try {
			// getElementsByTagName searches all descendants, so the first element with this name
			// anywhere under the Disk is used.
			NodeList nodeList = element.getElementsByTagName(tag);
			if (nodeList != null && nodeList.getLength() > 0) {
				// An empty element has no first child. The resulting exception is caught and the
				// value stays null, the same as for a missing element.
				textVal = ((Element) nodeList.item(0)).getFirstChild()
						.getNodeValue();
			}
		} catch (Exception e) {
			// leave it null
		}

		return textVal;
	}

	private void saveToFile() throws DAOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The file is rebuilt from the list, not from the parsed document, so elements not
			// mapped to NgasDisk fields are not written back.
			document = builder.newDocument();

			Element diskInfo = document.createElement("Disks");
			document.appendChild(diskInfo);

			for (NgasDisk disk : disks) {
				Element diske = createDiskElement(disk);
				diskInfo.appendChild(diske);
			}
			
			DOMImplementationLS impl = (DOMImplementationLS) DOMImplementationRegistry.newInstance()
					.getDOMImplementation("LS");
			LSSerializer serializer = impl.createLSSerializer();
			serializer.getDomConfig().setParameter("format-pretty-print", true);
			LSOutput output = impl.createLSOutput();
			// The file is overwritten from the start. Any error here or while serializing is
			// logged and passed on to the caller as DAOException.
			FileWriter writer = new FileWriter(filename);
			output.setCharacterStream(writer);
			serializer.write(document, output); 
			writer.close();
		} catch (Exception e) {
			logger.error("Error writing archive to disk: " + e.getMessage());
			throw new DAOException("Error writing archive to disk: " + e.getMessage());
		}
	}

	private Element createDiskElement(NgasDisk disk) {
		Element diske = document.createElement("Disk");

		// Null fields are left out entirely, which getTextValue reads back as null, so a save and
		// reload keeps unset fields unset.
		if (disk.getDiskId() != null) {
			Element e = document.createElement("disk_id");
			e.appendChild(document.createTextNode(disk.getDiskId()));
			diske.appendChild(e);
		}

		if (disk.getArchive() != null) {
			Element e = document.createElement("archive");
			e.appendChild(document.createTextNode(disk.getArchive()));
			diske.appendChild(e);
		}

		if (disk.getInstallationDate() != null) {
			// Date.toString gives yyyy-mm-dd, which Date.valueOf reads back on the next parse.
			Element e = document.createElement("installation_date");
			e.appendChild(document.createTextNode(disk.getInstallationDate()
					.toString()));
			diske.appendChild(e);
		}

		if (disk.getType() != null) {
			Element e = document.createElement("type");
			e.appendChild(document.createTextNode(disk.getType()));
			diske.appendChild(e);
		}

		if (disk.getManufacturer() != null) {
			Element e = document.createElement("manufacturer");
			e.appendChild(document.createTextNode(disk.getManufacturer()));
			diske.appendChild(e);
		}

		if (disk.getLogicalName() != null) {
			Element e = document.createElement("logical_name");
			e.appendChild(document.createTextNode(disk.getLogicalName()));
			diske.appendChild(e);
		}

		if (disk.getHostId() != null) {
			Element e = document.createElement("host_id");
			e.appendChild(document.createTextNode(disk.getHostId()));
			diske.appendChild(e);
		}

		if (disk.getSlotId() != null) {
			Element e = document.createElement("slot_id");
			e.appendChild(document.createTextNode(disk.getSlotId()));
			diske.appendChild(e);
		}

		if (disk.getMounted() != null) {
			Element e = document.createElement("mounted");
			e.appendChild(document.createTextNode(Short.toString(disk
					.getMounted())));
			diske.appendChild(e);
		}

		if (disk.getMountPoint() != null) {
			Element e = document.createElement("mount_point");
			e.appendChild(document.createTextNode(disk.getMountPoint()));
			diske.appendChild(e);
		}

		if (disk.getNumberOfFiles() != null) {
			Element e = document.createElement("number_of_files");
			e.appendChild(document.createTextNode(Integer.toString(disk
					.getNumberOfFiles())));
			diske.appendChild(e);
		}

		if (disk.getAvailableMb() != null) {
			Element e = document.createElement("available_mb");
			e.appendChild(document.createTextNode(Integer.toString(disk
					.getAvailableMb())));
			diske.appendChild(e);
		}

		if (disk.getBytesStored() != null) {
			Element e = document.createElement("bytes_stored");
			e.appendChild(document.createTextNode(disk.getBytesStored()
					.toString()));
			diske.appendChild(e);
		}

		if (disk.getCompleted() != null) {
			Element e = document.createElement("completed");
			e.appendChild(document.createTextNode(Short.toString(disk
					.getCompleted())));
			diske.appendChild(e);
		}

		if (disk.getCompletionDate() != null) {
			Element e = document.createElement("completion_date");
			e.appendChild(document.createTextNode(disk.getCompletionDate()
					.toString()));
			diske.appendChild(e);
		}

		if (disk.getChecksum() != null) {
			Element e = document.createElement("checksum");
			e.appendChild(document.createTextNode(disk.getChecksum()));
			diske.appendChild(e);
		}

		if (disk.getTotalDiskWriteTime() != null) {
			Element e = document.createElement("total_disk_write_time");
			e.appendChild(document.createTextNode(Float.toString(disk
					.getTotalDiskWriteTime())));
			diske.appendChild(e);
		}

		if (disk.getLastCheck() != null) {
			Element e = document.createElement("last_check");
			e.appendChild(document.createTextNode(disk.getLastCheck()
					.toString()));
			diske.appendChild(e);
		}

		if (disk.getLastHostId() != null) {
			Element e = document.createElement("last_host_id");
			e.appendChild(document.createTextNode(disk.getLastHostId()));
			diske.appendChild(e);
		}

		return diske;
	}

	/**
	 * Init a new file
	 * @param file file to be initialized
	 * @throws IOException thrown if any I/O error occurs
	 */
	public static void initFile(String file) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		// A root with no Disk children. Loading it gives an empty list, ready for the single entry
		// save allows.
		out.write("<?xml version=\"1.0\"?>\n<Disks>\n</Disks>");
		out.close();
	}

	/**
	 * For test only
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();

		try {
			NgasDiskDAO dao = new NgasDiskDAOXML("/disk.info");

			List<NgasDisk> disks = dao.findAll();

			for (NgasDisk disk : disks) {
				try {
					NgasDisk.validate(disk);
					System.out.println(disk.toString());
					disk.setNumberOfFiles(10);
					dao.update(disk);
				} catch (DAOException je) {
					System.out.println(je.getMessage());
				}

			}

			NgasDisk disk = new NgasDisk();
			disk.setDiskId("2HA1WSKA");
			dao.update(disk);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
