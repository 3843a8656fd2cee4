package org.renvivel.cpl;

import java.util.Objects;

/**
 * A recipe: its name, version and parameters with their default values.
 * Recipes are read by name through {@link org.renvivel.cpl.jni.LibraryLoader}.
 */
public class Recipe {

    private final String name_;
    private final String version_;
    private final Parameter[] params_;

    /**
     * Constructs a recipe.
     *
     * @param  name     recipe name
     * @param  version  version
     * @param  params   parameters with their default values
     */
    public Recipe( String name, String version, Parameter[] params ) {
        name_ = name;
        version_ = version;
        params_ = params;
    }

    public String getName() {
        return name_;
    }

    public String getVersion() {
        return version_;
    }

    /**
     * Returns copies of the parameters, holding the default values.
     *
     * @return  new parameter objects
     */
    public Parameter[] getParameters() {
        Parameter[] params = new Parameter[ params_.length ];
        for (int i = 0; i < params.length; i++) {
            params[ i ] = new Parameter( params_[ i ] );
        }
        return params;
    }

    /**
     * Recipes are equal when name, version and the names and default
     * values of their parameters are.
     */
    public boolean equals( Object o ) {
        if (! (o instanceof Recipe)) {
            return false;
        }
        Recipe other = (Recipe) o;
        if (! Objects.equals( name_, other.name_ )
            || ! Objects.equals( version_, other.version_ )
            || params_.length != other.params_.length) {
            return false;
        }
        for (int i = 0; i < params_.length; i++) {
            if (! params_[ i ].getName().equals( other.params_[ i ].getName() )
                || ! params_[ i ].getValue()
                         .equals( other.params_[ i ].getValue() )) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return Objects.hash( name_, version_ );
    }
}
