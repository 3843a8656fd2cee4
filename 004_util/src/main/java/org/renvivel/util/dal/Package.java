package org.renvivel.util.dal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Within org.renvivel.util.dal the simple name Package refers to this class, not java.lang.Package. All
 * views need d_info and d_files set, and all views but FILEIDS also need d_reports. Every AUX file
 * needs an entry in d_auxFiles keyed by its file ID.
 */
public class Package {

	    /**
	     * Selects which rendering toString(ViewMode) produces.
	     */
	    public enum ViewMode {STANDARD, QC, FINAL, FILEIDS};

	    // Package elements
	    /** Package information (identifier, run and instrument) */
	    private PackageInfo d_info = null;
	    /** Package reports listing */
	    private List<PackageReport> d_reports = null;
	    /** Package file listing */
	    private List<PackageFile> d_files = null;
	    /** Package auxiliary file listing */
	    private Map<String, List<String>> d_auxFiles = null;

	    /**
	     * Class empty constructor
	     */
	    public Package() {
	    }

	    // Class getters & setters
	    public PackageInfo getInfo() {
	        return d_info;
	    }

	    public void setInfo(PackageInfo info) {
	        d_info = info;
	    }

	    public List<PackageFile> getFiles() {
	        return d_files;
	    }

	    public void setFiles(List<PackageFile> files) {
	        d_files = files;
	    }

	    public Map<String, List<String>> getAuxFiles() {
	        return d_auxFiles;
	    }

	    public void setAuxFiles(Map<String, List<String>> auxFiles) {
	        d_auxFiles = auxFiles;
	    }

	    public List<PackageReport> getReports() {
	        return d_reports;
	    }

	    public void setReports(List<PackageReport> reports) {
	        d_reports = reports;
	    }
	    
	    // Object string conversion methods
	    /**
	     * Returns a string representation of the Package, according to the
	     * different view modes specified by ViewModes enum: STANDARD ("Original"
	     * content file name plus report fromPath and fileID), QC (exported content
	     * files with report fromPath), FINAL (final names for aux files, report
	     * fromPath and exported content files) and FILEIDS (just file IDs).
	     * 
	     * @param mode View mode for the specific packaged files list
	     *          
	     * @return String representation of the package from paths
	     */
	    public String toString(Package.ViewMode mode) {
	        String retstr = "";
	        // mode must be non-null, because the final branch calls mode.toString().
	        if (mode == Package.ViewMode.FILEIDS) {
	            retstr = toFileIds();
	        } else if (mode == Package.ViewMode.FINAL) {
	            retstr = toFinalNames();
	        } else if (mode == Package.ViewMode.QC) {
	            retstr = toQCNames();
	        } else if (mode == Package.ViewMode.STANDARD) {
	            retstr = toStandardView();
	        } else {
	            retstr = "Unrecognized mode " + mode.toString();
	        }
	        return retstr;
	    }

	    /**
	     * Summary of object representation
	     * 
	     * @return Summary object string representation
	     */
	    public String toString() {
	        // Default representation on ToString
	        return toStandardView();
	    }

	    /**
	     * Return the string representation of the package from paths, with original
	     * file names
	     * 
	     * @return String representation of package file list
	     */
	    public String toStandardView() {
	        String retstr = "";
	        retstr += header();
	        // String representation of the package using the original file name
	        List<String> packagedFiles = new ArrayList<String>();
	        // Run for each file in the package from paths
	        String fline;
	        // Each entry is one string ending in a newline, and entries are sorted as whole
	        // strings, so files and reports interleave by path. The aux lines of an AUX file are
	        // part of that file's string, so they stay under it after sorting.
	        for (PackageFile file : d_files) {
	            // There is a main file
	            fline = "";
	            if (file.getFileType() == PackageFile.Type.AUX) {
	                // Set package file name
	                fline += file.getFilePath() + System.getProperty("file.separator")
	                        + file.getFileName() + " [" + file.getFileId() + "]\n";
	                // Set package file aux file names, indented by the path width
	                for (String aux : d_auxFiles.get(file.getFileId())) {
	                    // replaceAll takes a regular expression, and "." matches any character, so
	                    // every character of the path becomes a space. For "/data/x", seven spaces
	                    // put "-" right under the separator.
	                    fline += file.getFilePath().replaceAll(".", " ") + "-" + aux
	                            + "\n";
	                }
	            } else {
	                fline += file.getFilePath()
	                        + System.getProperty("file.separator")
	                        + file.getFileName() + " [" + file.getFileId() + "]\n";
	            }
	            packagedFiles.add(fline);
	        }
	        // Extends the existent package listing adding active reports
	        packagedFiles.addAll(getActiveReports());
	        // Sort out enclosing everything in the return string
	        Collections.sort(packagedFiles);
	        for (String line : packagedFiles) {
	            retstr += line;
	        }
	        return retstr;
	    }

