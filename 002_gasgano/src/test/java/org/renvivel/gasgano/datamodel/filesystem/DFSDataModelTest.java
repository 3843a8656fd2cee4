/*
 * Checks DFSDataModel.createClassifier in two ways. It parses rule text and compares the node
 * tree, written out by tree, with the expected text. It also checks that malformed text is refused
 * with a ParseException.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.renvivel.oca.parser.Node;
import org.renvivel.oca.parser.ParseException;
import org.renvivel.oca.parser.SimpleNode;

class DFSDataModelTest {

  private static Node parse(String rules) throws ParseException {
    return DFSDataModel.createClassifier(new ByteArrayInputStream(rules.getBytes()));
  }

  /** The tree as text: node name, value, then the children in parentheses. */
  private static String tree(Node n) {
    // The cast to SimpleNode is needed to read the node's value. Nodes without a value print only
    // their name.
    Object value = ((SimpleNode) n).jjtGetValue();
    StringBuilder sb = new StringBuilder(n.toString() + (value == null ? "" : " " + value));
    for (int i = 0; i < n.jjtGetNumChildren(); i++) {
      // The first child opens the parentheses and later ones follow a comma, so a node with
      // children a and b prints as "Name(a, b)".
      sb.append(i == 0 ? "(" : ", ").append(tree(n.jjtGetChild(i)));
    }
    // Leaves get no parentheses.
    return n.jjtGetNumChildren() > 0 ? sb.append(")").toString() : sb.toString();
  }

  @Test
  void parsesRuleFile() throws Exception {
    Node rules = parse("// first\nif A == \"x\" or B > -5 and DATE-OBS like \"20%\" then {\n"
        + "  K = 1;\n  L = (A + B) * 2.5e3 - C % 2;\n}\n/* second */ IF TRUE then { }\n");

    // The expected tree shows several rules of the grammar. "and" binds tighter than "or". -5 is
    // one IntConst. DATE-OBS is a single keyword. Comments leave no node. Upper-case IF is
    // accepted, and an empty block yields an IfStatement holding only its condition.
    assertEquals("Start(IfStatement(LogicalOr(Equals(Keyword A, StringConst x), "
        + "LogicalAnd(GreaterThan(Keyword B, IntConst -5), Like(Keyword DATE-OBS, StringConst 20%))), "
        + "MetaKeywordDefinition(MetaKeyword K, IntConst 1), "
        + "MetaKeywordDefinition(MetaKeyword L, Subtraction(Multiplication(Addition(Keyword A, Keyword B), "
        + "FloatConst 2.5e3), Remainder(Keyword C, IntConst 2)))), IfStatement(BooleanConst TRUE))",
        tree(rules));
  }

  @Test
  void refusesRulesWithErrors() {
    // a rule without its ';', and a character no rule holds (a lexical error, still a ParseException)
    assertThrows(ParseException.class, () -> parse("if A == 1 then { K = 1 }"));
    assertThrows(ParseException.class, () -> parse("if A == 1 then { K = 1; } @"));
  }
}
