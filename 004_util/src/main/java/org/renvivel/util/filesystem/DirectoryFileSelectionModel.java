package org.renvivel.util.filesystem;

import java.io.File;
import java.util.Vector;

/**
 * Provides a list of files taken from a set of directories or file names.
 *
 */
public class DirectoryFileSelectionModel extends FileSelectionModel
{
   private String dirs[] = null;

   /* Ctors. */
   public DirectoryFileSelectionModel () {
       dirs = new String[0];
   }

   public DirectoryFileSelectionModel (String dirs[])
   {
       // The caller's array is stored by reference, so later changes to its elements show up in
       // getFileList. A null array yields an empty list.
       this.dirs = dirs;
   }

   public DirectoryFileSelectionModel (String dir)
   {
       dirs = new String[1];
       dirs[0] = dir;
   }

   /* Getters */
   public String[] getDirs()
   {
      return dirs;
   }

   /* Get the file list. */
   public Vector getFileList()
   {
     return getComponentFiles();
   }

   /* Gets names of all the files to be added to list. */
   private Vector getComponentFiles()
   {
      File fd = null;
      Vector vecFiles = new Vector();

      /* Check that there is a dirs array. */
      if (dirs == null) {
         return vecFiles;
      }

      /* For all entries in the dirs. */
      for (int i = 0; i < dirs.length; i++)
      {
         String files[] = null;

         /* Check if the directory string is an actual directory. */
         if (dirs[i] != null)
         {
            // Null entries are skipped without a message.
            fd = new File(dirs[i]);
            // Anything that is not an existing directory is added as given, without further
            // checks. This includes a path that does not exist.
            if (fd.isDirectory())
            {
                try {
                files = fd.list();
                }
                catch (SecurityException e) {
                    System.out.println(e.toString());
                }

                /* Check that the directory could be listed. */
                if (files == null)
                {
                   // list() returned null or threw SecurityException, so this entry adds nothing
                   // to the result.
                   System.out.println("No files found under: " + dirs[i]);
                }
                else {
                    /* For all of these files add them to the vector. */
                    for (int j = 0; j < files.length; j++) {
                        // Only the immediate children are listed, and subdirectories appear as
                        // plain entries. For example, dir "data" with child "a.fits" gives
                        // "data/a.fits" where the separator is "/".
                        vecFiles.addElement(fd.getPath() + File.separator + files[j]);
                    }
                }
            }
            /* its just a filename, so add it. */
            else {
                vecFiles.addElement(dirs[i]);
            }
         }
      }

      return vecFiles;
   }
}
