/*
 * Declares what a recipe runner offers: running a recipe on input files with parameters and
 * purposes to put on the products, listing recipes and their parameters, interrupting a run, and
 * reading the logs, directory, inputs and outputs of the last run. Failures in running, listing
 * and reading the last run surface as the checked ReflexException.
 */
package org.renvivel.util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.domain.FitsFile;
import org.renvivel.domain.RecipeParameter;

/**
 * Runs recipes and lists what they offer.
 */
public interface CPLInvoker {

    /**
     * In EsorexInvokerTest, the lazy form returns an earlier run's products when recipe,
     * parameters and inputs match, with only the new purposes set.
     */
    List<FitsFile> executeRecipeLazy(String recipe,
                                     List<RecipeParameter> parameters,
                                     String extraParams,
                                     List<FitsFile> files,
                                     Set<String> newPurposes) throws ReflexException;

    List<FitsFile> executeRecipe(String recipe,
                                 List<RecipeParameter> parameters,
                                 String extraParams,
                                 List<FitsFile> files,
                                 Set<String> newPurposes) throws ReflexException;

    List<RecipeParameter> listParameters(String recipe) throws ReflexException;

    Map<String, String> listRecipes() throws ReflexException;

    void interruptRecipe();

    String getExecutionLogs();

    String getExecutionWarnings();

    String getExecutionErrors();

    File getLastExecutionDir() throws ReflexException;

    List<FitsFile> getLastInputs() throws ReflexException;

    List<FitsFile> getLastOutputs() throws ReflexException;
}
