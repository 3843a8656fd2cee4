/*
 * Loads recipes by name through LibraryLoader and checks their parameters, then checks which
 * values Parameter.setValue accepts. The loading test needs an esorex on the PATH that knows
 * img_sum and uves_cal_mbias; without one, loadRecipe throws CPLException. The second test needs
 * no esorex, since it builds parameters directly.
 */
package org.renvivel.cpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.renvivel.cpl.jni.LibraryLoader;

class RecipeTest {

    @Test
    void recipeLoadedByNameWithParameters() throws Exception {
        Recipe recipe = new LibraryLoader().loadRecipe( "img_sum" );
        assertEquals( "img_sum", recipe.getName() );
        Parameter[] params = recipe.getParameters();
        // Parameters come in the order esorex lists them, so scale sits at index zero and delay at
        // index one.
        assertEquals( 2, params.length );
        assertEquals( "img_sum.scale", params[ 0 ].getName() );
        assertEquals( "1.0", params[ 0 ].getValue() );
        assertEquals( "img_sum.delay", params[ 1 ].getName() );
        // Loaded twice, the recipe is the same; another recipe is not.
        assertEquals( recipe, new LibraryLoader().loadRecipe( "img_sum" ) );
        assertNotEquals( recipe,
                         new LibraryLoader().loadRecipe( "uves_cal_mbias" ) );
        // An unknown name is refused because it is not among the recipes esorex lists.
        assertThrows( CPLException.class,
                      () -> new LibraryLoader().loadRecipe( "no_such_recipe" ) );
    }

    @Test
    void parameterValueRefusedByType() throws Exception {
        // The test expects the kind of value to follow from the default: "1.0" takes any number
        // such as "3" but not "many".
        Parameter number = new Parameter( "r.scale", "scale", "", "1.0" );
        number.setValue( "3" );
        assertEquals( "3", number.getValue() );
        assertThrows( ParameterValueException.class,
                      () -> number.setValue( "many" ) );
        // A default of "2" takes only whole numbers, so "2.5" is refused.
        Parameter integer = new Parameter( "r.n", "n", "", "2" );
        assertThrows( ParameterValueException.class,
                      () -> integer.setValue( "2.5" ) );
        // A default of "TRUE" takes "false" in lower case but refuses "1".
        Parameter flag = new Parameter( "r.f", "f", "", "TRUE" );
        flag.setValue( "false" );
        assertThrows( ParameterValueException.class,
                      () -> flag.setValue( "1" ) );
        // A default that is plain text accepts anything, even digits.
        Parameter text = new Parameter( "r.m", "m", "", "median" );
        text.setValue( "42" );
        assertEquals( "42", text.getValue() );
    }
}
