package org.renvivel.cpl;

/**
 * A recipe parameter with its current value.
 * Its type (boolean, integer, number or string) is that of the recipe's
 * default value, and a value of another type is refused.
 */
public class Parameter {

    private final String name_;
    private final String displayName_;
    private final String description_;
    private final Class<?> type_;
    private String value_;

    /**
     * Constructs a parameter.
     *
     * @param  name         full name, as in a recipe configuration file
     * @param  displayName  short name
     * @param  description  description text
     * @param  value        the recipe's default value, which sets the type
     */
    public Parameter( String name, String displayName, String description,
                      String value ) {
        name_ = name;
        displayName_ = displayName;
        description_ = description;
        type_ = typeOf( value );
        value_ = value;
    }

    /**
     * Constructs a copy of a parameter.
     *
     * @param  param  the parameter to copy
     */
    public Parameter( Parameter param ) {
        name_ = param.name_;
        displayName_ = param.displayName_;
        description_ = param.description_;
        type_ = param.type_;
        value_ = param.value_;
    }

    public String getName() {
        return name_;
    }

    public String getDisplayName() {
        return displayName_;
    }

    public String getDescription() {
        return description_;
    }

    public String getValue() {
        return value_;
    }

    /**
     * Sets the value.
     *
     * @param  value  the new value
     * @throws ParameterValueException  if the parameter's type refuses it
     */
    public void setValue( String value ) throws ParameterValueException {
        Class<?> type = typeOf( value );
        // A number parameter also takes an integer; a string takes anything.
        if (type_ != String.class && type != type_
            && ! (type_ == Double.class && type == Long.class)) {
            throw new ParameterValueException( "Parameter " + name_
                    + " needs a " + type_.getSimpleName() + " value, not \""
                    + value + "\"" );
        }
        value_ = value;
    }

    /**
     * Returns the type a value has in a recipe configuration.
     */
    private static Class<?> typeOf( String value ) {
        if ("true".equalsIgnoreCase( value )
            || "false".equalsIgnoreCase( value )) {
            return Boolean.class;
        }
        try {
            Long.parseLong( value );
            return Long.class;
        }
        catch (NumberFormatException e) {
        }
        try {
            Double.parseDouble( value );
            return Double.class;
        }
        catch (NumberFormatException e) {
            return String.class;
        }
    }
}
