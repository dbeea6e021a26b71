/*
 * Checks UpdateFileProcessor.deployUpdates against instruction files written here. Each line is an
 * instruction name followed by tab-separated paths. Results come back for each line run, and the
 * lines that were run are rewritten with InstructionSuccessMarker. The marker file named
 * SuccessfulDeployFileName appears beside the instructions only when every line succeeds. Fresh
 * Downloads and Resources folders play the roles of the download and resource directories.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.common.FileUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * An update file's instructions applied by UpdateFileProcessor, as the deploying state does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class)
public class UpdateFileProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File downloads;
    private File resources;
    private File instructions;

    @Before
    public void setUp() throws Exception {
        downloads = folder.newFolder("Downloads");
        resources = folder.newFolder("Resources");
        // The instruction file sits in downloads, the same folder where the success marker file is
        // looked for.
        instructions = new File(downloads, "Instructions.txt");
    }

    private static File write(File file, String text) throws Exception {
        FileUtility.writeAllText(file, text);
        return file;
    }

    private void writeInstructions(String... lines) throws Exception {
        // Lines are joined with "\n" plus a trailing newline; the failed delete-for-replace test
        // compares the file against exactly this text.
        write(instructions, String.join("\n", lines) + "\n");
    }

    @Test
    public void copyMoveDeleteAndDeleteForReplaceAreAppliedAndMarkedDone() throws Exception {
        File oldForm = write(new File(resources, "form.0000aaaa.htmlform"), "old");
        File newForm = write(new File(downloads, "form.1111bbbb.htmlform"), "new");
        File obsolete = write(new File(resources, "gone.2222cccc.txt"), "x");
        File source = write(new File(downloads, "list.3333dddd.txt"), "list");
        File copy = new File(new File(resources, "Copies"), "list.3333dddd.txt");

        // The first line already starts with the success marker, so it is skipped even though its
        // paths do not exist. That is why five lines give four results.
        writeInstructions(
                "--copy\t/already/done\t/nowhere",
                "deleteforreplace\t" + oldForm.getPath(),
                "move\t" + newForm.getPath() + "\t" + new File(resources, newForm.getName()).getPath(),
                "delete\t" + obsolete.getPath(),
                "copy\t" + source.getPath() + "\t" + copy.getPath());

        List<UpdateInstructionResult> results = new UpdateFileProcessor().deployUpdates(instructions);

        assertEquals(4, results.size());
        for (UpdateInstructionResult result : results) {
            assertEquals(result.getInstructionName(), InstructionResult.Succeeded, result.getResult());
        }
        // Results follow file order after the skipped line, so deleteforreplace comes first and
        // reports the bare file name.
        assertEquals("deleteforreplace", results.get(0).getInstructionName());
        assertEquals("form.0000aaaa.htmlform", results.get(0).getFileName());
        assertFalse(oldForm.exists());
        assertFalse(newForm.exists());
        assertEquals("new", FileUtility.readAllText(new File(resources, "form.1111bbbb.htmlform")));
        assertFalse(obsolete.exists());
        assertEquals("list", FileUtility.readAllText(copy));
        assertTrue(new File(downloads, UpdateFileProcessor.SuccessfulDeployFileName).exists());

        // Done lines first, then each executed one with the success marker.
        String[] lines = FileUtility.readAllText(instructions).split("\n");
        // Still five lines: run lines are rewritten in place with the marker, not removed.
        assertEquals(5, lines.length);
        assertEquals("--copy\t/already/done\t/nowhere", lines[0]);
        for (String line : lines) {
            assertTrue(line, line.startsWith(UpdateFileProcessor.InstructionSuccessMarker));
        }
    }

    @Test
    public void aFailedDeleteForReplaceIsAFailureAndKeepsItsLineForTheNextRun() throws Exception {
        // A directory with content can't be deleted by File.delete.
        File inUse = folder.newFolder("Resources", "inuse.4444eeee.db");
        write(new File(inUse, "lock"), "x");

        // A directory that still holds a file cannot be removed, so this delete-for-replace is
        // bound to fail.
        writeInstructions("deleteforreplace\t" + inUse.getPath());

        List<UpdateInstructionResult> results = new UpdateFileProcessor().deployUpdates(instructions);

        assertEquals(InstructionResult.Failure, results.get(0).getResult());
        // The failed line stays unmarked and exactly as written, so the next run will try it
        // again.
        assertEquals("deleteforreplace\t" + inUse.getPath() + "\n", FileUtility.readAllText(instructions));
        // A single failure is enough to withhold the success marker.
        assertFalse(new File(downloads, UpdateFileProcessor.SuccessfulDeployFileName).exists());
    }

    @Test
    public void aFailedDeleteIsOnlyNonCritical() throws Exception {
        File inUse = folder.newFolder("Resources", "inuse.5555ffff.txt");
        write(new File(inUse, "lock"), "x");

        writeInstructions("delete\t" + inUse.getPath());

        List<UpdateInstructionResult> results = new UpdateFileProcessor().deployUpdates(instructions);

        // A failed plain delete is reported as NonCriticalFailure rather than Failure, but it
        // still withholds the success marker.
        assertEquals(InstructionResult.NonCriticalFailure, results.get(0).getResult());
        assertFalse(new File(downloads, UpdateFileProcessor.SuccessfulDeployFileName).exists());
    }

    @Test
    public void aMoveWhoseSourceHasGoneFailsAtExecution() throws Exception {
        File source = write(new File(downloads, "a.6666aaaa.txt"), "a");
        File target = new File(resources, "a.6666aaaa.txt");
        // The first move takes the file, so the second finds no source when it runs.
        writeInstructions(
                "move\t" + source.getPath() + "\t" + target.getPath(),
                "move\t" + source.getPath() + "\t" + new File(resources, "b.txt").getPath());

        // Both moves pass when the file is read; the second fails only when it runs.
        List<UpdateInstructionResult> results = new UpdateFileProcessor().deployUpdates(instructions);

        assertEquals(InstructionResult.Succeeded, results.get(0).getResult());
        assertEquals(InstructionResult.Failure, results.get(1).getResult());
        // The first move's target is kept, so an earlier successful line is not undone by a later
        // failure.
        assertTrue(target.exists());
    }

    @Test
    public void anUnknownInstructionFailsTheWholeFileBeforeAnythingRuns() throws Exception {
        File source = write(new File(downloads, "c.7777bbbb.txt"), "c");
        writeInstructions(
                "move\t" + source.getPath() + "\t" + new File(resources, source.getName()).getPath(),
                "rename\t" + source.getPath() + "\tx");
        String before = FileUtility.readAllText(instructions);

        try {
            // "rename" is not a known instruction, so the whole file is rejected.
            new UpdateFileProcessor().deployUpdates(instructions);
            fail("an unknown instruction must be rejected");
        } catch (InvalidInstructionException expected) {
        }

        // The move listed before the bad line never ran, and the instruction file is unchanged, so
        // validation happens before any line executes.
        assertTrue(source.exists());
        assertEquals(before, FileUtility.readAllText(instructions));
    }

    @Test
    public void aBinaryInstructionNeedsItsTarget() throws Exception {
        try {
            // copy takes a source and a target, so a line with only a source is rejected as soon
            // as the instruction is created.
            Instruction.createInstruction("copy\t" + instructions.getPath());
            fail("a copy without a target must be rejected");
        } catch (InvalidInstructionException expected) {
        }
    }
}
