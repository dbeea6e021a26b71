/*
 * Keeps one shared registry of task resources by name, downloads each resource in fixed-size
 * blocks into a partial file that survives restarts, and stores the finished bytes Base64-encoded
 * through EncryptedDataSerialiser. initialise marks files already on disk as downloaded and
 * restarts leftover partial downloads. requestDownload runs processRequestDownload on a new
 * thread, which holds the instance lock for the whole transfer, including retry sleeps, and then
 * calls purgeTaskResources. Purging deletes downloaded resources that no current task needs,
 * oldest modification time first, until the total is under the size cap or the resource is past a
 * configured age. Status and progress changes made while downloading or purging are announced to
 * registered listeners.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import android.content.Context;
import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetTaskResourceCommsRequest;
import com.renvaro.business.comms.GetTaskResourceDataCommsRequest;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public enum TaskResourceManager {
	Instance;

	/**
	 * Three sibling directories under the application data directory: finished resources, an
	 * extracted area exposed only through its getter here, and in-progress downloads, each file
	 * named after its resource.
	 */
	private static final String TaskResourcesDirectoryName = "TaskResources";
	private static final String TaskResourcesExtractedDirectoryName = "TaskResourcesExtracted";
	private static final String TaskResourcesPartialDownloadsDirectoryName = "TaskResourcesPartialDownloads";
	/**
	 * 50 * 1024 * 1024 = 52428800 bytes. Past this total, purging removes unused resources, oldest
	 * first, until back under it.
	 */
	private static final int _cacheLimit = 52428800; // 50mb

	/**
	 * 128 * 1024 = 131072 bytes per data request; a partial file is resumable only while its
	 * length is a multiple of this.
	 */
	private static final int _maxDownloadBlockSize = 131072; // 128k
	/**
	 * Seconds to wait before retrying a failed request; multiplied by 1000 for Thread.sleep, so
	 * the wait is 10000 ms.
	 */
	private static final int _retryTime = 10; // 10 seconds
	/**
	 * Cached on first use by the getters below and shared by the single enum instance.
	 */
	private static File _taskResourcesDirectory;
	private static File _taskResourcesExtractedDirectory;
	private static File _taskResourcesPartialDownloadsDirectory;

	/**
	 * Builds the path once and creates the directory if absent; mkdir creates only the last level,
	 * so the data directory must already exist.
	 */
	public static File getTaskResourcesDirectory() {
		if (_taskResourcesDirectory == null) {
			_taskResourcesDirectory = new File(
					ApplicationBase.getDataDirectory(), TaskResourcesDirectoryName);
			if (!_taskResourcesDirectory.exists()) {
				_taskResourcesDirectory.mkdir();
			}
		}
		return _taskResourcesDirectory;
	}

	public static File getTaskResourcesExtractedDirectory() {
		if (_taskResourcesExtractedDirectory == null) {
			_taskResourcesExtractedDirectory = new File(
					ApplicationBase.getDataDirectory(), TaskResourcesExtractedDirectoryName);
			if (!_taskResourcesExtractedDirectory.exists()) {
				_taskResourcesExtractedDirectory.mkdir();
			}
		}
		return _taskResourcesExtractedDirectory;
	}

	public static File getTaskResourcesPartialDownloadsDirectory() {
		if (_taskResourcesPartialDownloadsDirectory == null) {
			_taskResourcesPartialDownloadsDirectory = new File(
					ApplicationBase.getDataDirectory(), TaskResourcesPartialDownloadsDirectoryName);
			if (!_taskResourcesPartialDownloadsDirectory.exists()) {
				_taskResourcesPartialDownloadsDirectory.mkdir();
			}
		}
		return _taskResourcesPartialDownloadsDirectory;
	}

	/**
	 * Rejects names that resolve outside the directory: "../x" canonicalises above basePath and
	 * throws IOException. The trailing separator stops a sibling such as "TaskResourcesOld/x" from
	 * passing the prefix test.
	 */
	private static File getResourceFile(File directory, String name) throws IOException {
		File file = new File(directory, name);
		String basePath = directory.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid task resource name: " + name);
		}
		return file;
	}

	/**
	 * One entry per resource name, added on first lookup; nothing here removes entries, and
	 * purging only marks them NotDownloaded.
	 */
	private List<TaskResource> _taskResourceList;

	private TaskResourceUpdateEventListenerSupport _listenerSupport;

	private TaskResourceManager() {
		_taskResourceList = new ArrayList<TaskResource>();
		_listenerSupport = new TaskResourceUpdateEventListenerSupport();
	}

	/**
	 * Skips building the event object when nobody is listening.
	 */
	private void onTaskResourceUpdated(TaskResource taskResource) {
		if (_listenerSupport.hasListeners()) {
			_listenerSupport.fireEvent(new DataEventObject<TaskResource>(
					this, taskResource));
		}
	}

	/**
	 * Linear search by name; an unknown name gets a new entry that is added to the list, so the
	 * result is never null.
	 */
	public TaskResource getTaskResource(String name) {
		for (TaskResource taskResource : _taskResourceList) {
			if (taskResource.getName().equals(name)) {
				return taskResource;
			}
		}

		TaskResource newTaskResource = new TaskResource(name);
		_taskResourceList.add(newTaskResource);

		return newTaskResource;
	}

	/**
	 * Downloaded files are registered first so that a name with both a finished file and a
	 * leftover partial file is not fetched again; processRequestDownload only downloads
	 * NotDownloaded entries and otherwise just touches the file.
	 */
	public void initialise() {
		for (File file : getTaskResourcesDirectory().listFiles()) {
			TaskResource taskResource = getTaskResource(file.getName());
			taskResource.setPercentDownloaded(100);
			taskResource.setStatus(TaskResourceStatus.Downloaded);
		}

		// Passing null as the URI makes processRequestDownload use the resource name as the URI.
		for (File file : getTaskResourcesPartialDownloadsDirectory().listFiles()) {
			requestDownload(file.getName(),null);
		}
	}

	/**
	 * Runs on the calling thread and holds the lock for the whole download, so a second request
	 * for the same name waits and then finds it already Downloaded. Entries that are not
	 * NotDownloaded only have their file's modification time refreshed, which purging reads as the
	 * last access.
	 */
	public void processRequestDownload(String name, String uri) {
		synchronized (this) {
			TaskResource taskResource = getTaskResource(name);

			if (taskResource.getStatus().equals(TaskResourceStatus.NotDownloaded)) {
				EventLog.addLogEntry(LogSeverity.Information,
						"Requesting task resource: " + name);

				taskResource.setStatus(TaskResourceStatus.Downloading);
				taskResource.setPercentDownloaded(0);

				onTaskResourceUpdated(taskResource);

				// Kept outside the try so the finally block can close them.
				CommsRequest rootRequest = null;
				CommsRequest request = null;
				FileOutputStream partialOutputStream = null;
				try {
					String resourceUri = uri != null? uri:name;
					GetTaskResourceCommsRequest resourceRequest = new GetTaskResourceCommsRequest(
							name,
                            resourceUri);
					rootRequest = resourceRequest;

					// Repeats the size request until it succeeds, is cancelled, or fails with a
					// fault exception; any other failure sleeps and tries again.
					boolean finished = false;
					while (!finished) {
						CommsScheduler.Instance.send(resourceRequest);
						
						if (resourceRequest.getCancelled()) {
							EventLog.addLogEntry(LogSeverity.Information,
									"Task resource download cancelled: " + name);
							taskResource.setStatus(TaskResourceStatus.NotDownloaded);
							taskResource.setPercentDownloaded(0);
							onTaskResourceUpdated(taskResource);
							break;
						}
						else {
							if(resourceRequest.getSucceeded()){
								finished = true;
								File partialDownloadFile = getResourceFile(getTaskResourcesPartialDownloadsDirectory(),name);
								
								// A partial file that is not a whole number of blocks cannot be resumed
								if(partialDownloadFile.exists()){
									// For example, a 200000-byte leftover is not a multiple of
									// 131072, so it is deleted and the download restarts at block
									// 0.
									long lengthDownloaded = partialDownloadFile.length();
									if(lengthDownloaded % (long)_maxDownloadBlockSize != 0){
										partialDownloadFile.delete();
									}
								}
								
								if(!partialDownloadFile.exists()){
									partialDownloadFile.createNewFile();
								}
								
								// Append mode, so new blocks follow the bytes kept from an earlier
								// attempt.
								partialOutputStream = new FileOutputStream(partialDownloadFile, true);
								int size = resourceRequest.getSize();
								// For a size of 300000: 300000 / 131072 = 2, plus 1 gives 3 blocks
								// starting at 0, 131072 and 262144; the last length is 300000 -
								// 262144 = 37856.
								int numberOfBlocks = (size / _maxDownloadBlockSize) + 1;
								// Resume point: a 262144-byte partial file gives 262144 / 131072 =
								// 2, so the download continues with the third block.
								int currentBlock = (int)(partialDownloadFile.length()) / _maxDownloadBlockSize;
								
								// Reports progress already on disk before the first request, only
								// when a resume is happening.
								if(currentBlock > 0){
									taskResource.setPercentDownloaded((int) ((partialDownloadFile.length() * 100) / size));
									onTaskResourceUpdated(taskResource);
								}
								
								while(currentBlock < numberOfBlocks){
									int start = currentBlock * _maxDownloadBlockSize; 
									int length = (currentBlock == numberOfBlocks - 1) ? size - start : _maxDownloadBlockSize;
								
									GetTaskResourceDataCommsRequest downloadRequest = new GetTaskResourceDataCommsRequest(name, start, length);
									request = downloadRequest;
									
									EventLog.addLogEntry(LogSeverity.Information,"Downloading task resource: " + name + ", block " + (currentBlock + 1) + " of " + numberOfBlocks);
									CommsScheduler.Instance.send(downloadRequest);
									
									// A cancelled block discards the partial file so the next
									// attempt starts from scratch; the return leaves the method,
									// so the purge after the lock block does not run on this path.
									if(downloadRequest.getCancelled()){
										EventLog.addLogEntry(LogSeverity.Information, "Task resource download cancelled: " + name);
										taskResource.setStatus(TaskResourceStatus.NotDownloaded);
										taskResource.setPercentDownloaded(0);
										onTaskResourceUpdated(taskResource);
										partialDownloadFile.delete();
										return;
									} 
									else {
										// Percentage comes from the file length after the write,
										// e.g. 131072 * 100 / 300000 = 43 after the first block.
										if(downloadRequest.getSucceeded()){
											partialOutputStream.write(downloadRequest.getData());
											taskResource.setPercentDownloaded((int)((partialDownloadFile.length() * 100) / size));
											onTaskResourceUpdated(taskResource);
											// currentBlock advances only on success, so a failed
											// block is requested again from the same start.
											currentBlock++;
										} else {
	                                        // Fault exceptions are treated as final: the partial
	                                        // file is deleted, the entry reset and the user
	                                        // notified, under the same notification id used by the
	                                        // other failure paths.
	                                        if (downloadRequest.getException() instanceof FaultException
	                                                || downloadRequest.getException() instanceof ServiceFaultException) {
	                                            EventLog.logException(LogSeverity.Error, downloadRequest.getException(),
	                                                    "Error downloading task resource: " + name);
	                                            taskResource.setStatus(TaskResourceStatus.NotDownloaded);
	                                            taskResource.setPercentDownloaded(0);
	                                            onTaskResourceUpdated(taskResource);
	                                            partialDownloadFile.delete();

	                                            Context context = ApplicationBase.getGlobalContext();
	                                            UserNotificationPublisher.publish(
	                                                    65285,
	                                                    new TaskResourceDownloadFailedUserNotification(context,
	                                                            context.getString(
												                            R.string.business_failed_to_download_task_resource,
	                                                                        taskResource.getName())));

	                                            return;
	                                        }
											// Any other failure is retried without limit, sleeping
											// 10000 ms while still holding the lock.
											EventLog.logException(LogSeverity.Warning, downloadRequest.getException(), "Error downloading task resource: " + name + ", retrying in " + _retryTime + " seconds...");
											Thread.sleep(_retryTime * 1000);
										}
									}
								}
								
								// Reads the whole assembled file into memory and saves its Base64
								// text; the partial file is deleted only after the save, so a
								// failed save leaves it for resumption at the next initialise.
								File resourceFile = getResourceFile(getTaskResourcesDirectory(), name);
								EncryptedDataSerialiser.save(Base64.encodeToString(FileUtility.readAllBytes(partialDownloadFile), Base64.DEFAULT), resourceFile);
								
								partialDownloadFile.delete();
								taskResource.setStatus(TaskResourceStatus.Downloaded);
								taskResource.setPercentDownloaded(100);
								onTaskResourceUpdated(taskResource);
								
								EventLog.addLogEntry(LogSeverity.Information,"Downloaded task resource: " + name);
										
							} else {
	                            // A fault on the size request resets the entry and notifies the
	                            // user; break ends the loop, so purging still runs afterwards.
	                            if (resourceRequest.getException() instanceof FaultException
	                                    || resourceRequest.getException() instanceof ServiceFaultException) {
	                                EventLog.logException(LogSeverity.Error, resourceRequest.getException(),
	                                        "Error downloading task resource: " + name);
	                                taskResource.setStatus(TaskResourceStatus.NotDownloaded);
	                                taskResource.setPercentDownloaded(0);
	                                onTaskResourceUpdated(taskResource);

	                                Context context = ApplicationBase.getGlobalContext();
	                                UserNotificationPublisher.publish(
	                                        65285,
	                                        new TaskResourceDownloadFailedUserNotification(context,
	                                                context.getString(
		                                                R.string.business_failed_to_download_task_resource,
	                                                            taskResource.getName())));

	                                break;
	                            }

								// Other size-request failures wait 10 seconds and go round the
								// outer loop again.
								EventLog.logException(LogSeverity.Warning, resourceRequest.getException(), "Error downloading task resource: " + name + ", retrying in " + _retryTime + " seconds...");
								Thread.sleep(_retryTime * 1000);
							}
						}
					}
				} catch (Throwable e) {
					EventLog.logException(LogSeverity.Error, e,	"Error downloading task resource: " + name);
					taskResource.setStatus(TaskResourceStatus.NotDownloaded);
					taskResource.setPercentDownloaded(0);
					onTaskResourceUpdated(taskResource);
                    Context context = ApplicationBase.getGlobalContext();
                    UserNotificationPublisher.publish(
                            65285,
                            new TaskResourceDownloadFailedUserNotification(context,
                            context.getString(R.string.business_failed_to_download_task_resource,
                                        taskResource.getName())));
				} finally {
					// request holds only the most recent block request at this point.
					if(null != rootRequest)
						rootRequest.close();
					if(null != request)
						request.close();
					if(null != partialOutputStream){
						try {
							partialOutputStream.close();
						} catch (IOException e) {
							//do nothing
						}
					}
				}
			} else {
				// Touching the modification time marks the resource as recently used, so the purge
				// sorts it later.
				try {
					getResourceFile(getTaskResourcesDirectory(), name).setLastModified(new Date().getTime());
				} catch (IOException e) {
					EventLog.logException(LogSeverity.Warning, e, "Error updating task resource: " + name);
				}
			}
		}
		// Called after the lock is released; purgeTaskResources takes the same lock itself.
		purgeTaskResources();
	}

	public void purgeTaskResources() {
		synchronized (this) {
			try {
				// Sums the sizes of the stored (encoded) files, not the raw downloaded sizes.
				int cacheSize = 0;
				for (File file : getTaskResourcesDirectory().listFiles()) {
					cacheSize += file.length();
				}

				// The default of -1 disables age-based purging; 0 sets the threshold to now, so
				// every unused resource last touched before this moment qualifies.
				int deleteUnusedTaskResourcesAfterDays = ConfigSettings.getInstance().getValueInt("Delete Unused Task Resources After Days", -1);
				// When the total is under the cap and no age limit is set, nothing is scanned.
				if(cacheSize > _cacheLimit || deleteUnusedTaskResourcesAfterDays != -1) {
					// Get a list of all the resources that are required by the current tasks
					HashSet<String> phase2Resources = new HashSet<String>();
					// Names needed by current tasks are collected so they are never purged,
					// whatever their age or the cache size.
					TaskManager taskManager = new TaskManager();
					for (Task phase2Task : taskManager.getTaskList()) {
						Collection<String> resourceNames = phase2Task.getWorkingTask().getTaskWithData().getResourceNames();
						for (String resourceName : resourceNames) {
							phase2Resources.add(resourceName);
						}
					}

					ArrayList<TaskResource> purgeList = new ArrayList<TaskResource>();
					// Only Downloaded and unneeded entries are candidates; lastAccessed is taken
					// from the file modification time set when the resource was downloaded or
					// requested again.
					for (TaskResource taskResource : _taskResourceList) {
						if (taskResource.getStatus().equals(TaskResourceStatus.Downloaded)) {
							if (!phase2Resources.contains(taskResource.getName())) {
								File file = getResourceFile(getTaskResourcesDirectory(), taskResource.getName());
								taskResource.setLastAccessed(new Date(file.lastModified()));
								purgeList.add(taskResource);
							}
						}
					}

					// Ascending by whole seconds, so the oldest access comes first and is deleted
					// first.
					Collections.sort(purgeList, new Comparator<TaskResource>() {

						@Override
						public int compare(TaskResource lhs, TaskResource rhs) {
							return (int) (lhs.getLastAccessed().getTime() / 1000 - rhs.getLastAccessed().getTime() / 1000);
						}
					});

					// With N days configured, the threshold is now minus N days, e.g. 30 gives
					// resources untouched for over 30 days.
					DateTime deleteOlderThan = new DateTime();
					if(deleteUnusedTaskResourcesAfterDays != 0) {
						deleteOlderThan = deleteOlderThan.minusDays(deleteUnusedTaskResourcesAfterDays);
					}

					// A resource is removed while the total is still over the limit, or when an age
					// limit is configured and it is older than the threshold. cacheSize shrinks
					// with each deletion, so size-based purging stops once under the limit.
					for (TaskResource taskResource : purgeList) {
						if (cacheSize > _cacheLimit || (deleteUnusedTaskResourcesAfterDays != -1 && taskResource.getLastAccessed().getTime() < deleteOlderThan.getMillis())) {
							EventLog.addLogEntry(LogSeverity.Information,
									"Purging task resource : "
											+ taskResource.getName());

							// The entry is reset and listeners notified before the file goes; the
							// length is subtracted before delete because a deleted file reports
							// length 0.
							taskResource.setStatus(TaskResourceStatus.NotDownloaded);
							taskResource.setPercentDownloaded(0);
							onTaskResourceUpdated(taskResource);
							File file = getResourceFile(getTaskResourcesDirectory(),
									taskResource.getName());
							cacheSize -= file.length();
							file.delete();
						} else {
							continue;
						}
					}
				}
			} catch(Throwable e) {
				EventLog.logException(LogSeverity.Error, e, "Error purging task resources");
			}
		}
	}

	/**
	 * Listeners receive a DataEventObject whose data is the updated TaskResource.
	 */
	public void registerTaskResourceUpdateEventListener(
			TaskResourceUpdateEventListener listener) {
		_listenerSupport.registerListener(listener);
	}

	/**
	 * Returns at once and starts a new thread for every call; concurrent calls queue on the
	 * instance lock inside processRequestDownload. searchString is passed on as the URI, and null
	 * falls back to the name.
	 */
	public void requestDownload(final String name, final String searchString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				processRequestDownload(name, searchString);
			}
		}).start();
	}

	/**
	 * Deletes the stored file and marks the entry NotDownloaded without notifying listeners; if
	 * the name resolves outside the directory, only a warning is logged and the status is still
	 * reset.
	 */
	public void resetTaskResource(final String name) {
		synchronized (this) {
			TaskResource taskResource = getTaskResource(name);
			try {
				File file = getResourceFile(getTaskResourcesDirectory(), taskResource.getName());
				file.delete();
			} catch (IOException e) {
				EventLog.logException(LogSeverity.Warning, e, "Error resetting task resource: " + name);
			}
			taskResource.setStatus(TaskResourceStatus.NotDownloaded);
			taskResource.setPercentDownloaded(0);
		}
	}

	/**
	 * Stops updates to a listener registered above.
	 */
	public void unregisterTaskResourceUpdateEventListener(
			TaskResourceUpdateEventListener listener) {
		_listenerSupport.unregisterListener(listener);
	}
}