	    /**
	     * Return the string representation of the package from paths, with file
	     * names as previously validated by quality recipes
	     * 
	     * @return String representation of package file list
	     */
	    public String toQCNames() {
	        String retstr = "";
	        retstr += header();
	        // String representation of the package using the original file name
	        List<String> packagedFiles = new ArrayList<String>();
	        // Files are listed under their own names; aux names are not expanded here.
	        for (PackageFile file : d_files) {
	            packagedFiles.add(file.getFilePath()
	                            + System.getProperty("file.separator")
	                            + file.getFileName() + "\n");
	        }
	        // Extends the existent package listing adding active reports
	        packagedFiles.addAll(getActiveReports());
	        // Sort out enclosing everything into the return string
	        Collections.sort(packagedFiles);
	        for (String line : packagedFiles) {
	            retstr += line;
	        }
	        return retstr;
	    }

	    /**
	     * Return the string representation of the package from paths, with final
	     * file names, as they would be present in the target directories
	     * 
	     * @return String representation of package file list
	     */
	    public String toFinalNames() {
	        String retstr = "";
	        retstr += header();
	        // String representation of the package using the final file names
	        List<String> packagedFiles = new ArrayList<String>();
	        for (PackageFile file : d_files) {
	            if (file.getFileType() == PackageFile.Type.AUX) {
	                // An AUX file is replaced by its aux names under the same path, and its own
	                // file name is not listed.
	                for (String aux : d_auxFiles.get(file.getFileId())) {
	                    packagedFiles.add(file.getFilePath() + System.getProperty("file.separator")
	                                    + aux + "\n");
	                }
	            } else {
	                packagedFiles.add(file.getFilePath() + System.getProperty("file.separator")
	                                + file.getFileName() + "\n");
	            }
	        }
	        // Extends the existent package listing adding active reports
	        packagedFiles.addAll(getActiveReports());
	        // Sort out and enclose everything into the return string
	        Collections.sort(packagedFiles);
	        for (String line : packagedFiles) {
	            retstr += line;
	        }
	        return retstr;
	    }

	    /**
	     * Return the string representation of the package, as a list of its content
	     * file IDs
	     * 
	     * @return String representation of package file list
	     */
	    public String toFileIds() {
	        String retstr = "";
	        retstr += header();
	        // String representation of the package using the file IDs
	        List<String> packagedFiles = new ArrayList<String>();
	        // Reports are left out of this view.
	        for (PackageFile file : d_files) {
	            packagedFiles.add(file.getFileId() + "\n");
	        }
	        // Sort out enclosing everything in the return string
	        Collections.sort(packagedFiles);
	        for (String line : packagedFiles) {
	            retstr += line;
	        }
	        return retstr;
	    }

	    /**
	     * Returns the internal information and header for package file list
	     * representation
	     * 
	     * @return Package header
	     */
	    private String header() {
	        String retstr = "";
	        // d_info must be set before any view is rendered.
	        retstr += "\nPackage ID: " + d_info.getPackageId() + "\n";
	        retstr += "Run ID: " + d_info.getRunId() + "\n";
	        retstr += "Instrument: " + d_info.getInstrument() + "\n";
	        retstr += "----------------------------------------------\n";
	        retstr += "Contents:\n\n";
	        return retstr;
	    }

	    /**
	     * Returns a list of report file names which refer to an active file in the
	     * package
	     * 
	     * @return List of report file names
	     */
	    private List<String> getActiveReports() {
	        // A report counts as active only when its URL, cut at the last "/", equals a file path
	        // exactly. For example, "/a/b/r.txt" gives "/a/b", which matches a file path of "/a/b"
	        // but not "/a/b/". A URL with no "/" makes substring throw.
	        List<String> activeReports = new ArrayList<String>();
	        Set<String> fromPaths = new HashSet<String>();
	        for (PackageFile file : d_files) {
	            fromPaths.add(file.getFilePath());
	        }
	        for (PackageReport report : d_reports) {
	            String reportFilePath = report.getFileUrl();
	            String reportPath = reportFilePath.substring(0, 
	                            reportFilePath.lastIndexOf("/"));
	            if (fromPaths.contains(reportPath)) {
	                activeReports.add(report.getFileUrl() + "\n");
	            }
	        }
	        return activeReports;
	    }

	    /**
	     * Returns a list of data files in the Package
	     * 
	     * @return List of files identified in the package
	     */
	    public List<String> getFileIds() {
	        // IDs come back in d_files order, unsorted, with duplicates kept.
	        List<String> idList = new ArrayList<String>();
	        for (PackageFile file : d_files) {
	            idList.add(file.getFileId());
	        }
	        return idList;
	    }

}
