/*
 * Checks that DataPanel fills its fields from a GasProp and that saveProperties writes them back.
 * saveProperties returns null on success or a message naming an empty field, and a changed rule
 * file makes classification required.
 */
package org.renvivel.gasgano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.renvivel.gasgano.properties.GasProp;

class DataPanelTest {

  /**
   * Finds a text field by its exact tool tip, so rewording a tool tip in DataPanel breaks these
   * lookups.
   */
  private static JTextField field(DataPanel panel, String toolTip) {
    return ClassificationRuleFileEditorTest.find(panel, JTextField.class, f -> toolTip.equals(f.getToolTipText()));
  }

  @Test
  void loadsAndSavesProperties() throws Exception {
    // every key has a default, so the defaults save without a message
    assertNull(new DataPanel(new GasProp()).saveProperties());

    GasProp props = new GasProp();
    props.put("DATA_FILES", "/data/a.fits;/data/night1");
    props.put("KEYWORDLIST_DIR", "/k");
    props.put("SHORTEN_FILES_PATH", "false");
    props.put("VERBOSE_LEVEL", "6");
    props.put("UPDATE_TIMER", "5");
    DataPanel panel = new DataPanel(props);
    // The clone keeps the loaded values. Every other key is then overwritten with "-", so the
    // equality check passes only if saving writes each of them back from the fields;
    // CLASSRULE_FILE is left untouched.
    Properties loaded = (Properties) props.clone();
    for (Object key : loaded.keySet()) {
      if (!key.equals("CLASSRULE_FILE")) props.put(key, "-");
    }

    assertNull(panel.saveProperties());
    assertEquals(loaded, props);
    assertFalse(panel.isClassificationRequired());
  }

  @Test
  void reportsEmptyFieldAndChangedRuleFile() throws Exception {
    GasProp props = new GasProp();
    DataPanel panel = new DataPanel(props);
    field(panel, "Default directory for keyword list files.").setText(" ");
    field(panel, "Location of classification rule file.").setText("other.rules ");

    // A single space counts as empty. The key keeps its default, while the trimmed rule file is
    // still saved.
    assertEquals("Data Panel: Keyword List Directory field  empty", panel.saveProperties());
    assertEquals(new GasProp().getProperty("KEYWORDLIST_DIR"), props.getProperty("KEYWORDLIST_DIR"));
    assertEquals("other.rules", props.getProperty("CLASSRULE_FILE"));
    assertTrue(panel.isClassificationRequired());
  }
}
