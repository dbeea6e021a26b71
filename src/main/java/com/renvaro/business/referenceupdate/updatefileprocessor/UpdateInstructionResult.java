/*
 * Mutable holder for one instruction's outcome: source file name, instruction name, result and
 * error description. UpdateFileProcessor fills it in and sets the description only for results
 * other than Succeeded.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class UpdateInstructionResult
{
    public String getErrorDescription()
    {
        return _errorDescription;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public String getInstructionName()
    {
        return _instructionName;
    }

    public InstructionResult getResult()
    {
        return _result;
    }

    public void setErrorDescription(String value)
    {
        _errorDescription = value;
    }

    public void setFileName(String value)
    {
        _fileName = value;
    }

    public void setInstructionName(String value)
    {
        _instructionName = value;
    }

    public void setResult(InstructionResult value)
    {
        _result = value;
    }

    /**
     * Stays null unless a failure path sets it.
     */
    private String _errorDescription;
    private String _fileName;
    private String _instructionName;
    private InstructionResult _result;
};
