/*
 * Runs EsorexInvoker against esorex and checks the listing of recipes and parameters, recipe runs
 * and their failures, lazy reuse of an earlier run, the last-run accessors, interruption, the
 * three clear modes and main's output. Each test gets fresh prod, scratch and logs directories
 * under a JUnit temporary directory. A run is expected to create one run directory in each of
 * them, all with the same name, beside a link called latest. Input images are written by hand as
 * minimal FITS files.
 */
package org.renvivel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.RecipeParameter;

/**
 * EsorexInvoker against the stand-in esorex (stubs/bin, first on PATH).
 */
class EsorexInvokerTest {

    /**
     * JUnit creates and deletes this directory for each test, so runs never see each other's
     * files.
     */
    @TempDir
    File tmp;
    File prod, scratch, logs;

    @BeforeEach
    void dirs() {
        prod = new File(tmp, "prod");
        scratch = new File(tmp, "scratch");
        logs = new File(tmp, "logs");
        prod.mkdir();
        scratch.mkdir();
        logs.mkdir();
    }

    /**
     * Each ClearMode picks when its directory is emptied; the no-argument form never clears, so
     * tests can inspect what a run left behind.
     */
    EsorexInvoker invoker(ClearMode products, ClearMode scratchMode, ClearMode logMode) {
        return new EsorexInvoker(prod.getPath(), scratch.getPath(), logs.getPath(), products, scratchMode, logMode);
    }

    EsorexInvoker invoker() {
        return invoker(ClearMode.NEVER, ClearMode.NEVER, ClearMode.NEVER);
    }

    /** A 2x2 FITS image with the given pixels, tagged with category. */
    FitsFile image(String name, String category, float... pixels) throws IOException {
        StringBuilder h = new StringBuilder();
        String[][] cards = { { "SIMPLE", "T" }, { "BITPIX", "-32" }, { "NAXIS", "2" }, { "NAXIS1", "2" },
                { "NAXIS2", "2" } };
        for (String[] c : cards) {
            // Each card is the keyword padded to 8 characters, then "= ", then the value
            // right-aligned in 20 characters, padded to 80; BITPIX gives "BITPIX  =" followed by
            // 17 spaces and -32.
            h.append(String.format("%-80s", String.format("%-8s= %20s", c[0], c[1])));
        }
        h.append(String.format("%-80s", "END"));
        // Two 2880-byte blocks: the six header cards padded with spaces to 2880, then a data
        // block. ByteBuffer's default big-endian order, which BITPIX -32 needs, writes the four
        // floats into its first 16 bytes, and the rest stays zero.
        ByteBuffer b = ByteBuffer.allocate(2 * 2880);
        b.put(String.format("%-2880s", h).getBytes(StandardCharsets.US_ASCII));
        for (float p : pixels) {
            b.putFloat(p);
        }
        File f = new File(tmp, name);
        Files.write(f.toPath(), b.array());
        // The category is given by the caller and is not written into the header.
        return new FitsFile(f.getPath(), category);
    }

    List<FitsFile> biases() throws IOException {
        return new ArrayList<>(Arrays.asList(image("b1.fits", "BIAS", 1, 2, 3, 4),
                                             image("b2.fits", "BIAS", 3, 4, 5, 6)));
    }

    /** The recipe's parameters, with the one named name set to value. */
    List<RecipeParameter> parameters(String recipe, String name, String value) throws ReflexException {
        // Starts from the parameters esorex reports, so every parameter is passed, and changes
        // only the one whose displayName matches.
        List<RecipeParameter> params = invoker().listParameters(recipe);
        for (RecipeParameter p : params) {
            if (p.displayName.equals(name)) {
                p.value = value;
            }
        }
        return params;
    }

    List<String> runDirs(File dir) {
        // Drops the latest link from the listing, so only run directories and anything the test
        // itself put there are counted.
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        names.remove("latest");
        return names;
    }

