package com.client.backupcontact;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import contacts.ContactsStore;
import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in, started once for the run with the app pointed at
 * it, the contacts store, and a wait for the app's background tasks.
 */
public final class AppTests {

    public static final BackendServer SERVER = startServer();

    private static BackendServer startServer() {
        try {
            BackendServer server = BackendServer.start(0);
            System.setProperty("backupcontact.baseurl", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers the contacts store and grants the permissions the contact screens check. */
    public static ContactsStore contacts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        return Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
