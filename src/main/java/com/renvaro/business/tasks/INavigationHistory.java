package com.renvaro.business.tasks;

/**
 * The form navigation a user has made within a task. Each task storage format has its own
 * kind (JsonNavigationHistory) and stores it with the task.
 */
public interface INavigationHistory {
}
