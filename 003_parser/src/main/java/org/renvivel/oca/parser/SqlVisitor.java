/*
 * Turns the condition part of a parsed rule tree into SQL where-clause text. The visitor walks the
 * tree and writes into one OcaVisitorState, passed to every visit as data. Rule-level nodes record
 * the action, return limits and recipe on that state. Each select-associate node pushes a new
 * SelectAssociateState onto state.selects, and every expression node beneath it appends its SQL to
 * the whereClause of the last select in that vector, so a select must be visited before any
 * expression under it. Several node kinds throw OcaVisitorException instead of producing output,
 * and each visit that returns gives back the same data object.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.UndefinedValueException;

/**
 * The visit methods for this class build an SQL query. This visitor generates equivalent SQL code for the "where"
 * clause of a rule.
 */
public class SqlVisitor implements OcaParserVisitor {
    /**
     * Used only by the input-file keyword visit, to report keywords that are missing from the
     * exemplar or have undefined values there.
     */
    static Logger logger = Logger.getLogger(SqlVisitor.class);

    /**
     * Generic, start, if-statement and execute nodes are rejected with OcaVisitorException, so a
     * walk must begin at a node this class handles, such as an action rule.
     */
    public Object visit(SimpleNode node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(SimpleNode) not implemented");
    }

