package org.renvivel.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.DataOrganizer;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.RecipeParameter;
import org.renvivel.util.misc.SystemCommand;

/**
 * Class for invoking ESO Common Pipeline Library (CPL) recipes using their
 * command-line interfaces (esorex program). This <b>requires the esorex
 * executable to be available.</b>
 * 
 */
public class EsorexInvoker implements CPLInvoker {

    /**
     * Log output goes to the DataOrganizer category, not one named after this class.
     */
    static final Logger logger = Logger.getLogger(DataOrganizer.class);

    private static final String ESOREX_EXECUTABLE = "esorex";
    private static final String ESOREX_INPUTFILE = "data.sof";
    private static final String ESOREX_LOGFILE = "esorex.log";
    private static final String INPUT_SOF = "input_sof.json";
    private static final String OUTPUT_SOF = "output_sof.json";
    private static final String RECIPE_PARAMETERS = "parameters.json";
    private static final String sep = System.getProperty("file.separator");

    /**
     * One command object serves every call, so interruptRecipe stops whichever call is executing;
     * a successful executeRecipe resets the working directory it set, which ClearMode.AFTER may delete.
     */
    private final SystemCommand d_command = new SystemCommand();
    private String d_scratchDir;
    private String d_productDir;
    private String d_logDir;
    private ClearMode d_clearLogs;
    private ClearMode d_clearProducts;
    private ClearMode d_clearScratch;

    private String d_executionLogs = "";
    private String d_executionWarnings = "";
    private String d_executionErrors = "";

    /**
     * Constructor for the class.
     * 
     * @param productDir Directory where the products will be stored.
     * @param scratchDir Directory used for the temporary files required by the
     *            CPL executables.
     * 
     */
    public EsorexInvoker(String productDir,
                         String scratchDir,
                         String logDir,
                         ClearMode clearProducts,
                         ClearMode clearScratch,
                         ClearMode clearLogs) {
        this.d_scratchDir = scratchDir;
        this.d_productDir = productDir;
        this.d_logDir = logDir;
        this.d_clearLogs = clearLogs;
        this.d_clearScratch = clearScratch;
        this.d_clearProducts = clearProducts;
    }

