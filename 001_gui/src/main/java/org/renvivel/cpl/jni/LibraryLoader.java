package org.renvivel.cpl.jni;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Recipe;
import org.renvivel.domain.RecipeParameter;
import org.renvivel.util.ClearMode;
import org.renvivel.util.EsorexInvoker;
import org.renvivel.util.ReflexException;

/**
 * Resolves the names of binaries, such as esorex, to the commands that run
 * them, and loads recipes by name from the installed esorex.
 */
public class LibraryLoader {

    static final Logger logger = Logger.getLogger( LibraryLoader.class );
    private static final String classLogName = "LibraryLoader";

    /**
     * Returns the command that runs a binary: its path in the first
     * directory of the PATH that holds an executable of that name.
     *
     * @param  name  binary name
     * @return  the path, or null if no directory of the PATH holds it
     */
    public String resolve( String name ) {
        String path = System.getenv( "PATH" );
        if (path != null) {
            String[] dirs = path.split( File.pathSeparator );
            for (int i = 0; i < dirs.length; i++) {
                File file = new File( dirs[ i ], name );
                if (file.isFile() && file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Loads a recipe, with its parameters and their default values, from
     * the esorex on the PATH. esorex reports no recipe versions, so the
     * version is null.
     *
     * @param  name  recipe name
     * @return  the recipe
     * @throws CPLException  if esorex is missing, does not know the recipe
     *                       or fails
     */
    public Recipe loadRecipe( String name ) throws CPLException {
        logger.debug( classLogName + "::loadRecipe(" + name + ")" );
        if (resolve( "esorex" ) == null) {
            throw new CPLException( "esorex not found on the PATH" );
        }
        String tmp = System.getProperty( "java.io.tmpdir" );
        EsorexInvoker invoker =
            new EsorexInvoker( tmp, tmp, tmp, ClearMode.NEVER,
                               ClearMode.NEVER, ClearMode.NEVER );
        try {
            if (! invoker.listRecipes().containsKey( name )) {
                throw new CPLException( "No such recipe: " + name );
            }
            List<RecipeParameter> recParams = invoker.listParameters( name );
            Parameter[] params = new Parameter[ recParams.size() ];
            int i = 0;
            for (Iterator<RecipeParameter> it = recParams.iterator(); it.hasNext();) {
                RecipeParameter p = it.next();
                params[ i++ ] = new Parameter( p.fullName, p.displayName,
                                               p.description, p.value );
            }
            return new Recipe( name, null, params );
        }
        catch (ReflexException e) {
            throw new CPLException( "Cannot load recipe " + name + ": "
                                    + e.getMessage(), e );
        }
    }
}
