package com.renvaro.business.forms;

/**
 * What a task's form may read about where it runs: the signed-in user and shared storage.
 */
public interface ITaskEnvironment {

    String getSharedStorageValue(String key);

    String getUserDisplayName();

    String getUserName();

    String getUserProperty(String key);
}