    /**
     * Run a CPL recipe, reusing the results of a previous run if the
     * parameters and the input file list match and the previous products
     * still exist.
     * 
     * @param recipe Name of the recipe to run.
     * @param parameters Parameters to be passed to esorex.
     * @param extraParams Extra parameters to be passed to the system
     *            invocation.
     * @param files Input files.
     * @param newPurposes Purposes to assign to the resulting products.
     * @throws ReflexException
     */
    @Override
    public List<FitsFile> executeRecipeLazy(String recipe,
                                            List<RecipeParameter> parameters,
                                            String extraParams,
                                            List<FitsFile> files,
                                            Set<String> newPurposes) throws ReflexException {

        List<FitsFile> old_products = null;
        try {
            if (d_clearLogs.equals(ClearMode.BEFORE)) {
                FileUtils.cleanDirectory(new File(d_logDir));
            }
            if (d_clearScratch.equals(ClearMode.BEFORE)) {
                // With scratch cleared BEFORE, the listing below finds no earlier runs, so every
                // call runs the recipe.
                FileUtils.cleanDirectory(new File(d_scratchDir));
            }
            if (d_clearProducts.equals(ClearMode.BEFORE)) {
                FileUtils.cleanDirectory(new File(d_productDir));
            }
        } catch (IOException e) {
            // Only the message is kept; the original exception and its stack trace are dropped.
            throw new ReflexException(e.getMessage());
        }

        // CHECK PREVIOUS EXECUTIONS
        File baseDir = new File(d_scratchDir);
        List<File> dirs = null;
        try {
            // listFiles returns null when the scratch directory is missing or not a directory;
            // Arrays.asList then throws the NullPointerException caught below, and the recipe
            // simply runs.
            dirs = Arrays.asList(baseDir.listFiles());
            Collections.sort(dirs);
            // Files sort by pathname, so after reversing, the candidate whose name sorts last is
            // examined first and the first full match wins.
            Collections.reverse(dirs);
        } catch (NullPointerException e) {
            logger.debug("No previous executions found");
            return executeRecipe(recipe, parameters, extraParams, files, newPurposes);
        }

        File foundPreviousExecution = null;
        for (File previousDir : dirs) {
            // "latest" is the name given to the link created after each run or reuse, not a
            // separate execution, so it is never a candidate.
            if (previousDir.getName().equals("latest")) {
                continue;
            }
            try {
                logger.debug("Analyzing " + previousDir.getAbsolutePath());
                String json = FileUtils.readFileToString(new File(previousDir.getAbsolutePath() + sep
                        + RECIPE_PARAMETERS));
                List<RecipeParameter> old_parameters = (List<RecipeParameter>) JSONTools.fromJSON(json);
                Collections.sort(old_parameters);
                // This sorts the caller's list in place, and the sorted list is what executeRecipe
                // later receives and writes to parameters.json.
                Collections.sort(parameters);
                if (old_parameters.size() != parameters.size()) {
                    logger.debug("parameters are different");
                    continue;
                }
                boolean parametersMatch = true;
                for (int i = 0; i < parameters.size(); i++) {
                    RecipeParameter p1 = parameters.get(i);
                    RecipeParameter p2 = old_parameters.get(i);
                    if (!p1.recipe.equals(p2.recipe)) {
                        parametersMatch = false;
                        break;
                    }
                    if (!p1.fullName.equals(p2.fullName)) {
                        parametersMatch = false;
                        break;
                    }
                    if (!p1.displayName.equals(p2.displayName)) {
                        parametersMatch = false;
                        break;
                    }
                    // Description is not compared, so only recipe, full name, display name and
                    // value decide a match; a null in any of these throws and the candidate is
                    // skipped.
                    if (!p1.value.equals(p2.value)) {
                        parametersMatch = false;
                        break;
                    }
                }
                if (!parametersMatch) {
                    logger.debug("parameters are different");
                    continue;
                } else {
                    logger.debug("parameters match");
                }
                json = FileUtils.readFileToString(new File(previousDir.getAbsolutePath() + sep + INPUT_SOF));
                List<FitsFile> old_files = (List<FitsFile>) JSONTools.fromJSON(json);
                // Both lists must be in FitsFileComparator order because compareListOfFiles
                // compares position by position.
                Collections.sort(files, new FitsFileComparator());
                Collections.sort(old_files, new FitsFileComparator());
                if (!compareListOfFiles(files, old_files)) {
                    logger.debug("files are different");
                    continue;
                } else {
                    logger.debug("files match");
                }
                logger.debug("found matching products");
                json = FileUtils.readFileToString(new File(previousDir.getAbsolutePath() + sep + OUTPUT_SOF));
                // output_sof.json is written only after a successful run, so a failed or
                // interrupted run has none; the read throws and that directory is skipped.
                old_products = (List<FitsFile>) JSONTools.fromJSON(json);
                // make sure that the products still exist
                if (checkFilesExistance(old_products)) {
                    // set purposes
                    for (FitsFile f : old_products) {
                        // Purposes play no part in the match, so reused products are given the
                        // purposes requested now.
                        f.setPurposes(newPurposes);
                    }
                    foundPreviousExecution = previousDir;
                    break;
                } else {
                    logger.debug("some products don't exist");
                    // Reset so old_products is non-null only when a candidate passed every check;
                    // the decision below depends on this.
                    old_products = null;
                    continue;
                }

            } catch (Exception e) {
                // Any failure while examining a candidate, such as missing or unreadable JSON,
                // skips it and moves on to the next.
                e.printStackTrace();
                logger.debug(e.getMessage());
            }
        }

        try {
            if (d_clearLogs.equals(ClearMode.AFTER)) {
                FileUtils.cleanDirectory(new File(d_logDir));
            }
            if (d_clearScratch.equals(ClearMode.AFTER)) {
                FileUtils.cleanDirectory(new File(d_scratchDir));
            }
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }

        // execute recipe if no match was found
        if (old_products == null) {
            logger.info("Execute recipe");
            // executeRecipe applies the BEFORE and AFTER clearing modes again on its own.
            return executeRecipe(recipe, parameters, extraParams, files, newPurposes);
        } else {
            logger.info("Lazy mode triggered: reusing previous execution from "
                    + foundPreviousExecution.getAbsolutePath());
            Util.createLinkToDir(foundPreviousExecution, "latest");
            return old_products;
        }
    }

