/*
 * Checks the result codes and exceptions that the cloud client raises, running CloudService and
 * CloudService2 against the local servers that AppRun starts. Before each test, the process state
 * is reset, the servers are started, CloudService2 gets a device context with the supported IMSI,
 * and the shared CloudService singleton logs in as cloud1. Every test therefore begins with a live
 * session. Tests force the relogin paths by writing the static sessionId and password fields
 * directly.
 */
package com.alrarex.bbiservice;

import static org.junit.Assert.*;

import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.service.HttpStatusException;
import com.alrarex.bbiservice.service.ServiceException;
import com.alrarex.bbiservice.service.ServiceException3;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.obmemex.bizproductivitytool.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.CloudStorageServer;

/** The result codes and failures that the cloud client checks, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceErrorsTest {

    /**
     * The singleton holds the session in static fields, and listings made through files use it, as
     * the expired-session test shows.
     */
    CloudService cloud;
    CloudService2 files;

    @Before
    public void signIn() throws Exception {
        AppRun.freshProcess();
        AppRun.startServers();
        files = new CloudService2();
        files.setContext(AppRun.device(AppRun.SUPPORTED_IMSI));
        cloud = CloudService.getInstance();
        cloud.login("cloud1", "cloudpass1");
    }

    @Test
    public void unknownUserAndWrongPasswordAreTold() throws Exception {
        try {
            cloud.login("nobody", "x");
            fail();
        } catch (ServiceRecord e) {
            assertEquals(50004, e.getResultCode());
        }
        try {
            cloud.login("cloud1", "wrong");
            fail();
        } catch (ServiceException e) {
            assertEquals(50002, e.getResultCode());
        }
    }

    @Test
    public void anExpiredSessionLogsInAgainUnlessItCameFromTheSim() throws Exception {
        CloudService.sessionId = "expired";
        // A stale session id alone does not fail the listing: a new login replaces it, so the id
        // differs afterwards.
        assertNotNull(files.listFiles("/SPACE/CLOUD", 0, 0));
        assertNotEquals("expired", CloudService.sessionId);

        // a SIM session has no password to log in with ("000000")
        CloudService.sessionId = "expired";
        // With the password set to 000000, the listing fails with ServiceException3 and code 50021
        // instead of logging in again.
        CloudService.password = "000000";
        try {
            files.listFiles("/SPACE/CLOUD", 0, 0);
            fail();
        } catch (ServiceException3 e) {
            assertEquals(50021, e.getResultCode());
        }
    }

    @Test
    public void anHttpErrorIsThrown() throws Exception {
        String host = System.getProperty("bpt.cloudHost");
        // a server that has no /cloud/xml: the portal stand-in answers 404
        System.setProperty("bpt.cloudHost", System.getProperty("bpt.portal", "https://localhost:8443").replace("https://", ""));
        try {
            // refreshServerUrls reads the property again, so login reaches a server without that
            // path and its 404 surfaces as HttpStatusException.
            CloudService.refreshServerUrls();
            cloud.login("cloud1", "cloudpass1");
            fail();
        } catch (HttpStatusException e) {
            assertEquals(404, e.httpStatusCode);
        } finally {
            // Puts back the earlier value, or clears it when there was none, then refreshes so
            // later tests use the usual host.
            if (host == null) {
                System.clearProperty("bpt.cloudHost");
            } else {
                System.setProperty("bpt.cloudHost", host);
            }
            CloudService.refreshServerUrls();
        }
    }

    @Test
    public void anEmptyFolderListsAsNullAndAMissingOneFails() throws Exception {
        // The folder under CloudStorageServer.STORE/cloud1 is what /SPACE/CLOUD/empty lists. An
        // empty folder yields null rather than an empty list, and a missing one fails with
        // ServiceException3 and 50011.
        new File(new File(CloudStorageServer.STORE, "cloud1"), "empty").mkdirs();
        assertNull(files.listFiles("/SPACE/CLOUD/empty", 0, 0));
        try {
            files.listFiles("/SPACE/CLOUD/missing", 0, 0);
            fail();
        } catch (ServiceException3 e) {
            assertEquals(50011, e.getResultCode());
        }
    }
}
