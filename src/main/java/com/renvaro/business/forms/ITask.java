/*
 * Contract for a task: it keeps attachments addressed by integer id, writes itself into a given
 * XML element and resolves its form definition, which can fail with UnknownFormException or
 * IOException.
 */
package com.renvaro.business.forms;

import org.joda.time.DateTime;

import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Element;

public interface ITask {
	public Attachment addAttachment(byte[] taskData);

	public Element createTaskXml(Element taskNode);

	public void delete();

	public void deleteAttachment(int attachmentId);

	public Attachment getAttachment(int attachmentId);

	public DateTime getCreatedAt();

	public ITaskEnvironment getEnvironment();

	public IFormDefinition getFormDefinition() throws UnknownFormException, IOException;

	public UUID getFormTypeId();

	public String getFormTypeName();

	public UUID getId();

	public boolean getIsScheduled();
        
    public boolean getIsSubTask();

	public String getUserName();

	public boolean isMandatory();
}