    /**
     * Run a CPL recipe creating a temporary directory to store the input sof
     * file, we run the recipe inside this directory writing all outputs.
     * 
     * @param recipe Name of the recipe to run.
     * @param parameters Parameters to be passed to esorex.
     * @param extraParams Extra parameters to be passed to the system
     *            invocation.
     * @param files Input files.
     * @param newPurposes Purposes to assign to the resulting products.
     * @throws ReflexException
     */
    @Override
    public List<FitsFile> executeRecipe(String recipe,
                                        List<RecipeParameter> parameters,
                                        String extraParams,
                                        List<FitsFile> files,
                                        Set<String> newPurposes) throws ReflexException {

        try {
            if (d_clearLogs.equals(ClearMode.BEFORE)) {
                FileUtils.cleanDirectory(new File(d_logDir));
            }
            if (d_clearScratch.equals(ClearMode.BEFORE)) {
                FileUtils.cleanDirectory(new File(d_scratchDir));
            }
            if (d_clearProducts.equals(ClearMode.BEFORE)) {
                FileUtils.cleanDirectory(new File(d_productDir));
            }
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }

        List<FitsFile> products = new ArrayList<FitsFile>();

        // One timestamp names the scratch, log and product subdirectories of this run, so the
        // three can be paired by name.
        Date now = new Date();
        String nowString = Util.formatDate(now);
        String execDirname = d_scratchDir + sep + nowString;
        Util.createDir(execDirname);
        String logDirname = d_logDir + sep + nowString;
        Util.createDir(logDirname);
        String prodDirname = d_productDir + sep + nowString;
        Util.createDir(prodDirname);

        // Create sof file
        String sofFile = createSofFile(execDirname, files);

        try {
            // These two JSON files are what executeRecipeLazy reads to recognise this run later.
            FileUtils.writeStringToFile(new File(execDirname + sep + INPUT_SOF), JSONTools.listToString(files, 2));
            FileUtils.writeStringToFile(new File(execDirname + sep + RECIPE_PARAMETERS),
                                        JSONTools.listToString(parameters, 2));
        } catch (Exception e1) {
            throw new ReflexException(e1.getMessage());
        }

        String recipeConfigFile = createRecipeConfigFile(execDirname, recipe, parameters);

        String command = ESOREX_EXECUTABLE;
        if (extraParams != null) {
            command += " " + extraParams + " ";
        }
        // esorex options come before the recipe name and the sof file comes last.
        command += " --output-dir=" + prodDirname + " --log-dir=" + logDirname + " --recipe-config="
                + recipeConfigFile + " " + recipe + " " + sofFile;

        d_command.setWorkingDirectory(new File(execDirname));
        d_command.setCommandLine(command);
        try {
            logger.debug("going to execute: " + command);
            int retCode = d_command.execute();
            if (retCode != 0) {
                String msg = "Command [" + command + "] returned exit code " + retCode + "\nStandard error:\n"
                        + d_command.getStandardErrorString();
                try {
                    // Parsed even on failure so the log, warning and error getters describe the
                    // failed run; the product list is discarded.
                    parseOutput(logDirname);
                } catch (ReflexException e) {
                    // we failed to parse the output: swallow the exception and add text..
                    msg += "\n" + e.getMessage();
                }

                throw new ReflexException(msg);
            }

            // If command was successfully run, parse the detailed output
            products = parseOutput(logDirname);
        } catch (IllegalStateException e) {
            throw new ReflexException(e.getMessage());
        } catch (InterruptedException e) {
            throw new ReflexException(e.getMessage());
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        } catch (TimeoutException e) {
            throw new ReflexException(e.getMessage());
        }

        // set products' purposes
        for (FitsFile f : products) {
            f.setPurposes(newPurposes);
        }
        try {
            // Written only after success; its presence marks a run that can be reused.
            FileUtils.writeStringToFile(new File(execDirname + sep + OUTPUT_SOF), JSONTools.listToString(products, 2));
        } catch (Exception e1) {
            throw new ReflexException(e1.getMessage());
        }
        // clean logs and scratch if required
        try {
            if (d_clearLogs.equals(ClearMode.AFTER)) {
                FileUtils.cleanDirectory(new File(d_logDir));
            }
            if (d_clearScratch.equals(ClearMode.AFTER)) {
                FileUtils.cleanDirectory(new File(d_scratchDir));
            }
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }
        // The working directory is execDirname, set before execution.
        Util.createLinkToDir(d_command.getWorkingDirectory(), "latest");
        d_command.setWorkingDirectory(null);
        return products;
    }

