package org.renvivel.cpl;

/**
 * How the products of a recipe run are named: after a prefix given to
 * esorex's product-naming option. A request without a naming scheme keeps
 * the names the recipe gives its products.
 */
public class NamingScheme {

    private final String prefix_;

    /**
     * Constructs a naming scheme.
     *
     * @param  prefix  the prefix of the product file names
     */
    public NamingScheme( String prefix ) {
        prefix_ = prefix;
    }

    public String getPrefix() {
        return prefix_;
    }

    /**
     * Returns the esorex options that name the products this way.
     *
     * @return  the options
     */
    public String[] getEsorexOptions() {
        return new String[] { "--output-prefix=" + prefix_ };
    }
}