    public Object visit(ASTStart node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTStart) not implemented");
    }

    public Object visit(ASTIfStatement node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTIfStatement) not implemented");
    }

    public Object visit(ASTExecute node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTExecute) not implemented");
    }

    /**
     * Stores the rule name as the action, then visits every child in order with the same state.
     * Min/max return and recipe children therefore set their values before any select child that
     * comes after them in the child list.
     */
    public Object visit(ASTActionRule node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;

        state.action = node.name;

        node.childrenAccept(this, data);

        return data;
    }

    /**
     * The value is only stored here. A select-associate visit copies it when the select is
     * created, so a value set after that select was visited does not reach it.
     */
    public Object visit(ASTMinRet node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;

        state.minRet = node.value;

        return data;
    }

    /**
     * Same as the minimum: stored now and copied by the next select-associate visit.
     */
    public Object visit(ASTMaxRet node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;

        state.maxRet = node.value;

        return data;
    }

    /**
     * Records the recipe name without visiting any children.
     */
    public Object visit(ASTRecipe node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;

        state.recipe = node.name;

        return data;
    }

    /**
     * Product nodes add nothing to the query, and their children are not visited.
     */
    public Object visit(ASTProduct node, Object data) throws OcaVisitorException {
        return data;
    }

    public Object visit(ASTMetaKeywordDefinition node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTMetaKeywordDefinition) not implemented");
    }

    public Object visit(ASTMetaKeyword node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTMetaKeyword) not implemented");
    }

    /**
     * Writes the left operand, " or ", then the right operand. Neither side is wrapped in
     * parentheses, whatever its precedence.
     */
    public Object visit(ASTLogicalOr node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        // The current select is always the last element of state.selects. If no select has been
        // pushed yet, elementAt is called with -1 and throws.
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" or ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    /**
     * A child is wrapped in parentheses only when its precedence is strictly lower than that of
     * this and node. For example, if an or node reports a lower precedence, an or on the left is
     * written as "(a = 1 or b = 2) and c = 3".
     */
    public Object visit(ASTLogicalAnd node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        SimpleNode left_node = (SimpleNode) node.jjtGetChild(0);
        SimpleNode right_node = (SimpleNode) node.jjtGetChild(1);

        // Equal precedence is not wrapped on either side, so a chain of ands comes out flat, as "a
        // = 1 and b = 2 and c = 3".
        if (node.precedence() > left_node.precedence()) {
            select.whereClause.append("(");
            left_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            left_node.jjtAccept(this, data);
        }

        select.whereClause.append(" and ");

        if (node.precedence() > right_node.precedence()) {
            select.whereClause.append("(");
            right_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            right_node.jjtAccept(this, data);
        }

        return data;
    }

    /**
     * Comparisons write the left child's SQL, the operator with a space on each side, then the
     * right child's SQL. Children are never wrapped in parentheses.
     */
    public Object visit(ASTEquals node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" = ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    public Object visit(ASTNotEquals node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" != ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    public Object visit(ASTLessThan node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" < ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    public Object visit(ASTGreaterThan node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" > ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    public Object visit(ASTLessThanOrEqual node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" <= ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    public Object visit(ASTGreaterThanOrEqual node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" >= ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    /**
     * The pattern comes from the right child. If that child is a string constant, it is quoted and
     * escaped by the string-constant visit.
     */
    public Object visit(ASTLike node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" like ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    /**
     * Addition wraps neither child, whatever its precedence. Because addition is associative, "a +
     * b - c" and "a + (b - c)" give the same value.
     */
    public Object visit(ASTAddition node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" + ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    /**
     * The left child is never wrapped. Subtraction groups to the left, so a subtraction on the
     * left is correctly written as "a - b - c".
     */
    public Object visit(ASTSubtraction node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        SimpleNode right_node = (SimpleNode) node.jjtGetChild(1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" - ");

        // A right child of equal or looser precedence is wrapped: "a - (b + c)" keeps its
        // parentheses.
        if (node.precedence() >= right_node.precedence()) {
            select.whereClause.append("(");
            right_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            right_node.jjtAccept(this, data);
        }

        return data;
    }

    public Object visit(ASTMultiplication node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        SimpleNode left_node = (SimpleNode) node.jjtGetChild(0);
        SimpleNode right_node = (SimpleNode) node.jjtGetChild(1);

        // As for "and", a looser child is wrapped. For example, a subtraction on the left gives
        // "(a - b) * c". A right child of equal precedence is wrapped too: "a * (b % c)".
        if (node.precedence() > left_node.precedence()) {
            select.whereClause.append("(");
            left_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            left_node.jjtAccept(this, data);
        }

        select.whereClause.append(" * ");

        if (node.precedence() >= right_node.precedence()) {
            select.whereClause.append("(");
            right_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            right_node.jjtAccept(this, data);
        }

        return data;
    }

    public Object visit(ASTDivision node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        SimpleNode left_node = (SimpleNode) node.jjtGetChild(0);
        SimpleNode right_node = (SimpleNode) node.jjtGetChild(1);

        // A looser child is wrapped, and so is a right child of equal precedence such as "b * c":
        // "a / (b * c)".
        if (node.precedence() > left_node.precedence()) {
            select.whereClause.append("(");
            left_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            left_node.jjtAccept(this, data);
        }

        select.whereClause.append(" / ");

        if (node.precedence() >= right_node.precedence()) {
            select.whereClause.append("(");
            right_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            right_node.jjtAccept(this, data);
        }

        return data;
    }

    /**
     * Uses the same rules as division. The left child is wrapped only when its precedence is
     * lower, and the right child is also wrapped when its precedence is equal, so "a % (b * c)"
     * keeps its grouping when both operators share a precedence.
     */
    public Object visit(ASTRemainder node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        SimpleNode left_node = (SimpleNode) node.jjtGetChild(0);
        SimpleNode right_node = (SimpleNode) node.jjtGetChild(1);

        if (node.precedence() > left_node.precedence()) {
            select.whereClause.append("(");
            left_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            left_node.jjtAccept(this, data);
        }

        select.whereClause.append(" % ");

        if (node.precedence() >= right_node.precedence()) {
            select.whereClause.append("(");
            right_node.jjtAccept(this, data);
            select.whereClause.append(")");
        } else {
            right_node.jjtAccept(this, data);
        }

        return data;
    }

    /**
     * The keyword name is turned into a column name by formatKeyForDB. The input-file keyword
     * visit uses the same conversion to look up a column's null value, so both paths agree on
     * column names.
     */
    public Object visit(ASTKeyword node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        select.whereClause.append(SqlVisitorHelper.formatKeyForDB(node.name));

        return data;
    }

    /**
     * The numeric value is appended through its toString, without quotes.
     */
    public Object visit(ASTIntConst node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        select.whereClause.append(node.value.toString());

        return data;
    }

    /**
     * Written the same way as integers, using whatever text toString produces.
     */
    public Object visit(ASTFloatConst node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        select.whereClause.append(node.value.toString());

        return data;
    }

    /**
     * The string is wrapped in single quotes after any embedded quotes are doubled. For example,
     * the value it's is written as 'it''s'.
     */
    public Object visit(ASTStringConst node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        select.whereClause.append("'" + quoteSqlString(node.value.toString()) + "'");

        return data;
    }

    /**
     * Doubling a quote is how SQL writes a single quote inside a literal. No other character is
     * changed.
     */
    private static String quoteSqlString(String value) {
        return value.replace("'", "''");
    }

    /**
     * Execute-style selects are rejected; only associate selects open a clause.
     */
    public Object visit(ASTSelectExecuteStatement node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTSelectExecuteStatement) not implemented");
    }

    /**
     * Pushes a fresh select before visiting the children, so every expression node beneath it
     * appends to this select's clause. A later select pushes its own entry, and from then on
     * appends go to the newest one.
     */
    public Object visit(ASTSelectAssociateStatement node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;

        state.selects.add(new SelectAssociateState());

        // Fetches the entry that was just added, the same way the expression visits locate the
        // current select.
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        // The return limits are copied from the rule-level state as they stand now. A min/max node
        // visited later does not change this select.
        select.minRet = state.minRet;
        select.maxRet = state.maxRet;
        select.alias = node.alias;
        select.dataSource = node.dataSource;

        node.childrenAccept(this, data);

        return data;
    }

    /**
     * Product keyword definitions and product keywords are rejected with OcaVisitorException.
     */
    public Object visit(ASTProductKeywordDefinition node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTProductKeywordDefinition) not implemented");
    }

    public Object visit(ASTProductKeyword node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTProductKeyword) not implemented");
    }

    /**
     * Instead of a column name, this writes the keyword's value taken from the exemplar, the
     * reference input. The result is a literal to compare against.
     */
    public Object visit(ASTInputFileKeyword node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        Object val;

        // An exemplar is required. Without one, the visit throws rather than writing anything.
        if (state.getExemplar() == null) {
            throw new OcaVisitorException("Null exemplar");
        }

        // The column name is computed up front but is used only when the keyword has no usable
        // value, to choose a null value that fits the column type.
        String next_column = SqlVisitorHelper.formatKeyForDB(node.name);

        try {
            // The value is appended as returned, so any quoting or formatting is left to
            // getKeywordValueForSQL.
            val = state.getExemplar().getKeywordValueForSQL(node.name);
        } catch (KeywordNotFoundException e) {
            logger.warn("SqlVisitor::visit(ASTInputFileKeyword) - keyword " + node.name + " not found in exemplar");

            // if the keyword was not found in the exemplar, we print a null value according
            // to the db column type, so the keyword still appears in the query.
            val = state.getNullValueForColumn(next_column, select.dataSource);
        } catch (UndefinedValueException e) {
            logger.debug("SqlVisitor::visit(ASTInputFileKeyword) - keyword " + node.name +
                    " has undefined value in exemplar");

            // An undefined value gets the same typed null as a missing keyword, but it is logged
            // at debug level instead of warn.
            val = state.getNullValueForColumn(next_column, select.dataSource);
        }

        // Whichever path set val, its text is appended to the current select's clause.
        select.whereClause.append(val.toString());

        return data;
    }

    /**
     * Written exactly like equals, with a plain " = " between the operands.
     */
    public Object visit(ASTPossiblyEquals node, Object data) throws OcaVisitorException {
        OcaVisitorState state = (OcaVisitorState) data;
        SelectAssociateState select = (SelectAssociateState) state.selects.elementAt(state.selects.size() - 1);

        node.jjtGetChild(0).jjtAccept(this, data);

        select.whereClause.append(" = ");

        node.jjtGetChild(1).jjtAccept(this, data);

        return data;
    }

    /**
     * Is-tests, type constants and boolean constants throw OcaVisitorException, so a condition
     * that contains any of them cannot be translated by this visitor.
     */
    public Object visit(ASTIs node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTIs) not implemented");
    }

    public Object visit(ASTTypeConst node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTTypeConst) not implemented");
    }

    public Object visit(ASTBooleanConst node, Object data) throws OcaVisitorException {
        throw new OcaVisitorException("SqlVisitor::visit(ASTBooleanConst) not implemented");
    }
}
