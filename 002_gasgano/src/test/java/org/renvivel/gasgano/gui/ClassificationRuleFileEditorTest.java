/*
 * Drives the rule file editor as a user would. It opens the editor on the event thread, types into
 * its text area and clicks its buttons. It answers the option dialogs from the test thread, then
 * checks the file on disk and the editor's state. Every window is disposed after each test, so
 * each test starts with none open.
 */
package org.renvivel.gasgano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassificationRuleFileEditorTest {

  private static final String VALID = "if A == 1 then {\n  K = \"x\";\n}\n";

  @TempDir
  File dir;

  @AfterEach
  void closeWindows() throws Exception {
    // Runs on the event thread. A window left open would otherwise be picked up by answer in a
    // later test.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  private File ruleFile(String name) throws Exception {
    File f = new File(dir, name);
    Files.writeString(f.toPath(), VALID);
    return f;
  }

  /** Opens the editor on the event thread, where a dialog it shows keeps it waiting. */
  private static CompletableFuture<ClassificationRuleFileEditor> open(File f) {
    CompletableFuture<ClassificationRuleFileEditor> editor = new CompletableFuture<>();
    // Uses invokeLater rather than invokeAndWait because the constructor may show a modal dialog,
    // and that dialog blocks until answered. The test thread must stay free to answer it.
    SwingUtilities.invokeLater(() -> {
      try {
        editor.complete(new ClassificationRuleFileEditor(f.getPath()));
      } catch (Exception e) {
        // A failure in the constructor surfaces from get as an ExecutionException.
        editor.completeExceptionally(e);
      }
    });
    return editor;
  }

  private static ClassificationRuleFileEditor openNow(File f) throws Exception {
    return open(f).get(10, TimeUnit.SECONDS);
  }

  /** Waits for a message or question dialog, answers it with value and returns its pane. */
  private static JOptionPane answer(Object value) throws Exception {
    // Polls up to 100 times, 100 ms apart, so it waits about ten seconds before failing.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Only showing dialogs are searched, and the first option pane found in any of them is
        // taken.
        JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, p -> true) : null;
        if (pane != null) {
          // Setting the value closes the dialog, and the code that showed the dialog receives
          // value as the user's choice.
          SwingUtilities.invokeAndWait(() -> pane.setValue(value));
          return pane;
        }
      }
      Thread.sleep(100);
    }
    // fail is generic, so its result can serve as the return value.
    return fail("no dialog shown");
  }

  /**
   * Searches depth-first in component order. A matching child is returned before its descendants
   * are searched. Returns null if nothing matches.
   */
  static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && p.test(type.cast(child))) return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type, p) : null;
      if (found != null) return found;
    }
    return null;
  }

  private static JButton button(Container c, String text) {
    return find(c, JButton.class, b -> text.equals(b.getText()));
  }

  private static void edit(ClassificationRuleFileEditor editor, String text) throws Exception {
    // Assumes the first text area found is the one holding the rules.
    SwingUtilities.invokeAndWait(() -> find(editor, JTextArea.class, a -> true).setText(text));
  }

  @Test
  void savesValidRules() throws Exception {
    File f = ruleFile("valid.rules");
    ClassificationRuleFileEditor editor = openNow(f);
    String rules = VALID + "if B like \"x%\" then { C = 2.5; }\n";

    edit(editor, rules);
    // A trailing "*" in the title marks unsaved changes.
    assertTrue(editor.getTitle().endsWith("*"));
    // invokeAndWait is safe here because a valid save shows no dialog. The click finishes before
    // the file is read.
    SwingUtilities.invokeAndWait(button(editor, "Save")::doClick);

    assertEquals(rules, Files.readString(f.toPath()));
    // isRuleFileChanged reports that the file was saved. The "*" mark and the Save button are
    // cleared.
    assertTrue(editor.isRuleFileChanged());
    assertFalse(editor.getTitle().endsWith("*"));
    assertFalse(button(editor, "Save").isEnabled());
  }

  @Test
  void refusesInvalidRules() throws Exception {
    File f = ruleFile("invalid.rules");
    ClassificationRuleFileEditor editor = openNow(f);

    edit(editor, "if A == then { }\n");
    // invokeLater, because the click shows a modal error dialog that blocks until answer closes
    // it.
    SwingUtilities.invokeLater(button(editor, "Save")::doClick);
    JOptionPane pane = answer(JOptionPane.OK_OPTION);

    assertTrue(pane.getMessage().toString().startsWith("The rule file contains errors"));
    assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
    // An empty task queued after the click runs only once the click handler has finished. The file
    // and the state are then checked after the handler is done.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(VALID, Files.readString(f.toPath()));
    assertFalse(editor.isRuleFileChanged());
  }

  @Test
  void opensReadOnlyFile() throws Exception {
    File f = ruleFile("readonly.rules");
    // Clears write permission for every user, not only the owner.
    f.setWritable(false, false);
    // root may write any file, though not an immutable one
    boolean immutable = f.canWrite() && chattr("+i", f);
    try {
      // If the file cannot be made unwritable, the test is skipped rather than failed.
      assumeFalse(f.canWrite(), "no way to make a file unwritable here");
      CompletableFuture<ClassificationRuleFileEditor> opening = open(f);

      // The editor warns about the file while it is still opening, so open is awaited only after
      // the warning is answered.
      assertTrue(answer(JOptionPane.OK_OPTION).getMessage().toString().contains("is not writable"));
      ClassificationRuleFileEditor editor = opening.get(10, TimeUnit.SECONDS);
      assertFalse(find(editor, JTextArea.class, a -> true).isEditable());
      assertFalse(button(editor, "Save").isEnabled());
    } finally {
      // Removes the immutable flag so the temporary directory can be deleted.
      if (immutable) chattr("-i", f);
    }
  }

  private static boolean chattr(String flag, File f) throws Exception {
    // True only when chattr exits with 0. inheritIO sends its output to the test's own console.
    return new ProcessBuilder("chattr", flag, f.getPath()).inheritIO().start().waitFor() == 0;
  }

  @Test
  void showsCaretPosition() throws Exception {
    ClassificationRuleFileEditor editor = openNow(ruleFile("caret.rules"));

    // Offset 20 is three characters past the start of the second line. "Column 4" therefore shows
    // that rows and columns are counted from one.
    SwingUtilities.invokeAndWait(() -> find(editor, JTextArea.class, a -> true).setCaretPosition(20));

    // VALID's second line starts at offset 17
    assertEquals("Row 2, Column 4", find(editor, JLabel.class, l -> l.getText().startsWith("Row")).getText());
  }

  @Test
  void closeAsksToSaveChanges() throws Exception {
    File f = ruleFile("close.rules");
    ClassificationRuleFileEditor editor = openNow(f);

    edit(editor, VALID + "\n");
    SwingUtilities.invokeLater(button(editor, "Close")::doClick);
    // Answering No closes the editor without saving. The window is no longer displayable, and the
    // file still holds VALID.
    JOptionPane pane = answer(JOptionPane.NO_OPTION);

    assertTrue(pane.getMessage().toString().startsWith("The rule file has been changed"));
    // Waits for the close handler to finish before checking the window and the file.
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(editor.isDisplayable());
    assertEquals(VALID, Files.readString(f.toPath()));
  }
}