    @Test
    void listRecipes() throws Exception {
        Map<String, String> recipes = invoker().listRecipes();
        // The key order is compared, so listRecipes must give recipe names in this order.
        assertEquals(Arrays.asList("img_sum", "uves_cal_mbias"), new ArrayList<>(recipes.keySet()));
        assertEquals("Combines raw bias frames into a master bias", recipes.get("uves_cal_mbias"));
    }

    @Test
    void listParameters() throws Exception {
        List<RecipeParameter> params = invoker().listParameters("uves_cal_mbias");
        assertEquals(1, params.size());
        RecipeParameter p = params.get(0);
        assertEquals("uves_cal_mbias", p.recipe);
        assertEquals("uves_cal_mbias.stack_method", p.fullName);
        assertEquals("stack_method", p.displayName);
        assertEquals("median", p.value);
        assertEquals("How the bias frames are combined: mean or median.", p.description);
        // An unknown recipe must raise ReflexException rather than give an empty list.
        assertThrows(ReflexException.class, () -> invoker().listParameters("no_such_recipe"));
    }

    @Test
    void executeRecipe() throws Exception {
        EsorexInvoker inv = invoker();
        List<FitsFile> inputs = biases();
        // A FLAT frame goes in among the biases; the run still succeeds, and a message about its
        // tag is expected in both the warnings and the errors.
        inputs.add(image("f.fits", "FLAT", 0, 0, 0, 0));
        List<FitsFile> products = inv.executeRecipe("uves_cal_mbias", parameters("uves_cal_mbias", "stack_method", "mean"), null,
                                                    inputs, Set.of("MASTER"));
        assertEquals(1, products.size());
        FitsFile p = products.get(0);
        assertEquals("MASTER_BIAS", p.getCategory());
        assertEquals(Set.of("MASTER"), p.getPurposes());
        // The single scratch run directory names the run; the product is expected under the same
        // name in prod, and the log under it in logs.
        String run = runDirs(scratch).get(0);
        assertEquals(new File(new File(prod, run), "master_bias.fits").getAbsolutePath(), p.getName());
        assertTrue(new File(new File(logs, run), "esorex.log").exists());
        // Each run must leave these five files in its scratch directory.
        for (String f : new String[] { "data.sof", "input_sof.json", "parameters.json", "output_sof.json",
                "uves_cal_mbias.rc" }) {
            assertTrue(new File(new File(scratch, run), f).exists(), f);
        }
        assertTrue(inv.getExecutionLogs().contains("Created product " + p.getName()));
        assertTrue(inv.getExecutionWarnings().contains("f.fits has tag FLAT"));
        assertTrue(inv.getExecutionErrors().contains("f.fits has tag FLAT"));

        // A missing input makes the run fail; the exception message must carry both the exit code
        // and the error text, which getExecutionErrors also holds.
        inputs.add(new FitsFile(new File(tmp, "missing.fits").getPath(), "BIAS"));
        ReflexException e = assertThrows(ReflexException.class,
                () -> inv.executeRecipe("uves_cal_mbias", new ArrayList<>(), null, inputs, Set.of()));
        assertTrue(e.getMessage().contains("returned exit code 1"), e.getMessage());
        assertTrue(e.getMessage().contains("missing.fits not found"), e.getMessage());
        assertTrue(inv.getExecutionErrors().contains("missing.fits not found"));
    }

    @Test
    void executeRecipeLazy() throws Exception {
        EsorexInvoker inv = invoker();
        List<FitsFile> first = inv.executeRecipeLazy("uves_cal_mbias", parameters("uves_cal_mbias", "stack_method", "mean"), null,
                                                     biases(), Set.of("A"));
        List<FitsFile> again = inv.executeRecipeLazy("uves_cal_mbias", parameters("uves_cal_mbias", "stack_method", "mean"), null,
                                                     biases(), Set.of("B"));
        // The second call, with the same recipe, parameters and inputs, must reuse the first run:
        // still one scratch directory, the same product path, and only the new purpose B on the
        // result.
        assertEquals(1, runDirs(scratch).size());
        assertEquals(first.get(0).getName(), again.get(0).getName());
        assertEquals(Set.of("B"), again.get(0).getPurposes());

        // Changing stack_method to median makes a different run, so a second directory and a
        // different product path appear.
        List<FitsFile> other = inv.executeRecipeLazy("uves_cal_mbias", parameters("uves_cal_mbias", "stack_method", "median"), null,
                                                     biases(), Set.of("A"));
        assertEquals(2, runDirs(scratch).size());
        assertNotEquals(first.get(0).getName(), other.get(0).getName());
    }

