/*
 * A Download-direction comms request that only forwards constructor arguments to CommsRequest;
 * getFileUpdate, doAction and run each throw UnsupportedOperationException.
 */
package com.renvaro.business.comms;

import com.renvaro.services.referencedata.FileUpdate;

public class DownloadUpdateInstructionsCommsRequest extends CommsRequest
{
    public DownloadUpdateInstructionsCommsRequest(String name, CommsDirection outbound, int fileSize)
    {
        super(name, outbound, fileSize);
    }

    public FileUpdate getFileUpdate()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public DownloadUpdateInstructionsCommsRequest(String changesFileName, String mUpdateLabel, int updateSize)
    {
        // Uses the file name as the description, fixes the direction at Download and passes 100 as
        // the third argument.
        super(changesFileName, CommsDirection.Download, 100);
    }

    @Override
    public void doAction()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public void run()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }
}
