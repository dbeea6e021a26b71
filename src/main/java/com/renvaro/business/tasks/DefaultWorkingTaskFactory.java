/*
 * Implements the working-task factory by passing each overload's arguments, unchanged, to the
 * matching WorkingTask constructor. The factory keeps no state and adds no checks of its own. Code
 * that holds an IWorkingTaskFactory can therefore be given this class or another implementation.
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

public class DefaultWorkingTaskFactory implements IWorkingTaskFactory {

    @Override
    public WorkingTask createWorkingTask(Task task, String schemaDefinition) throws FailedToLoadTaskException, FailedToSaveTaskException {
        return new WorkingTask(task, schemaDefinition);
    }

    @Override
    public WorkingTask createWorkingTask(WorkingTask sourceTask, String schemaDefinition) throws FailedToLoadTaskException, FailedToSaveTaskException {
        // Copies from an existing WorkingTask rather than a plain Task, handing sourceTask and the
        // schema string over as they are.
        return new WorkingTask(sourceTask, schemaDefinition);
    }

    @Override
    public WorkingTask createWorkingTask(Task task) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // Without a schema string this overload declares authentication, encryption, I/O and
        // javax.crypto exceptions, so its callers must handle all of them.
        return new WorkingTask(task);
    }

    @Override
    public WorkingTask createWorkingTask(TaskWithData taskWithData, WorkingTask task) {
        // This is the only overload that declares no checked exceptions. It pairs the form data
        // with an existing WorkingTask.
        return new WorkingTask(taskWithData, task);
    }
}
