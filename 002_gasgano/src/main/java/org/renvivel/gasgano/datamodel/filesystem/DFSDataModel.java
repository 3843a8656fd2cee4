package org.renvivel.gasgano.datamodel.filesystem;

import java.io.InputStream;

import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;
import org.renvivel.oca.parser.ParseException;

/**
 * The data model of the files on the file system. Only the building of the
 * classifier from a classification rule file is here.
 */
public class DFSDataModel {

  /**
   * Parses classification rules and builds the classifier from them.
   *
   * @param rules the text of a classification rule file.
   * @return the classifier: the tree of the parsed rules.
   * @throws ParseException if the text is not a valid rule file.
   */
  public static ASTStart createClassifier( InputStream rules )
      throws ParseException {
    return new OcaParser( rules ).Start();
  }
}
