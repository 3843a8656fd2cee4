package org.renvivel.util.dal;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one NGAS disk row as 19 fields. Field index i means the same field in d_fieldNames, both
 * switch statements, and the numbering printed by toString.
 */
public class NgasDisk {
	
	// fields
	private String disk_id = null;
	private String archive = null;
	private Date installation_date = null;
	private String type = null;

	private String manufacturer = null;

	private String logical_name = null;

	private String host_id = null;

	private String slot_id = null;


	private Short mounted = null;

	private String mount_point = null;

	private Integer number_of_files = null;

	private Integer available_mb = null;

	private BigDecimal bytes_stored = null;

	private Short completed = null;

	private Date completion_date = null;

	private String checksum = null;

	private Float total_disk_write_time = null;

	private Date last_check = null;

	private String last_host_id = null;
	
	// fields handling

	private static Integer d_numFields = 19;
	/**
	 * The list order is the index contract for the int-based accessors, and d_numFields must equal
	 * its size. Adding a field means updating this list, d_numFields, both switches, toString and,
	 * if the field is mandatory, validate.
	 */
	private static List<String> d_fieldNames = new ArrayList<String>();

	// static initialization block

	static {
		d_fieldNames.add(0, "disk_id");
		d_fieldNames.add(1, "archive");
		d_fieldNames.add(2, "installation_date");
		d_fieldNames.add(3, "type");
		d_fieldNames.add(4, "manufacturer");
		d_fieldNames.add(5, "logical_name");
		d_fieldNames.add(6, "host_id");
		d_fieldNames.add(7, "slot_id");
		d_fieldNames.add(8, "mounted");
		d_fieldNames.add(9, "mount_point");
		d_fieldNames.add(10, "number_of_files");
		d_fieldNames.add(11, "available_mb");
		d_fieldNames.add(12, "bytes_stored");
		d_fieldNames.add(13, "completed");
		d_fieldNames.add(14, "completion_date");
		d_fieldNames.add(15, "checksum");
		d_fieldNames.add(16, "total_disk_write_time");
		d_fieldNames.add(17, "last_check");
		d_fieldNames.add(18, "last_host_id");
	}

	// methods

	public String getDiskId() {
		return disk_id;
	}

	public void setDiskId(String value) {
		disk_id = value;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String value) {
		archive = value;
	}

	public Date getInstallationDate() {
		return installation_date;
	}

	public void setInstallationDate(Date value) {
		installation_date = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String value) {
		manufacturer = value;
	}

	public String getLogicalName() {
		return logical_name;
	}

	public void setLogicalName(String value) {
		logical_name = value;
	}

	public String getHostId() {
		return host_id;
	}

	public void setHostId(String value) {
		host_id = value;
	}

	public String getSlotId() {
		return slot_id;
	}

	public void setSlotId(String value) {
		slot_id = value;
	}

	public Short getMounted() {
		return mounted;
	}

	/**
	 * This setter takes a primitive, so once mounted is set it cannot be reset to null through it.
	 * Getters return null only for fields never set.
	 */
	public void setMounted(short value) {
		mounted = value;
	}

	public String getMountPoint() {
		return mount_point;
	}

	public void setMountPoint(String value) {
		mount_point = value;
	}

	public Integer getNumberOfFiles() {
		return number_of_files;
	}

	public void setNumberOfFiles(int value) {
		number_of_files = value;
	}

	public Integer getAvailableMb() {
		return available_mb;
	}

	public void setAvailableMb(int value) {
		available_mb = value;
	}

	public BigDecimal getBytesStored() {
		return bytes_stored;
	}

	public void setBytesStored(BigDecimal value) {
		bytes_stored = value;
	}

	public Short getCompleted() {
		return completed;
	}

	public void setCompleted(short value) {
		completed = value;
	}

	public Date getCompletionDate() {
		return completion_date;
	}

	public void setCompletionDate(Date value) {
		completion_date = value;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String value) {
		 checksum = value;
	}

	public Float getTotalDiskWriteTime() {
		return total_disk_write_time;
	}

	public void setTotalDiskWriteTime(float value) {
		total_disk_write_time = value;
	}

	public Date getLastCheck() {
		return last_check;
	}

	public void setLastCheck(Date value) {
		last_check = value;
	}

	public String getLastHostId() {
		return last_host_id;
	}

	public void setLastHostId(String value) {
		last_host_id = value;
	}

