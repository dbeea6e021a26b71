/*
 * Defines four ways to build a WorkingTask. Two take a schema definition string with either a Task
 * or an existing WorkingTask, one takes a Task alone, and one takes TaskWithData with a
 * WorkingTask. The implementation decides how the object is built and which of the declared
 * failures can occur.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public interface IWorkingTaskFactory {
    WorkingTask createWorkingTask(Task task, String schemaDefinition) throws FailedToLoadTaskException, FailedToSaveTaskException;

    WorkingTask createWorkingTask(WorkingTask sourceTask, String schemaDefinition) throws FailedToLoadTaskException, FailedToSaveTaskException;

    /**
     * Declares the widest set of checked exceptions in this contract: authentication, encryption
     * availability, task loading, I/O and javax.crypto failures.
     */
    WorkingTask createWorkingTask(Task task) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException;

    WorkingTask createWorkingTask(TaskWithData taskWithData, WorkingTask task);
}
