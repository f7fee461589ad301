/*
 * Fetches the details of one folder. getFolderInfo sends act=folderinfo with the item's logical
 * path through postRequest. postRequest POSTs to CloudService.serviceUrl via sendWithRetry and
 * lets a handler from CloudItemParser.instance3.api parse the reply into a ResponseHolder around a
 * new FolderResponse. The folder is returned only when the reply's status reports success and a
 * folder was parsed; otherwise the result is null.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.FolderInfo;
import com.alrarex.bbiservice.model.FolderResponse;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.obmemex.lib.xml.mapping.MappingHandler;

import java.util.ArrayList;

public class FolderInfoService {
    private Context context;
    private CloudService api = CloudService.getInstance();

    public FolderInfoService(Context ctx) {
        context = ctx;
    }

    private ResponseHolder postRequest(ArrayList<String> params) throws ServiceRecord, ServiceException, ServiceResultException {
        ResponseHolder holder = new ResponseHolder(new FolderResponse());
        final MappingHandler descriptor = CloudItemParser.instance3.api.createHandler();
        // Pointing the handler's data at the holder lets the parse listeners write into it. A
        // ServiceRuntimeException is printed and becomes a null result, while the declared checked
        // exceptions reach the caller.
        descriptor.data = holder;
        final String path = CloudService.serviceUrl;
        try {
            api.sendWithRetry(descriptor, "POST", path, params);
        } catch (ServiceRuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return holder;
    }

    public FolderInfo getFolderInfo(FileItem item) throws ServiceRecord, ServiceException, ServiceResultException {
        // params alternates names and values: act, folderinfo, path, then the item's logical path.
        ArrayList<String> params = new ArrayList<String>();
        params.add("act");
        params.add("folderinfo");
        params.add("path");
        params.add(item.logicalpath);
        ResponseHolder result = postRequest(params);
        if (result != null && ((FolderResponse) result.payload).status.isSuccess()) {
            if (((FolderResponse) result.payload).folder != null) {
                return ((FolderResponse) result.payload).folder;
            }
        }
        return null;
    }
}