    @Test
    void lastExecution() throws Exception {
        EsorexInvoker inv = invoker();
        // Before any run, getLastExecutionDir and getLastInputs throw rather than return null.
        assertThrows(ReflexException.class, inv::getLastExecutionDir);
        assertThrows(ReflexException.class, inv::getLastInputs);
        List<FitsFile> inputs = biases();
        List<FitsFile> products = inv.executeRecipe("uves_cal_mbias", new ArrayList<>(), null, inputs, Set.of());
        assertEquals(runDirs(scratch).get(0), inv.getLastExecutionDir().getName());
        assertEquals(inputs.size(), inv.getLastInputs().size());
        // equalsWithoutPurpose compares name and category only; index 1 also checks that the
        // inputs keep their order.
        assertTrue(inv.getLastInputs().get(1).equalsWithoutPurpose(inputs.get(1)));
        assertTrue(inv.getLastOutputs().get(0).equalsWithoutPurpose(products.get(0)));
    }

    @Test
    void interruptRecipe() throws Exception {
        EsorexInvoker inv = invoker();
        // A delay of 60 keeps the run going long enough to be interrupted.
        List<RecipeParameter> params = parameters("img_sum", "delay", "60");
        List<FitsFile> inputs = biases();
        // A one-element array lets the lambda hand its exception back; the join in the loop orders
        // that write before the test reads it.
        Exception[] thrown = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                inv.executeRecipe("img_sum", params, null, inputs, Set.of());
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        t.start();
        long end = System.currentTimeMillis() + 20000;
        // interruptRecipe is called again every 200 ms, for up to 20 s, because the first call may
        // come before the run has started; the run must then end with a ReflexException.
        while (t.isAlive() && System.currentTimeMillis() < end) {
            inv.interruptRecipe();
            t.join(200);
        }
        assertFalse(t.isAlive());
        assertInstanceOf(ReflexException.class, thrown[0]);
    }

    @Test
    void clearModes() throws Exception {
        // An "old" directory in each of the three places must be gone after a BEFORE run, leaving
        // only the new run directory.
        for (File d : new File[] { prod, scratch, logs }) {
            new File(d, "old").mkdir();
        }
        invoker(ClearMode.BEFORE, ClearMode.BEFORE, ClearMode.BEFORE)
                .executeRecipe("uves_cal_mbias", new ArrayList<>(), null, biases(), Set.of());
        for (File d : new File[] { prod, scratch, logs }) {
            assertEquals(1, runDirs(d).size(), d.getName());
            assertFalse(new File(d, "old").exists(), d.getName());
        }

        EsorexInvoker inv = invoker(ClearMode.AFTER, ClearMode.AFTER, ClearMode.AFTER);
        inv.executeRecipe("uves_cal_mbias", new ArrayList<>(), null, biases(), Set.of());
        // AFTER empties scratch and logs, including the earlier run's directories, while prod is
        // expected to keep the products of both runs.
        assertEquals(0, runDirs(scratch).size());
        assertEquals(0, runDirs(logs).size());
        assertEquals(2, runDirs(prod).size());
        // the invoker still runs esorex after its run directory is gone
        assertFalse(inv.listRecipes().isEmpty());
    }

    @Test
    void main() throws Exception {
        // System.out is swapped for a buffer and restored in finally, so a failing main does not
        // leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            EsorexInvoker.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main is expected to print the parameters as indented JSON; the ": " spacing is what
        // org.json writes when it indents.
        assertTrue(buffer.toString().contains("\"fullName\": \"uves_cal_mbias.stack_method\""), buffer.toString());
    }
}