    public String createRecipeConfigFile(String baseDir,
                                         String recipe,
                                         List<RecipeParameter> parameters) throws ReflexException {
        String filename = baseDir + sep + recipe + ".rc";
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            for (RecipeParameter par : parameters) {
                // Empty values are left out so esorex falls back to the recipe's own default;
                // lines use the same "name=value" form that listParameters parses.
                if (!par.value.equals("")) {
                    out.write(par.fullName + "=" + par.value + "\n");
                }
            }
            out.close();
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }
        return filename;
    }

    private List<FitsFile> parseOutput(String dirname) throws ReflexException {
        List<FitsFile> products = new ArrayList<FitsFile>();
        // Reset first so the getters never mix output from two runs.
        d_executionLogs = "";
        d_executionWarnings = "";
        d_executionErrors = "";
        // Parse text output
        try {
            d_executionLogs = FileUtils.readFileToString(new File(dirname + sep + ESOREX_LOGFILE));
            for (String line : d_executionLogs.split("\n")) {
                if (line.contains("WARN")) {
                    // Every WARN line is also counted as an error.
                    d_executionWarnings += line + "\n";
                    d_executionErrors += line + "\n";// this is not quite correct, some warnings aren't really errors..
                } else if (line.contains("ERROR")) {
                    d_executionErrors += line + "\n";
                }
                // Search for line: "  Created product <filename>:"
                Pattern p = Pattern.compile(".*Created product (.*)");
                Matcher m = p.matcher(line);
                if (m.matches()) {
                    products.add(Util.fromFilename(m.group(1)));
                }
            }
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }

        return products;
    }

    /**
     * Creates the sof file listing the input files and their categories.
     * 
     * @param baseDir
     * @param files
     * @return the path of the sof file
     */
    private String createSofFile(String baseDir, List<FitsFile> files) throws ReflexException {
        String filename = baseDir + sep + ESOREX_INPUTFILE;
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            Collections.sort(files, new FitsFileComparator());
            for (FitsFile f : files) {
                // One line per file: "<name> <category>". The caller's list is sorted in place.
                out.write(f.getName() + " " + f.getCategory() + "\n");
            }
            out.close();
        } catch (IOException e) {
            throw new ReflexException(e.getMessage());
        }
        return filename;
    }

    /**
     * List the parameters accepted by a recipe.
     * 
     * @param recipe
     * @return The parameters read from the configuration created by esorex.
     * @throws ReflexException
     */
    @Override
    public List<RecipeParameter> listParameters(String recipe) throws ReflexException {
        List<RecipeParameter> retValue = new ArrayList<RecipeParameter>();

        try {
            // write parameters to temporary file and get a handle
            File recipeConfigFile = File.createTempFile("Reflex", "Config");
            recipeConfigFile.createNewFile();
            d_command.setCommandLine("esorex --create-config=" + recipeConfigFile.getAbsolutePath() + " " + recipe);
            Pattern shortValuePattern = Pattern.compile("# --.*");
            // The reluctant group splits at the first '=', so "a.b=x=y" yields name "a.b" and
            // value "x=y".
            Pattern longValuePattern = Pattern.compile("(.*?)=(.*)");
            if (d_command.execute() == 0) {
                // parse the file and keep those lines which match the patterns of interest
                List<String> lines = FileUtils.readLines(recipeConfigFile);
                int idx = 0;
                Matcher m;
                // Stops one short of the end because an empty line is followed by reading the next
                // line.
                while (idx < lines.size() - 1) {
                    // a parameter block follows an empty line and consists of:
                    // a "# --name" line with the display name
                    // one or more "#" lines with the description
                    // a "name=value" line with the parameter
                    if (lines.get(idx).length() == 0) {
                        idx++;
                        m = shortValuePattern.matcher(lines.get(idx));
                        if (!m.matches()) {
                            // idx is not advanced again here, so the non-matching line is itself
                            // tested as the start of a block.
                            continue;
                        }
                        // short name is found: keep it as display name
                        String displayName = lines.get(idx).substring(4);
                        idx++;
                        StringBuffer description = new StringBuffer();
                        // Running past the last line throws, which surfaces as a ReflexException.
                        while (lines.get(idx).startsWith("#")) {
                            // Drops the leading "# " of each description line; the lines are
                            // joined with a space.
                            if (description.length() > 0) {
                                description.append(' ');
                            }
                            description.append(lines.get(idx).substring(2));
                            idx++;
                        }
                        m = longValuePattern.matcher(lines.get(idx));
                        if (m.matches()) {
                            // now we can add the parameter
                            String fullName = m.group(1);
                            String val = m.group(2);
                            RecipeParameter p = new RecipeParameter();
                            p.fullName = fullName;
                            p.displayName = displayName;
                            p.description = description.toString();
                            p.recipe = recipe;
                            p.value = val;
                            retValue.add(p);
                        }
                    }
                    // After a parsed block this steps past the "name=value" line.
                    idx++;
                }
            }
            // cleanup
            boolean deleted = recipeConfigFile.delete();
            if (!deleted) {
                throw new ReflexException("Unable to delete the temporary file " + recipeConfigFile.getAbsolutePath());
            }
            File recipeConfigFileBackup = new File(recipeConfigFile.getAbsolutePath() + ".bak");
            // File.delete also returns false when the file does not exist, so both the config file
            // and its .bak must exist and be removed, or the call fails.
            deleted = recipeConfigFileBackup.delete();
            if (!deleted) {
                throw new ReflexException("Unable to delete the backup file "
                        + recipeConfigFileBackup.getAbsolutePath());
            }
        } catch (Exception e) {
            // Every failure, including those thrown just above, is rewrapped with only its
            // message.
            throw new ReflexException(e.getMessage());
        }

        return retValue;
    }

    /**
     * Get the recipes available in the system.
     * 
     * @return A map of recipe names to descriptions, sorted by name.
     * @throws ReflexException
     */
    @Override
    public Map<String, String> listRecipes() throws ReflexException {
        Map<String, String> retValue = new TreeMap<String, String>();
        d_command.setCommandLine("esorex --recipes");
        try {
            // A non-zero exit yields an empty map rather than an exception.
            if (d_command.execute() == 0) {
                String output = d_command.getStandardOutputString();
                String[] lines = output.split("\n");
                for (String line : lines) {
                    // Matches indented lines such as "  my_recipe   : Some description"; group 1
                    // is the name, group 2 the text after ": ".
                    Pattern p = Pattern.compile("[ ]+([A-Za-z0-9_]+)[ ]*: (.*)");
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        // TreeMap keeps names sorted; a repeated name keeps the last description.
                        retValue.put(m.group(1), m.group(2));
                    }
                }
            }
        } catch (Exception e) {
            throw new ReflexException(e.getMessage());
        }
        return retValue;
    }

    /**
     * Tries to stop a running recipe.
     * 
     */
    @Override
    public void interruptRecipe() {
        // Does nothing when no command is running.
        if (d_command.isExecuting()) {
            d_command.interrupt();
        }
    }

    /**
     * Get the logs from the last execution.
     * 
     */
    @Override
    public String getExecutionLogs() {
        return d_executionLogs;
    }

    /**
     * Get the warnings from the last execution.
     * 
     */
    @Override
    public String getExecutionWarnings() {
        return d_executionWarnings;
    }

    /**
     * Get the errors from the last execution.
     * 
     */
    @Override
    public String getExecutionErrors() {
        return d_executionErrors;
    }

    /**
     * Get the scratch dir from the last execution
     * 
     * @throws ReflexException No previous executions found
     * 
     */
    @Override
    public File getLastExecutionDir() throws ReflexException {
        try {
            List<File> dirs = Arrays.asList(new File(d_scratchDir).listFiles());
            Collections.sort(dirs);
            // Ascending pathname order: the last entry is taken, or the one before it when the
            // last is the "latest" link.
            File res = dirs.get(dirs.size() - 1);
            if (res.getName().equals("latest")) {
                res = dirs.get(dirs.size() - 2);
            }
            return res;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // A missing scratch directory, or one holding no run (at most the "latest" link).
            throw new ReflexException("No previous executions found");
        }
    }

    /**
     * Get the input files used by the last execution.
     * 
     * @return the list of input files and their purpose
     * @throws ReflexException No previous executions found or Some files
     *             specified in input_sof don't exist
     * 
     */
    @Override
    public List<FitsFile> getLastInputs() throws ReflexException {
        File lastExecDir = getLastExecutionDir();
        if (lastExecDir != null) {
            String lastInput = lastExecDir.getAbsolutePath() + sep + INPUT_SOF;
            logger.debug("input file from last execution: " + lastInput);
            try {
                String json = FileUtils.readFileToString(new File(lastInput));
                List<FitsFile> files = (List<FitsFile>) JSONTools.fromJSON(json);
                if (checkFilesExistance(files)) {
                    return files;
                } else {
                    throw new ReflexException("Some files specified in " + lastInput + " don't exist");
                }
            } catch (Exception e) {
                throw new ReflexException(e.getMessage());
            }
        }
        throw new ReflexException("no previous executions found");
    }

    /**
     * Get the output files from the last execution.
     * 
     * @return the list of output files
     * @throws ReflexException No previous executions found or some files
     *             specified in output_sof don't exist
     * 
     */
    @Override
    public List<FitsFile> getLastOutputs() throws ReflexException {
        File lastExecDir = getLastExecutionDir();
        if (lastExecDir != null) {
            String lastOutput = lastExecDir.getAbsolutePath() + sep + OUTPUT_SOF;
            logger.debug("output file from last execution: " + lastOutput);
            try {
                String json = FileUtils.readFileToString(new File(lastOutput));
                List<FitsFile> files = (List<FitsFile>) JSONTools.fromJSON(json);
                if (checkFilesExistance(files)) {
                    return files;
                } else {
                    throw new ReflexException("Some files specified in " + lastOutput + " don't exist");
                }
            } catch (Exception e) {
                throw new ReflexException(e.getMessage());
            }
        }
        throw new ReflexException("no previous executions found");
    }

    /**
     * Check from the file existance.
     * 
     * @param sof the sof
     * @return returns false if at least one file doesn't exist, otherwise true
     * 
     */
    private boolean checkFilesExistance(List<FitsFile> sof) {
        boolean sofOk = true;
        for (FitsFile f : sof) {
            // &= keeps checking every file after a miss; an empty list returns true. Names are
            // resolved as paths, relative ones against the process working directory.
            sofOk &= new File(f.getName()).exists();
        }
        return sofOk;
    }

    /**
     * Compare two list of files element by element.
     * 
     * @param files1 List of files
     * @param files2 List of files to compare with files1
     * @return true if files1 and files2 contain the same files in the same
     *         order, ignoring purposes, otherwise false.
     */
    private static boolean compareListOfFiles(List<FitsFile> files1, List<FitsFile> files2) {
        if (files1.size() != files2.size()) {
            return false;
        } else {
            // Sizes are equal here, so it2 never runs out before it1.
            for (Iterator<FitsFile> it1 = files1.iterator(), it2 = files2.iterator(); it1.hasNext();) {
                FitsFile f1 = it1.next();
                FitsFile f2 = it2.next();
                // Purposes are ignored; callers must sort both lists first, since order matters.
                if (!f1.equalsWithoutPurpose(f2)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void main(String[] args) {
        // test
        EsorexInvoker runner = new EsorexInvoker("/tmp", "/tmp", "/tmp", ClearMode.NEVER, ClearMode.NEVER,
                ClearMode.NEVER);
        try {
            runner.listRecipes();
            List<RecipeParameter> params = runner.listParameters("uves_cal_mbias");
            for (RecipeParameter par : params) {
                System.out.println(par.toJSON().toString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
