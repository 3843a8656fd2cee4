/*
 * Exercises FileSystemOperations on a temporary directory. It checks and creates the directories a
 * program needs, writes and appends strings to files, moves files into a directory and deletes
 * them. It then lists files with the flat and the recursive selection models and keeps those
 * accepted by an extension filter.
 */
package org.renvivel.util.filesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTest
{
   @TempDir
   Path tmp;

   @Test
   void directoriesAreRequiredWrittenAndMovedInto()
   {
      File in = new File(tmp.toFile(), "in");
      File out = new File(tmp.toFile(), "out");
      // The two directories are checked twice with the last flag swapped: the first check fails,
      // the second passes, and "in" exists afterwards for the writes below.
      assertFalse(FileSystemOperations.checkForDirectories(new Directory[] {
               new Directory(in, "input", true, true), new Directory(out, "output", true, false)}));
      assertTrue(FileSystemOperations.checkForDirectories(new Directory[] {
               new Directory(in, "input", true, false), new Directory(out, "output", true, true)}));

      File a = new File(in, "a.fits");
      File b = new File(in, "b.fits");
      assertTrue(FileSystemOperations.writeStringToFile("one", false, a));
      assertTrue(FileSystemOperations.writeStringToFile("two", false, b));
      // The true flag appends, so b.fits now holds "two+".
      assertTrue(FileSystemOperations.writeStringToFile("+", true, b));
      List<File> files = new ArrayList<File>(List.of(a, b));
      // Once every file has been moved, moveAllToDir has also emptied the list it was given.
      assertTrue(FileSystemOperations.moveAllToDir(files, out));
      assertTrue(files.isEmpty());
      assertTrue(FileSystemOperations.isFile(new File(out, "b.fits")));
      assertFalse(FileSystemOperations.exists(b));
      // Passing a file as its own target directory throws IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> FileSystemOperations.moveToDir(a, a));
      assertTrue(FileSystemOperations.delete(new File(out, "a.fits")));
   }

   @Test
   void selectionModelsListFilesForTheExtensionFilter() throws Exception
   {
      Path sub = Files.createDirectories(tmp.resolve("sub"));
      Files.writeString(tmp.resolve("a.fits"), "");
      Files.writeString(tmp.resolve("notes.txt"), "");
      Files.writeString(sub.resolve("b.fits"), "");
      FileExtensionFilter fits = new FileExtensionFilter(".fits");

      // The flat model does not descend, so it lists exactly a.fits, notes.txt and the sub
      // directory, and the filter keeps only a.fits.
      Vector flat = new DirectoryFileSelectionModel(tmp.toString()).getFileList();
      assertEquals(3, flat.size());
      assertEquals(List.of(tmp.resolve("a.fits").toString()), accepted(flat, fits));

      // The recursive model also lists b.fits inside sub but not sub itself, three entries in all,
      // given as absolute paths in no set order, hence the sort.
      Vector all = new RecursiveFileSelectionModel(tmp.toString()).getFileList();
      assertEquals(3, all.size());
      List<String> expected = List.of(tmp.resolve("a.fits").toAbsolutePath().toString(),
               sub.resolve("b.fits").toAbsolutePath().toString());
      assertEquals(expected, accepted(all, fits).stream().sorted().toList());
   }

   /**
    * Applies the filter the way File.list would, passing the parent directory and the bare name.
    */
   private static List<String> accepted(Vector paths, FileExtensionFilter filter)
   {
      List<String> result = new ArrayList<String>();
      for (Object path : paths)
      {
         File file = new File((String) path);
         if (filter.accept(file.getParentFile(), file.getName()))
         {
            result.add((String) path);
         }
      }
      return result;
   }
}