	/**
	 * Overrides toString() for nice print
	 */
	@Override    
	public String toString() {

		// The running counter i matches each field's index, and a star marks exactly the fields
		// that validate requires.
		String s = new String();
		int i = 0;
		s = "NgasDisk instance (*=mandatory): " + "\n" + i++
			+ "\tdisk_id " + this.disk_id + "*";
		s = s + "\n" + i++ + "\tarchive " + this.archive + "*";
		s = s + "\n" + i++ + "\tinstallation_date " + this.installation_date + "*";
		s = s + "\n" + i++ + "\ttype " + this.type + "*";
		s = s + "\n" + i++ + "\tmanufacturer " + this.manufacturer;
		s = s + "\n" + i++ + "\tlogical_name " + this.logical_name + "*";
		s = s + "\n" + i++ + "\thost_id " + this.host_id;
		s = s + "\n" + i++ + "\tslot_id " + this.slot_id;
		s = s + "\n" + i++ + "\tmounted " + this.mounted;
		s = s + "\n" + i++ + "\tmount_point " + this.mount_point;
		s = s + "\n" + i++ + "\tnumber_of_files " + this.number_of_files + "*";
		s = s + "\n" + i++ + "\tavailable_mb " + this.available_mb + "*";
		s = s + "\n" + i++ + "\tbytes_stored " + this.bytes_stored + "*";
		s = s + "\n" + i++ + "\tcompleted " + this.completed + "*";
		s = s + "\n" + i++ + "\tcompletion_date " + this.completion_date;
		s = s + "\n" + i++ + "\tchecksum " + this.checksum;
		s = s + "\n" + i++ + "\ttotal_disk_write_time " + this.total_disk_write_time;
		s = s + "\n" + i++ + "\tlast_check " + this.last_check;
		s = s + "\n" + i++ + "\tlast_host_id " + this.last_host_id;
		return s;
	}

	/**
	 * Validate the content of a NgasDisk object
	 *
	 * @param   ngasDisk   a reference to the NgasDisk object to validate
	 * @throws  DAOException in case the validation fails
	 */
	public static void validate(NgasDisk ngasDisk) throws DAOException {

		// Check mandatory fields are present
		String mandatoryFields = "";
		// All missing names are collected before throwing, so one exception lists every missing
		// mandatory field. A null ngasDisk throws NullPointerException.
		if (ngasDisk.getDiskId() == null) {
			mandatoryFields += ", disk_id";
		}
		if (ngasDisk.getArchive() == null) {
			mandatoryFields += ", archive";
		}
		if (ngasDisk.getInstallationDate() == null) {
			mandatoryFields += ", installation date";
		}
		if (ngasDisk.getType() == null) {
			mandatoryFields += ", type";
		}
		if (ngasDisk.getLogicalName() == null) {
			mandatoryFields += ", logical_name";
		}
		if (ngasDisk.getNumberOfFiles() == null) {
			mandatoryFields += ", number_of_files";
		}
		if (ngasDisk.getAvailableMb() == null) {
			mandatoryFields += ", available_mb";
		}
		if (ngasDisk.getBytesStored() == null) {
			mandatoryFields += ", bytes_stored";
		}
		if (ngasDisk.getCompleted() == null) {
			mandatoryFields += ", completed";
		}
		// substring(2) drops the leading ", ". Example: if archive and type are missing, the
		// message is "Mandatory field(s) archive, type missing".
		if (mandatoryFields.length() > 0)
			throw new DAOException("Mandatory field(s) " + mandatoryFields.substring(2) + " missing");
	}
    
    /**
     * Return the field value at the given index as a String
     *
     * @param      i   index (0..n-1)
     * @return     String the string representation of the field value or null if the field value is null
     * @throws     DAOException in case of index out of range
     */
    public String getFieldAsString(int i) throws DAOException {
        String ret = null;
        try {
            switch (i) {
                case 0: 
                    ret = this.getDiskId();
                    break;
                case 1: 
                    ret = this.getArchive();
                    break;
                case 2: 
                    // For non-String fields, a null value makes toString throw
                    // NullPointerException. The catch below swallows it, so ret stays null.
                    ret = this.getInstallationDate().toString();
                    break;
                case 3: 
                    ret = this.getType();
                    break;
                case 4: 
                    ret = this.getManufacturer();
                    break;
                case 5: 
                    ret = this.getLogicalName();
                    break;
                case 6: 
                    ret = this.getHostId();
                    break;
                case 7: 
                    ret = this.getSlotId();
                    break;
                case 8: 
                    ret = this.getMounted().toString();
                    break;
                case 9: 
                    ret = this.getMountPoint();
                    break;
                case 10: 
                    ret = this.getNumberOfFiles().toString();
                    break;
                case 11: 
                    ret = this.getAvailableMb().toString();
                    break;
                case 12: 
                    ret = this.getBytesStored().toString();
                    break;
                case 13: 
                    ret = this.getCompleted().toString();
                    break;
                case 14: 
                    ret = this.getCompletionDate().toString();
                    break;
                case 15: 
                    ret = this.getChecksum();
                    break;
                case 16: 
                    ret = this.getTotalDiskWriteTime().toString();
                    break;
                case 17: 
                    ret = this.getLastCheck().toString();
                    break;
                case 18: 
                    ret = this.getLastHostId();
                    break;
                default:
                    // An index outside 0..18 throws DAOException. The NullPointerException handler
                    // below does not catch it.
                    throw new DAOException(i + " out of range");
                    }
        } catch (NullPointerException e) {
            // null field value: return null
        }
        return ret;
    }

