package org.renvivel.util.filesystem;

import java.io.File;
import java.util.Vector;

/**
 * Provides a list of all files found recursively below a root directory.
 */
public class RecursiveFileSelectionModel  extends FileSelectionModel {

	//the root directory
	String rootDir = null;
	
	Vector fileList = new Vector();
	
   public RecursiveFileSelectionModel (String dir) { 
	   if (dir == null)
		   throw new IllegalArgumentException("null dir");
	   this.rootDir = dir;
   }

   /* Gets the file list. */
   public Vector getFileList() {
	   // A new vector is built on each call, so repeated calls do not accumulate entries. A list
	   // returned earlier is left as it was.
	   fileList = new Vector();
	   getFileList(new File(rootDir));
	   return fileList;
   }
   
   private void getFileList(File file) {
	   // Only non-directories are added, as absolute paths. Empty directories contribute nothing,
	   // and a root that does not exist comes back as a single entry.
	   if (file.isDirectory()) {
		   String []names = file.list();
		   // list() gives null if the directory cannot be read
		   if (names != null) {
			   for (int i = 0 ; i < names.length ; ++i) {
				   getFileList(new File(file, names[i]));
			   }
		   }
	   }
	   else {
		   fileList.add(file.getAbsolutePath());
	   }
   }
   
   public static void main(String[] args) {
	   RecursiveFileSelectionModel model = new RecursiveFileSelectionModel("z:/giraffe/raw_hdr");
	   Vector v = model.getFileList();
	   System.out.println(v);
   }
}
