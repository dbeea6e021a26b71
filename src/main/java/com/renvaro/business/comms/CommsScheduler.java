package com.renvaro.business.comms;

import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.NotifyCollectionChangedEventObject;
import com.renvaro.common.ObservableCollection;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public enum CommsScheduler
  implements RemoteConnectionState.ConnectionStatusChangeListener, 
  CollectionChangedListener 
{
  Instance,
  ;
  
  private static final int MAX_ERRORS_BEFORE_DISRUPTION = 3;
  private static final boolean EXTRA_DEBUG = true;
  
  private static final String _tag = "CommsScheduler";
  
  private CommsSchedulerUpdatedEventSupport _eventSupport = 
      new CommsSchedulerUpdatedEventSupport();
  
  private ReentrantLock _lock = new ReentrantLock();
  
  private int _conseqErrorCount = 0;
  private Set<Object> batchActivityLocks = new HashSet<>();
  
  private CommsRequest _currentRequest;
  private ObservableCollection<CommsRequest> _pendingList = 
      new ObservableCollection<CommsRequest>();


  public void send(CommsRequest request, int retries) {
    int i = 0;
    do {
      send(request);
    
      // Each further attempt raises the priority by one, so a retried request is queued ahead of
      // requests it previously tied with.
      request.setPriority(request.getPriority() + 1);
    } while (
        !request.getSucceeded() && 
        !request.getCancelled() && 
        request.getCanRetry() && 
        i++ < retries);
  }

  public void send(CommsRequest request) {
    LogSeverity severity;
    
    if (request == null) {
      throw new IllegalArgumentException("Cannot send null request!");
    }

    severity = LogSeverity.Information;
    EventLog.addLogEntry(_tag, severity, "send() invoked on: " 
        + request.getName() + " and hashcode: " 
        + request.hashCode());

    
    /* Attempt to lock pending list - check if current request can be
     * sent immediately (i.e. it's now at the head of the list, the last
     * request has finished being actioned AND we currently have a decent
     * connection state)...
     */
    _lock.lock();
    request.setSent(false);

    // The check and the claim of _currentRequest happen under one lock hold, so of several
    // concurrent callers only one can take the immediate path. The rest are queued even if the
    // queue is momentarily empty.
    if ((_currentRequest == null) &&
        (_pendingList.size() == 0) &&
        (RemoteConnectionState.getInstance().getConnectionState().ordinal() >=
                                getMinimumRequiredConnectionState())) {
      /* HEAD OF QUEUE... going to use this thread to deliver immediately...
       */
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "CommsScheduler: Sending request with empty queue: " 
          + request.getName());

      _currentRequest = request;
      // The lock is released before action() runs, so a slow network call never blocks other
      // threads from queueing behind it.
      _lock.unlock();

      onCommsSchedulerUpdated();

      /* Action the send immediately, then pass through to processNext to move
       * on.
       */
      actionCurrentRequest();
    } else {
      EventLog.addLogEntry(_tag, severity, "Non-immediate send for: "
          + request.getName() + " and hashcode: "
          + request.hashCode());

      /* NON-HEAD OF QUEUE... sort at position and park until free...
       */
      EventLog.addLogEntry(_tag, LogSeverity.Trace,
          String.format("RemoteConnectionState: %1$s",
              RemoteConnectionState.getInstance().getConnectionState()));

      addToPendingList(request);
      _lock.unlock();
      
      /* Wait until this request makes it to the front of the queue, then
       * we can get on with actioning it in order...
       */
      try {
        
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(
                "CommsScheduler::send() about to call waitOne() for request "
                + "name: %1$s, hashcode %2$s", request.getName(), 
                request.hashCode()));

        // processNextRequest sets this request as _currentRequest before calling endWait, so after
        // waking the request is normally actioned on this caller's own thread.
        request.waitOne();

        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(
                "CommsScheduler::send() returned from wait for request "
                + "name: %1$s, hashcode %2$s", request.getName(), 
                request.hashCode()));

      } catch (InterruptedException e) {
        /* Thread interrupted - we should not action anything!
         */
        EventLog.logException(_tag, LogSeverity.Warning, e, 
            "CommsScheduler: Thread interrupted while waiting for request: "
             + request.getName());
        request.cancel();
        Thread.currentThread().interrupt();
      }
      
      /* Cancelled or timed out whilst waiting?
       */
      if (request.getCancelled() || request.getTimedOut()) {
        removeUnsentRequest(request);
      } else if (request == _currentRequest) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Scheduled request: " 
            + request.getName() + " and hashcode " + request.hashCode());

        actionCurrentRequest();
      } else if (_currentRequest != null) {
        EventLog.addLogEntry(_tag, LogSeverity.Error, 
            "Scheduled request was not the current request " 
            + "name: " + request.getName() + " and hashcode: " 
            + request.hashCode());
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Warning, 
            "Current request was null, whilst processed request is " 
            + request.getName() + " and hashcode: "
            + request.hashCode());
      }

      /* Should have been sent, cancelled or timed out at this point
       */
    }
    
    if (!request.getCancelled() && !request.getSucceeded() 
        && request.getException() == null  && !request.getSent()) {
      EventLog.addLogEntry(_tag, LogSeverity.Error, 
          "Request reached end of send method with no good outcome: " 
          + request.getName() + " and hashcode: " + request.hashCode());
    }      
  }

  
  /**
   * Runs once, when the Instance constant is first initialised. From then on the scheduler hears
   * every change to the pending list and every connection status change.
   */
  CommsScheduler() {
    _pendingList.registerCollectionChangedListener(this);
    RemoteConnectionState.getInstance().
        registerConnectionStatusChangeListener(this);
  }
  

  private void actionCurrentRequest() {
    boolean canContinue = true;
    /* Comms failures are counted only once the request has been cleared up.
     */
    boolean countError = false;
    
    /* We know that _currentRequest is the request we want to process.
     * This method will action it...
     */
    try {
      if (_currentRequest.getCancelled()) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Ignoring cancelled request: " 
            + _currentRequest.getName());
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Actioning request: " 
            + _currentRequest.getName());

        /* Assume this works for now - otherwise set disrupted next failure.
         */
        RemoteConnectionState.getInstance().setConnectionIsActive(true);

        _currentRequest.action();
        
        /* We succeeded... */
        resetErrorCount();
      }
    
    } catch (SecurityTokenExpiredException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex, "Security token " 
          + "problem for " + _currentRequest.getName());
      _currentRequest.sendFailed(ex, true /* Can retry after token update */);
      
      // canContinue is false, so the queue is not advanced here. The next pending request is only
      // released when a later connection status change calls processNextRequest.
      NewAuthenticator.getInstance().tokenHasExpired(true);
      canContinue = false;
    } catch (ServiceFaultException ex) {
      if (LoginFunctions.isErrorCodeAnAuthenticationFailure(
          ex.getFault().getErrorCode())) {
        EventLog.logException(_tag, LogSeverity.Error, ex, "Going offline "
            + "due to auth problem with " + _currentRequest.getName());
        boolean retry = LoginFunctions.isAuthFailureRetryable(
                ex.getFault().getErrorCode());
        _currentRequest.sendFailed(ex, retry);
        NewAuthenticator.getInstance().tokenHasExpired(retry);
        canContinue = false;
      } else {
        EventLog.logException(_tag, LogSeverity.Error, ex);
        _currentRequest.sendFailed(ex, isServiceFaultRetryable(
                ex.getFault().getErrorCode()));
        countError = true;
      }
    } catch (RequestedServiceNotAvailableException ex) {
      // Retryable, but countError stays false, so this failure never moves the connection towards
      // Disrupted.
      EventLog.logException(_tag, LogSeverity.Error, ex);
      _currentRequest.sendFailed(ex, true);
    } catch (ServiceUnavailableException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex);
      _currentRequest.sendFailed(ex, true);
      countError = true;
    } catch (ServiceCallFailedException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex);
      _currentRequest.sendFailed(ex, true);
      countError = true;
    } catch (TimeoutException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex);
      _currentRequest.sendFailed(ex, true);
      countError = true;
    } catch (SocketTimeoutException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex, 
          "SocketTimeoutException handled by the CommsScheduler");
      _currentRequest.sendFailed(ex, true);
      countError = true;
    } catch (IOException ex) {
      EventLog.logException(_tag, LogSeverity.Error, ex, 
          "IOException handled by the CommsScheduler");
      EventLog.logException(_tag, LogSeverity.Error, ex);
      _currentRequest.sendFailed(ex, true);
      countError = true;
    } catch (Throwable ex) {
        // Anything unexpected is marked non-retryable and not counted as a comms error.
        EventLog.logException(_tag,  ex,
            "CommsScheduler: Unexpected exception actioning request");
        _currentRequest.sendFailed(ex, false);
    } finally {
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "actionCurrentRequest complete, waiting for lock");
      _lock.lock();

      if (_currentRequest != null) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "actionCurrentRequest() complete for " + _currentRequest.getName() 
            + "; able to continue? " + canContinue);
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Error, 
            "Something has set our request to null - thread overlap?");      
      }
      
      // The request is always cleared here, whatever the outcome, so processNextRequest can hand
      // out the next one.
      _currentRequest = null;
      boolean batchUnderway = isBatchActivityUnderway();
      _lock.unlock();
      
      onCommsSchedulerUpdated();

      // Active is only dropped when no other part of the system holds a batch activity lock.
      // setBatchActivityInProgress drops it later when the last lock goes.
      if (!batchUnderway) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "Setting ConnectionStatus back from Active after end of activity");
        RemoteConnectionState.getInstance().setConnectionIsActive(false);
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Trace,
          "Not setting ConnectionStatus back from Active because batch activity ongoing");        
      }
    }

    if (countError) {
      advanceErrorCount();
    }

    if (canContinue) {
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "CommsScheduler::actionCurrentRequest asking for next request");

      processNextRequest();
    } else  {
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "CommsScheduler::actionCurrentRequest cannot continue");
    }
  }

  
  private void addToPendingList(CommsRequest request)
  {
    EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(
      "CommsScheduler: Adding request to pending queue (%1$d request(s)) : %2$s",
      Integer.valueOf(_pendingList.size()),
      request.getName()));
  
    /* For each entry in the list, add this request before requests that have
     * a lower priority...
     */
    int idx = 0;
    while (idx < _pendingList.size()) {
      CommsRequest req = _pendingList.get(idx);
      
      // Strictly greater: a new request goes after all requests of equal priority, keeping FIFO
      // order among equals. With priorities [5, 3, 3, 1] a new priority 3 request lands at index
      // 3, before the 1.
      if (request.getPriority() > req.getPriority()) {
        break;
      }
      idx++;
    }
    _pendingList.add(idx, request);
  }

  private void advanceErrorCount() {
    _conseqErrorCount++;

    // Every third consecutive failure marks the connection disrupted and the count restarts. Six
    // failures in a row therefore call setDisrupted twice.
    if (_conseqErrorCount >= MAX_ERRORS_BEFORE_DISRUPTION) {
      _conseqErrorCount = 0;      
      RemoteConnectionState.getInstance().setDisrupted();
    }
  }
  
  private int getMinimumRequiredConnectionState() {
    // Comparisons use ordinal(), so ConnectionStatus values must be declared in increasing order
    // of connection quality. Reordering the enum changes which states allow sending.
    int minState = ConnectionStatus.Disrupted.ordinal();
    
    /* If we have no credentials and the project configuration states
     * that anonymous tasks are allowed then they only require "Connecting"
     * status.
     */
    NewAuthenticator authenticator = NewAuthenticator.
            getInstance();
    
    // The lower Connecting threshold applies only while the current state is exactly Connecting.
    // In every other state the threshold stays at Disrupted.
    if ((authenticator.getCurrentCredentials() == null) &&
        (authenticator.getAuthenticationConfig().
                isAnonymousTasksAllowed()) &&
        (RemoteConnectionState.getInstance().getConnectionState() ==
                              ConnectionStatus.Connecting)) {
      minState = ConnectionStatus.Connecting.ordinal();
    }

    
    return minState;
  }

  /**
   * Called with _lock held. Cancelled or closed requests at the head are dropped here, and null is
   * returned once the list is empty.
   */
  private CommsRequest getNextItem()
  {
    /* Pop next entry from the head of the list, if exists. Non-blocking.
     */    
    if (_pendingList.size() == 0) {
      onCommsSchedulerUpdated();
    }

    CommsRequest request = null;

    while (_pendingList.size() > 0 && request == null) {
      CommsRequest candidate = _pendingList.get(0);
      
      if ((!candidate.getCancelled()) && (!candidate.isClosed())) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
                String.format("Found serviceable request from pending queue "
                + "(%1$d request(s) left) : was name %2$s, hashcode %3$s",
                _pendingList.size() - 1,
                candidate.getName(), candidate.hashCode()));
        request = candidate;
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            String.format("Killing cancelled or dead request from pending "
          + "queue (%1$d request(s) left) : was name %2$s, hashcode %3$s",
              _pendingList.size() - 1, 
              candidate.getName(), 
              candidate.hashCode()));
      }
      // The returned request is also removed, so the list never contains the current request.
      _pendingList.remove(0);
    }

    return request;
  }
  
  /**
   * We can be in a state of ConnectionState.Active for one of the following
   * reasons:
   * 1) We are actively "working" (i.e. action() is running)
   * 2) Some other part of the system is still working on the device, thus
   * it should be waited upon.
   * @return TRUE if any batch activity is ongoing.
   */
  private boolean isBatchActivityUnderway() {
    return (batchActivityLocks.size() > 0);
  }
  
  /**
   * Only these two codes return true. Every other service fault code is treated as not retryable.
   */
  public static boolean isServiceFaultRetryable(int errorCode) {
    /* Only these two service fault error codes may be retried.
     */
    
    boolean canRetry = false;
    
    if (errorCode == 50006) {
      canRetry = true;        
    } else if (errorCode == 54020) {
      canRetry = true;
    }
    
    return canRetry;
  }
  
  private void processNextRequest()
  {    
    CommsRequest nextItem;

    /* This method might be called concurrently from multiple separate threads.
     */
    _lock.lock();
    
    // Only one request is in flight at a time. A caller arriving while one is current does
    // nothing, because actionCurrentRequest calls back here when it finishes.
    if (_currentRequest != null) {
      EventLog.addLogEntry(_tag, LogSeverity.Warning, 
          "Can't process next request because one is ongoing");
      _lock.unlock();
      return;   /* Action thread currently works on this one? */
    }
    
    try {
      nextItem = getNextItem();
      if (nextItem != null) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Got next request: " + nextItem.getName() 
            + ", hashcode " + nextItem.hashCode());
        
        _currentRequest = nextItem;

        onCommsSchedulerUpdated();                    
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Calling endWait on: " + nextItem.getName());	                    
        nextItem.endWait();
      } else {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler::processNextRequest - next item was null");
      }
    } finally {
      _lock.unlock();
    }
  }

  private void removeUnsentRequest(CommsRequest request)
  {
    /* Called if a request was cancelled/timed-out whilst still pending
     * or waiting for us...
     */
    if (request.getTimedOut()) {
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "CommsScheduler: Removing timed out request: " + request.getName());
    } else if (request.getCancelled()) {
      EventLog.addLogEntry(_tag, LogSeverity.Trace,
          "CommsScheduler: Removing cancelled request: " + request.getName());
    }

    _lock.lock();	
      
    if (_pendingList.contains(request)) {
      EventLog.addLogEntry(_tag, LogSeverity.Trace, 
          "CommsScheduler: Removing request from list: " + request.getName());
      _pendingList.remove(request);
    } else {
      EventLog.addLogEntry(_tag, LogSeverity.Trace,
          "CommsScheduler: Unsent request was not in the pending list: " 
          + request.getName());
      
      if (request == _currentRequest) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace,
            "CommsScheduler: Ignoring current request since " 
            + "it's been cancelled or timed out: " 
            + request.getName());
        /* FIXME: I am not convinced this is the same process that would be
         * followed in the real-world scenario of the request being cancelled.
         */
        _currentRequest = null;
        this.processNextRequest();
      }
    }
      
    _lock.unlock();
  }

  private void resetErrorCount() {
    // clearConnectionError is only called when there was at least one counted error, not on every
    // success.
    if (_conseqErrorCount != 0) {
      _conseqErrorCount = 0;      
      RemoteConnectionState.getInstance().clearConnectionError();
    }
  }

  
  public void cancelAll()
  {
    /* Cancel all currently pending request (thus preventing them from
           * taking place)
     */        
    _lock.lock();

    try {
      // Requests are only marked cancelled, not removed. getNextItem drops them when they reach
      // the head, and the current request is not touched.
      for (CommsRequest request : _pendingList) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, 
            "CommsScheduler: Cancelling request " + request.getName());
        request.cancel();
      }
    } finally {
      _lock.unlock();
    }
  }
  
  public CommsRequest getCurrentRequest()
  { 
    /* DOn't return the current request unless we have the lock to be sure that
     * it doesn't get changed whilst it's being read
     */
    _lock.lock();
    // The lock gives a consistent read only. The returned request may already have finished by the
    // time the caller uses it.
    CommsRequest ret = _currentRequest;
    _lock.unlock();

    return ret;
  }

  public List<CommsRequest> getPendingList()
  {
    _lock.lock();
    // Collections.unmodifiableList returns a read-only view, not a copy, so later queue changes
    // show through it after the lock is released.
    List<CommsRequest> ret = Collections.unmodifiableList(_pendingList);
    _lock.unlock();
    return ret;
  }

  public int getPendingTaskCompletionRequestsCount()
  {
    int count = 0;

    _lock.lock();

    try {
      for (CommsRequest request : _pendingList)
      {
        if (request.isTaskCompletionRequest())
        {
          count++;
        }
      }
    } finally {
      _lock.unlock();
    }

    return count;
  }

  @Override
  public void onCollectionChanged(NotifyCollectionChangedEventObject args) {
    onCommsSchedulerUpdated();
  }
  
  @Override
  public void onConnectionStateDescriptionChanged(
          RemoteConnectionState.ConnectionDescriptionChangeEvent event) {
  }

  @Override
  public void onConnectionStatusChanged(
          RemoteConnectionState.ConnectionStatusChangeEvent args) {
    /* Ignore changes into or out of Active; otherwise process the pending
     * list once the connection state is good enough.
     */
    if (args.getPreviousConnectionState() != ConnectionStatus.Active &&
        args.getNewConnectionState() != ConnectionStatus.Active) {
      if (args.getNewConnectionState().ordinal() >= 
                                    getMinimumRequiredConnectionState()) {
        processNextRequest();
      }
    }
  }
  
  public void onCommsSchedulerUpdated() {
    _eventSupport.fireEventAsync(new EventObject(this));
  }
  
  public void registerCommsSchedulerUpdatedEventListener(
          CommsSchedulerUpdatedEventListener listener) {
    _eventSupport.registerListener(listener);
  }
  
  /**
   * Other parts of the system can do activity that the comms scheduler should
   * be waiting on to finish.
   * Only one lock per object is held regardless of how often they call this.
   * @param lockOwner some object to own the lock.
   * @param activityInProgress if TRUE then activity still happening;
   * if FALSE then activity complete.
   */
  public void setBatchActivityInProgress(Object lockOwner,
          boolean activityInProgress) {
    boolean underway;
    CommsRequest current;
    _lock.lock();
    try {
    
    // Each owner counts once. Adding an owner already held, or removing one not held, changes
    // nothing and is only logged.
    if (batchActivityLocks.contains(lockOwner) && !activityInProgress) {
          batchActivityLocks.remove(lockOwner);

    } else if (!batchActivityLocks.contains(lockOwner) && 
                                      activityInProgress) {
          batchActivityLocks.add(lockOwner);
    } else {
      EventLog.addLogEntry(LogSeverity.Error, 
          "Attempting to add/remove batch activity lock not held");
    }
      underway = isBatchActivityUnderway();
      current = _currentRequest;
    } finally {
      _lock.unlock();
    }
    
    if (!underway) {
      /* It's now down. BUT... if there is a current request then the state
       * will already be set to Active and there is nothing else to do. 
       */
      if (current == null) {
        EventLog.addLogEntry(LogSeverity.Information, 
                "Setting state back from Active bc no more batch activity");
        RemoteConnectionState.getInstance().setConnectionIsActive(false);
      } else {
        EventLog.addLogEntry(LogSeverity.Information, "Not setting state back "
                + "from Active bc current request remains");
      }
    }
  }
  
  public void unregisterCommsSchedulerUpdatedEventListener(
          CommsSchedulerUpdatedEventListener listener) {
    _eventSupport.unregisterListener(listener);
  }
}