    /**
     * Return the field value given the field name as a String
     *
     * @param      fieldName   field name in the NgasDisk.getFieldNames() list
     * @return     String the string representation of the field value or null if the field value is null or fieldName doesn't exist
     * @throws     DAOException in case of index out of range
     */
    public String getFieldAsString(String fieldName) throws DAOException {
        // An unknown name returns null, just like a field whose value is null. The setter by name
        // throws instead.
        if (NgasDisk.d_fieldNames.contains(fieldName) == true) {
            return this.getFieldAsString(NgasDisk.d_fieldNames.indexOf(fieldName));
        } else {
            return null;
        }
    }

    /**
     * Set the object field given the index and String value
     *
     * @param     i     field index as in the NgasDisk field names
     * @param     s     String value of the field
     * @throws    DAOException in case the field denoted by the index has not been found
     */
    public void setFieldFromString(int i, String s) throws DAOException {
        // Null or empty input leaves the field unchanged, so this method cannot clear a field.
        if (s == null || s.length() == 0) {
            return;
        }
        try {
            switch (i) {
                case 0: 
                    this.setDiskId(s);
                    break;
                case 1: 
                    this.setArchive(s);
                    break;
                case 2: 
                    // Date.valueOf expects yyyy-[m]m-[d]d. Badly formatted dates and numbers throw
                    // IllegalArgumentException or NumberFormatException, which are not caught here
                    // and reach the caller.
                    this.setInstallationDate(Date.valueOf(s));
                    break;
                case 3: 
                    this.setType(s);
                    break;
                case 4: 
                    this.setManufacturer(s);
                    break;
                case 5: 
                    this.setLogicalName(s);
                    break;
                case 6: 
                    this.setHostId(s);
                    break;
                case 7: 
                    this.setSlotId(s);
                    break;
                case 8: 
                    this.setMounted(Short.valueOf(s));
                    break;
                case 9: 
                    this.setMountPoint(s);
                    break;
                case 10: 
                    this.setNumberOfFiles(Integer.valueOf(s));
                    break;
                case 11: 
                    this.setAvailableMb(Integer.valueOf(s));
                    break;
                case 12: 
                    // The text is parsed exactly. Example: "1024" is stored as 1024, and
                    // getFieldAsString then returns "1024".
                    this.setBytesStored(new BigDecimal(s));
                    break;
                case 13: 
                    this.setCompleted(Short.valueOf(s));
                    break;
                case 14: 
                    this.setCompletionDate(Date.valueOf(s));
                    break;
                case 15: 
                    this.setChecksum(s);
                    break;
                case 16: 
                    this.setTotalDiskWriteTime(Float.valueOf(s));
                    break;
                case 17: 
                    this.setLastCheck(Date.valueOf(s));
                    break;
                case 18: 
                    this.setLastHostId(s);
                    break;
                default:
                    throw new DAOException(i + " out of range");
            }
        } catch (NullPointerException e) {
            // ignored: field left unchanged
        }
    }
    
    /**
     * Set the object field given the field name and String value
     *
     * @param     fieldName     field name of the NgasDisk field names
     * @param     stringValue   String value of the field
     * @throws    DAOException in case the field denoted by name has not been found
     */
    public void setFieldFromString(String fieldName, String stringValue) throws DAOException {
        if (NgasDisk.d_fieldNames.contains(fieldName) == true) {
            this.setFieldFromString(NgasDisk.d_fieldNames.indexOf(fieldName), stringValue);
        } else {
            throw new DAOException(fieldName + " is not a valid NgasDisk's field");
        }
        return;
    }

    /**
     * Return the field name given the index
     *
     * @param      i     index (0..n-1)
     * @return     the field name
     * @throws     DAOException if the index is out of range
     */
    public static String getFieldName(int i) throws DAOException {
        // Only the upper bound is checked. A negative index throws IndexOutOfBoundsException from
        // List.get rather than DAOException.
        if (NgasDisk.d_fieldNames.size() > i) {
        return NgasDisk.d_fieldNames.get(i);
        } else {
            throw new DAOException(i + " out of range");
        }
    }
    
    /**
     * Returns the field names as a static member
     * @return     the field names as a list
     */
    public static List<String> getFieldNames() {
        // The shared static list itself is returned, so changes made through it affect every name
        // lookup for all instances.
        return NgasDisk.d_fieldNames;
    }
    
    /**
     * Returns the number of fields
     * @return     the number of fields(columns)
     */
    public static Integer numFields() {
        // This is a separate constant, not the list size, and it must be kept equal to the size by
        // hand.
        return NgasDisk.d_numFields;
    }
}
