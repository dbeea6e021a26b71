/*
 * Runs a text file of update instructions, one per line, and rewrites that file to record
 * progress. deployUpdates opens a log beside the file and calls processInstructionFile. That
 * method first reads every line: lines starting with "--" are kept as already done, and the rest
 * are parsed into Instruction objects. It then truncates the file, writes the done lines back, and
 * has processInstructions run each parsed instruction, writing it back with the "--" prefix on
 * success or without it on failure. If no result is anything but Succeeded, an empty
 * DeploySuccessful.txt marker is written in the same directory.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UpdateFileProcessor
{
    /**
     * Name of the log that deployUpdates creates in the same directory as the instruction file.
     */
    private static final String LogFileName = "RefUpdateLog.txt";
    /**
     * A line starting with this is skipped and written back unchanged. processInstructions puts it
     * before each instruction that succeeded, so a later run skips that line: "X" that succeeds
     * becomes "--X".
     */
    public static final String InstructionSuccessMarker = "--";
    /**
     * deployUpdates creates this file only when every instruction result is Succeeded.
     */
    public static final String SuccessfulDeployFileName = "DeploySuccessful.txt";

    //region Private methods

    private UpdateInstructionResult createInstructionResult(Instruction instruction, InstructionResult result)
    {
        // Records only the short name of the instruction's source file, not its path. The error
        // description is left unset here; failure paths set it afterwards.
        UpdateInstructionResult instructionResult = new UpdateInstructionResult();
        instructionResult.setFileName(instruction.getSourceFile().getName());
        instructionResult.setInstructionName(instruction.getInstructionName());
        instructionResult.setResult(result);
        return instructionResult;
    }

    /**
     * Logs the attempt and turns FileNotFoundException into CouldNotAccessInstructionFileException
     * with the same logged message. The caller owns the returned reader and must close it.
     */
    private FileReader getInstructionFileReader(File instructionFile, LogWriter log) throws CouldNotAccessInstructionFileException
    {
        try
        {
            log.writeLogEntry(ApplicationBase.getGlobalContext()
                    .getString(R.string.business_opening_instruction_file));
            return new FileReader(instructionFile);
        }
        catch (FileNotFoundException ex)
        {
            String errorString = String.format(ApplicationBase.getGlobalContext()
                            .getString(R.string.business_instructions_file_access),
                    ex.getMessage());
            log.writeLogEntry(errorString);

            throw new CouldNotAccessInstructionFileException(errorString);
        }
    }

    /**
     * Works in two phases: every line is read and parsed before the file is opened for writing. A
     * parse error therefore throws while the file is still intact.
     */
    private List<UpdateInstructionResult> processInstructionFile(File instructionFile, LogWriter log)
            throws InstructionException, IOException
    {
        // Parsed instructions still to run, in file order; already-done lines are held separately,
        // as raw text.
        ArrayList<Instruction> instructions = new ArrayList<>();
        ArrayList<String> alreadyDoneInstructions = new ArrayList<>();

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;

        try
        {
            fileReader = getInstructionFileReader(instructionFile, log);
            bufferedReader = new BufferedReader(fileReader);

            String instructionLine;
            while ((instructionLine = bufferedReader.readLine()) != null)
            {
                // Whitespace-only lines go into neither list, so they disappear when the file is
                // rewritten.
                if (instructionLine.trim()
                        .length() == 0)
                {
                    // Ignore blank lines.
                    continue;
                }

                log.writeLogEntry(ApplicationBase.getGlobalContext()
                        .getString(R.string.business_read_instruction) + instructionLine);

                // The test is on the untrimmed line, so " --X" with a leading space is parsed as a
                // new instruction rather than treated as done.
                if (instructionLine.startsWith(InstructionSuccessMarker))
                {
                    log.writeLogEntry(ApplicationBase.getGlobalContext().getString(
                            R.string.business_instruction_already_done));

                    alreadyDoneInstructions.add(instructionLine);
                }
                else
                {
                    log.writeLogEntry(ApplicationBase.getGlobalContext()
                            .getString(R.string.business_creating_instruction));

                    Instruction instruction;
                    // Any parse failure is logged and leaves the method as an
                    // InstructionException, aborting the whole file before any instruction has
                    // run.
                    try
                    {
                        instruction = Instruction.createInstruction(instructionLine);
                    }
                    catch (InstructionException ex)
                    {
                        log.writeLogEntry(ex.getMessage());
                        throw ex;
                    }
                    catch (Throwable ex)
                    {
                        log.writeLogEntry(ex.getMessage());
                        throw new InstructionException(ex);
                    }

                    log.writeLogEntry(ApplicationBase.getGlobalContext()
                                    .getString(R.string.business_created_instruction) + instruction.toString());

                    instructions.add(instruction);
                }
            }
        }
        finally
        {
            // Both readers are closed in finally, so the file reader is released even if creating
            // the BufferedReader failed.
            if (bufferedReader != null)
            {
                bufferedReader.close();
            }

            if (fileReader != null)
            {
                fileReader.close();
            }
        }

        FileWriter fileWriter = null;

        try
        {
            // Opening a FileWriter truncates the instruction file, so from here on its contents
            // are only what this method and processInstructions write.
            fileWriter = new FileWriter(instructionFile);

            // Retain contents of file
            log.writeLogEntry(String.format(ApplicationBase.getGlobalContext()
                            .getString(R.string.business_writing_completed_instructions),
                    alreadyDoneInstructions.size()));

            for (String instruction : alreadyDoneInstructions)
            {
                // Done lines are written back first, exactly as read, each ended with '\n'.
                fileWriter.write(String.format("%s%c", instruction, '\n'));
            }

            // Returning from inside try still runs the finally, which closes the writer after all
            // result lines have been appended.
            return processInstructions(instructions, fileWriter, log);
        }
        finally
        {
            if (fileWriter != null)
            {
                fileWriter.close();
            }
        }
    }

    /**
     * Runs instructions in list order and writes one line for each: "--" plus the instruction text
     * on success, plain text on any failure, so failures run again next time. A failing execute
     * never stops the loop. Example: A succeeds and B fails, giving "--A" and "B" and results
     * [Succeeded, Failure].
     */
    private List<UpdateInstructionResult> processInstructions(
            Collection<Instruction> instructions,
            FileWriter fileWriter,
            LogWriter log) throws IOException
    {
        log.writeLogEntry(
                String.format(ApplicationBase.getGlobalContext().getString(R.string.business_processing_instructions),
                        instructions.size()));

        ArrayList<UpdateInstructionResult> instructionResults = new ArrayList<>();

        for (Instruction instruction : instructions)
        {
            UpdateInstructionResult instructionResult;

            try
            {
                log.writeLogEntry(ApplicationBase.getGlobalContext()
                        .getString(R.string.business_executing_instruction, instruction.toString()));

                instruction.execute();

                instructionResult = createInstructionResult(instruction, InstructionResult.Succeeded);
            }
            catch (NonCriticalInstructionFailureException ex)
            {
                // The instruction text is passed to getString as a format argument; the outer
                // String.format has no further arguments.
                log.writeLogEntry(String.format(
                        ApplicationBase.getGlobalContext().getString(
                                R.string.business_non_critical_instruction_failed, instruction.toString())));
                // Keep the instruction in the file, without the success marker.
                fileWriter.write(instruction.toString() + "\n");
                // A non-critical failure is still not Succeeded, so deployUpdates will not write
                // the success marker.
                instructionResult = createInstructionResult(instruction, InstructionResult.NonCriticalFailure);
                instructionResult.setErrorDescription(ex.getMessage());
            }
            catch (InstructionFailedException ex)
            {
                log.writeLogEntry(ex.getMessage());
                recordFailedInstruction(fileWriter, log, instruction);
                // The error message goes both to the log and into the result returned to the
                // caller.
                instructionResult = createInstructionResult(instruction, InstructionResult.Failure);
                instructionResult.setErrorDescription(ex.getMessage());
            }
            catch (Throwable ex)
            {
                log.writeLogEntry(String.format(
                        ApplicationBase.getGlobalContext().getString(
                                R.string.business_instruction_failed_exception_message), instruction.toString(),
                        ex.getMessage()));
                instructionResult = createInstructionResult(instruction, InstructionResult.Failure);
                instructionResult.setErrorDescription(ex.getMessage());
                // Here the result is built before the line is written, the reverse of the
                // InstructionFailedException branch; the file ends up the same either way.
                recordFailedInstruction(fileWriter, log, instruction);
            }

            instructionResults.add(instructionResult);

            // Failures already wrote their unmarked line in the catch blocks, so only successes
            // are written here.
            if (instructionResult.getResult() == InstructionResult.Succeeded)
            {
                fileWriter.write(InstructionSuccessMarker + instruction.toString() + "\n");
                log.writeLogEntry(String.format(ApplicationBase.getGlobalContext().getString(
                        R.string.business_log_instruction_message), instruction));
            }
        }

        return instructionResults;
    }

    /**
     * Writes the instruction without the success marker so that the next run executes it again.
     */
    private static void recordFailedInstruction(FileWriter fileWriter, LogWriter log, Instruction instruction)
            throws IOException
    {
        log.writeLogEntry(String.format(ApplicationBase.getGlobalContext().getString(
                R.string.business_instruction_execution_failed), instruction.toString()));

        fileWriter.write(instruction.toString() + "\n");
    }

    /**
     * The marker is empty; only its presence in the instruction directory carries meaning.
     */
    private void writeSuccessMarkerFile(File instructionsDirectory, LogWriter log) throws IOException
    {
        File successFile = new File(instructionsDirectory, SuccessfulDeployFileName);

        log.writeLogEntry(ApplicationBase.getGlobalContext().getString(
                R.string.business_writing_success_marker_file) + successFile);

        FileUtility.writeAllText(successFile, "");
        log.writeLogEntry(ApplicationBase.getGlobalContext().getString(
                R.string.business_successfully_deployed_updates));
    }

    //endregion

    //region Public methods

    public List<UpdateInstructionResult> deployUpdates(File instructionFile)
            throws InstructionException, IOException
    {
        // This directory also receives the log file and the success marker.
        File updateDirectory = instructionFile.getParentFile();

        // Checked before the log is created, because the log lives in this directory; so this
        // failure is not logged.
        if (!updateDirectory.exists())
        {
            throw new FileNotFoundException(
                    String.format(ApplicationBase.getGlobalContext().getString(
                            R.string.business_instructions_file_directory_does_not_exist),
                            updateDirectory));
        }

        LogWriter log = null;

        try
        {
            log = new LogWriter(new File(updateDirectory, LogFileName));
            log.writeLogEntry(String.format(
                    ApplicationBase.getGlobalContext().getString(R.string.business_starting_instructions),
                    instructionFile));

            // Checked after the log is opened, so a missing instruction file is recorded in the
            // log.
            if (!instructionFile.exists())
            {
                String errorString = String.format(ApplicationBase.getGlobalContext().getString(
                        R.string.business_instructions_file_does_not_exist), instructionFile);
                log.writeLogEntry(errorString);

                throw new FileNotFoundException(errorString);
            }

            List<UpdateInstructionResult> instructionResults = processInstructionFile(instructionFile, log);

            boolean deployedSucessfully = true;

            for (UpdateInstructionResult instructionResult : instructionResults)
            {
                // Example: results [Succeeded, NonCriticalFailure] stop at the second entry and no
                // marker is written; an empty list leaves the flag true.
                if (instructionResult.getResult() != InstructionResult.Succeeded)
                {
                    // This is specifically "!=" not ">". Failures of any kind, critical or otherwise
                    // must prevent this file from being created.
                    deployedSucessfully = false;
                    break;
                }
            }

            if (deployedSucessfully)
            {
                // This can happen if the update file was empty or only contained "already done" instructions.
                writeSuccessMarkerFile(updateDirectory, log);
            }

            return instructionResults;
        }
        finally
        {
            // The log is closed on every exit, including exceptions from processInstructionFile.
            if (log != null)
            {
                log.close();
            }
        }
    }

    /**
     * Plain substring search over the whole file text, including "--" done lines. Any exception is
     * logged and yields false, so false means either no match or a file that could not be read.
     */
    public boolean instructionsContainLaunchWidget(File instructionFile)
    {
        try
        {
            return FileUtility.readAllText(instructionFile).contains(
                    ResourceFileManager.getLaunchWidgetDirectory().getPath());
        }
        catch (Exception ex)
        {
            EventLog.logException(LogSeverity.Error, ex, "Error processing instructionsContainLaunchWidget()");
        }

        return false;
    }

    //endregion
}
